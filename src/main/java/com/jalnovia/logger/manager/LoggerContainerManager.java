/*
 * Lazily creates three asynchronous log containers, one each for database, remote and local
 * flushing, and hands each caller the same shared instance. The static block reads the global
 * configuration once at class load and sets the flush interval, length limit, discard flag and
 * thread count. All three containers are then built from those same four settings. Each getter
 * uses double-checked locking on its own volatile field and monitor, so building one container
 * never blocks the others.
 */
package com.jalnovia.logger.manager;

import com.jalnovia.logger.async.container.DBFlusher;
import com.jalnovia.logger.async.container.Flusher;
import com.jalnovia.logger.async.container.LocalFlusher;
import com.jalnovia.logger.async.container.LoggerAsynContainer;
import com.jalnovia.logger.async.container.RemoteFlusher;
import com.jalnovia.logger.common.LoggerConstants;
import com.jalnovia.logger.config.reader.GlobalConfigs;
import com.jalnovia.logger.config.reader.LoggerConfReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LoggerContainerManager {
    
    /**
     * Plain holder pairing a log code with its text; toString renders, for example, code "A" and
     * log "b" as CachedLog [code=A, log=b].
     */
    public static class CachedLog {
        public String code;

        public String log;

        public CachedLog(String code, String log) {
            this.code = code;
            this.log = log;
        }

        @Override
        public String toString() {
            return new StringBuilder("CachedLog [code=").append(code).append(", log=").append(log).append("]").toString();
        }

    }

    /**
     * Volatile makes a thread that sees a non-null field also see the fully constructed container,
     * which the unlocked first check in each getter relies on.
     */
    private static volatile LoggerAsynContainer dbContainer = null;
    private static Object dbMonitor = new Object();
    private static volatile LoggerAsynContainer remoteContainer = null;
    private static Object remoteMonitor = new Object();
    private static volatile LoggerAsynContainer localContainer = null;
    private static Object localMonitor = new Object();

    /**
     * Built-in defaults, kept for any setting the static block below rejects or finds missing.
     */
    private static long flushInternal = LoggerConstants.DEFAULT_CONTAINER_FLUSH_INTERNAL;
    private static long limitLength = LoggerConstants.DEFAULT_CONTAINER_LIMIT_LENGTH;
    private static boolean fullDiscard = false;
    private static int  threadNum = LoggerConstants.DEFAULT_CONTAINER_THREAD_NUM;

    static {
        // If no global configuration is returned, every default above stays in force.
        GlobalConfigs confs = LoggerConfReader.getGlobalConf();
        if (confs != null) {
            // isNumeric accepts only digits, so values like "-5" or "1.5" keep the default, while
            // a digit string too large for long makes Long.valueOf throw and class initialization
            // fail.
            if (StringUtils.isNotEmpty(confs.getFlushInternal()) && StringUtils.isNumeric(confs.getFlushInternal())) {
                flushInternal = Long.valueOf(confs.getFlushInternal());
            }

            if (StringUtils.isNotEmpty(confs.getLimitLength()) && StringUtils.isNumeric(confs.getLimitLength())) {
                limitLength = Long.valueOf(confs.getLimitLength());
            }

            String discardStr = confs.getFullDiscard();
            // Null-safe comparison: only "Y" or "y" turns discarding on; anything else, null
            // included, leaves it off.
            if (StringUtils.equalsIgnoreCase(discardStr, "Y")) {
                fullDiscard = true;
            }
            
            if (StringUtils.isNotEmpty(confs.getThreadNum()) && StringUtils.isNumeric(confs.getThreadNum())) {
                // "0" passes the digit check but is refused here, so the thread count stays at its
                // default.
                if (Integer.valueOf(confs.getThreadNum()) > 0) {
                    threadNum = Integer.valueOf(confs.getThreadNum());
                }
            }
        }
    }

    private LoggerContainerManager() {
    }

    /**
     * The outer check skips locking once the container exists; the inner check stops two threads
     * that both saw null from each building their own container.
     */
    public static LoggerAsynContainer get2DBContainer() {
        if (dbContainer == null) {
            synchronized (dbMonitor) {
                if (dbContainer == null) {
                    // The container gets flusher classes, not instances; here the list holds only
                    // DBFlusher.
                    List<Class<? extends Flusher>> flusherClassList = new ArrayList<Class<? extends Flusher>>();
                    flusherClassList.add(DBFlusher.class);
                    dbContainer = new LoggerAsynContainer(flushInternal, limitLength, threadNum, flusherClassList, fullDiscard);
                }
            }
        }
        return dbContainer;
    }
    
    /**
     * Same locking pattern as the database getter, with RemoteFlusher as the only flusher.
     */
    public static LoggerAsynContainer get2RemoteContainer() {
        if (remoteContainer == null) {
            synchronized (remoteMonitor) {
                if (remoteContainer == null) {
                    List<Class<? extends Flusher>> flusherClassList = new ArrayList<Class<? extends Flusher>>();
                    flusherClassList.add(RemoteFlusher.class);
                    remoteContainer = new LoggerAsynContainer(flushInternal, limitLength, threadNum, flusherClassList, fullDiscard);
                }
            }
        }
        return remoteContainer;
    }
    
    /**
     * Same locking pattern, with LocalFlusher as the only flusher.
     */
    public static LoggerAsynContainer get2LocalContainer() {
        if (localContainer == null) {
            synchronized (localMonitor) {
                if (localContainer == null) {
                    List<Class<? extends Flusher>> flusherClassList = new ArrayList<Class<? extends Flusher>>();
                    flusherClassList.add(LocalFlusher.class);
                    localContainer = new LoggerAsynContainer(flushInternal, limitLength, threadNum, flusherClassList, fullDiscard);
                }
            }
        }
        return localContainer;
    }
}
