/*
 * Lazily loads the logger config file from the classpath with Digester into a GlobalConfigs, then
 * derives from it a DBLog of the DB-mode entries and a FileLog of the LOCAL-mode entries. Each of
 * the three is cached in a volatile static field that, once set, is never replaced, and is built
 * under its own monitor by double-checked locking. The DB and file getters load the global config
 * first, since they are built from it. If the file is missing or fails to parse, every getter
 * returns null and the next call tries loading again.
 */
package com.jalnovia.logger.config.reader;

import com.jalnovia.logger.common.LoggerConstants;
import com.jalnovia.logger.common.LoggerType;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class LoggerConfReader {

    private static final Log LOG = LogFactory.getLog(LoggerConfReader.class);
    
    /**
     * volatile lets the unlocked first null check see only a fully built object; without it
     * another thread could read the reference before the object's contents.
     */
    private static volatile GlobalConfigs globalConf = null;
    private static final Object globalConfMonitor = new Object();
    
    private static volatile DBLog dbConf = null;
    private static final Object dbConfMonitor = new Object();
    
    private static volatile FileLog fileConf = null;
    private static final Object fileConfMonitor = new Object();
    
    public static DBLog getDBLog() {
        if (globalConf == null) {
            synchronized (globalConfMonitor) {
                if (globalConf == null) {
                    globalConf = loadGlobalConf();
                }
            }
        }
        
        // The DB subset is built once from the global config and cached. Entries added to the
        // global config afterwards are not reflected in it. Without a global config it stays null.
        if (dbConf == null && globalConf != null) {
            synchronized (dbConfMonitor) {
                if (dbConf == null) {
                    // Filled before it is published, so no caller sees it half built.
                    DBLog conf = new DBLog();
                    
                    for (GlobalConfigs.GlobalConfig value : globalConf.getConfigs().values()) {
                        // Entries whose mode is anything other than DB are skipped.
                        LoggerType.RecoredMode mode = LoggerType.RecoredMode.getRecoredMode(value.getRecordMode());
                        
                        if (mode == LoggerType.RecoredMode.DB) {
                            conf.addLog(value.getCode(), value.getDbLogConfig());
                        }
                    }
                    dbConf = conf;
                }
            }
        }
        
        return dbConf;
    }
    
    public static FileLog getFileLog() {
        // Same lazy load of the global config as in getDBLog; the file subset below mirrors the DB
        // one but keeps LOCAL-mode entries and their file settings.
        if (globalConf == null) {
            synchronized (globalConfMonitor) {
                if (globalConf == null) {
                    globalConf = loadGlobalConf();
                }
            }
        }
        
        if (fileConf == null && globalConf != null) {
            synchronized (fileConfMonitor) {
                if (fileConf == null) {
                    FileLog conf = new FileLog();
                    
                    for (GlobalConfigs.GlobalConfig value : globalConf.getConfigs().values()) {
                        LoggerType.RecoredMode mode = LoggerType.RecoredMode.getRecoredMode(value.getRecordMode());
                        
                        if (mode == LoggerType.RecoredMode.LOCAL) {
                            conf.addLog(value.getCode(), value.getFileLogConfig());
                        }
                    }
                    fileConf = conf;
                }
            }
        }
        
        return fileConf;
    }
    
    public static GlobalConfigs getGlobalConf() {
        if (globalConf == null) {
            synchronized (globalConfMonitor) {
                if (globalConf == null) {
                    globalConf = loadGlobalConf();
                }
            }
        }
        
        return globalConf;
    }
    
    private static GlobalConfigs loadGlobalConf() {
        InputStream in = loadFile(LoggerConstants.GLOBAL_CONF_PATH);
        // Missing file: nothing is cached, so the next getter call looks for it again.
        if (in == null) {
            return null;
        }
        
        // Digester keeps an object stack: global pushes a GlobalConfigs, each log pushes a
        // GlobalConfig filled from its attributes, and db or local pushes its own config; at each
        // element's end SetNext hands the top object to the named setter on the object beneath it.
        Digester digester = new Digester();
        // No DTD or schema validation is applied to the file.
        digester.setValidating(false);
        
        // global
        digester.addObjectCreate("global", GlobalConfigs.class);
        digester.addCallMethod("global/flushInternal", "setFlushInternal", 0);
        digester.addCallMethod("global/limitLength", "setLimitLength", 0);
        digester.addCallMethod("global/threadNum", "setThreadNum", 0);
        digester.addCallMethod("global/fullDiscard", "setFullDiscard", 0);
        digester.addCallMethod("global/loggerDataSource", "setDataSource", 0);
        
        // global/log
        digester.addObjectCreate("global/log", GlobalConfigs.GlobalConfig.class);
        digester.addSetProperties("global/log");
      
        // db
        digester.addObjectCreate("global/log/db", DBLog.DBLogConfig.class);
        digester.addSetProperties("global/log/db");
        // With zero parameters the element's body text is passed, so the SQL is written as the
        // text of the db element, while its attributes are still applied as properties.
        digester.addCallMethod("global/log/db", "setTemplateInsertSql", 0);
        digester.addSetNext("global/log/db", "setDbLogConfig", DBLog.DBLogConfig.class.getName());
        
        // local
        digester.addObjectCreate("global/log/local", FileLog.FileLogConfig.class);
        digester.addSetProperties("global/log/local");
        digester.addSetNext("global/log/local", "setFileLogConfig", FileLog.FileLogConfig.class.getName());

        // Fires when a log element ends, after its code attribute was applied at the start, so
        // addConfig can key the entry by code.
        digester.addSetNext("global/log", "addConfig", GlobalConfigs.GlobalConfig.class.getName());
        
        GlobalConfigs logConfigs = null;
        try {
            logConfigs = (GlobalConfigs) digester.parse(in);
            
            if (LOG.isDebugEnabled()) {
                LOG.debug(logConfigs.toString());
            }
        } catch (IOException e) {
            LOG.error("read " + LoggerConstants.GLOBAL_CONF_PATH + " ioException.", e);
        } catch (SAXException e) {
            LOG.error("read " + LoggerConstants.GLOBAL_CONF_PATH + " saxException.", e);
        } finally {
            // The stream is closed whether parsing succeeded or not.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.error("close " + LoggerConstants.GLOBAL_CONF_PATH + " error.", e);
                }
            }
        }
        
        return logConfigs;
    }
    
    private static InputStream loadFile(String path) {
        // Tries this class's loader first and the thread context loader second; null means neither
        // found the path.
        InputStream in = LoggerConfReader.class.getClassLoader().getResourceAsStream(path);
        
        if (in == null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        }
        
        return in;
    }
}
