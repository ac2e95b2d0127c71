package com.jalnovia.logger.log4j.customlogger;

import com.jalnovia.logger.common.LoggerDateUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Writes one code's logs through a log4j logger of its own into runningPath/fileName + suffix.
 * Every splitTime minutes the running file is moved into hisPath as fileName_yyyyMMddHHmm +
 * suffix, stamped with the time it began, and history files older than remainTime minutes are
 * deleted.
 */
public class SaveLogger {

    private static final Log LOG = LogFactory.getLog(SaveLogger.class);

    private Logger logger;
    private File runningFile;
    private File hisDir;
    private String fileName;
    private String suffix;
    private String pattern;
    private int remainTime;
    private int splitTime;

    private DateFormat stampFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private Date begin; // when the running file began
    private Date nextSplit;

    private SaveLogger(String runningPath, String hisPath, String fileName, String suffix, String pattern,
            int remainTime, int splitTime) {
        this.runningFile = new File(runningPath, fileName + suffix);
        this.hisDir = new File(hisPath);
        this.fileName = fileName;
        this.suffix = suffix;
        this.pattern = pattern;
        this.remainTime = remainTime;
        this.splitTime = splitTime;

        hisDir.mkdirs();
        // not additive, so this code's lines go to its own file alone
        logger = Logger.getLogger(new StringBuilder(SaveLogger.class.getName()).append(".")
                .append(runningFile.getPath()).toString());
        logger.setAdditivity(false);
        logger.setLevel(Level.INFO);

        Date now = LoggerDateUtils.getCurrentDate();
        start(now);
        clean(now);
    }

    public static SaveLogger getMyLogger(String runningPath, String hisPath, String fileName, String suffix,
            String pattern, int remainTime, int splitTime) {
        return new SaveLogger(runningPath, hisPath, fileName, suffix, pattern, remainTime, splitTime);
    }

    public synchronized void addLog(String data) {
        Date now = LoggerDateUtils.getCurrentDate();
        if (!now.before(nextSplit)) {
            split(now);
        }
        logger.info(data);
    }

    // opens the running file, which begins now
    private void start(Date now) {
        begin = now;
        nextSplit = LoggerDateUtils.offsetMinutes(now, splitTime);
        try {
            // FileAppender makes the running folder when it is missing
            logger.addAppender(new FileAppender(new PatternLayout(pattern), runningFile.getPath(), true));
        } catch (IOException e) {
            LOG.error(new StringBuilder("open log file:").append(runningFile).append(" error.").toString(), e);
        }
    }

    // moves the running file into the history folder and starts a new one
    private void split(Date now) {
        // also closes the running file
        logger.removeAllAppenders();

        File hisFile = new File(hisDir, new StringBuilder(fileName).append("_").append(stampFormat.format(begin))
                .append(suffix).toString());
        if (!runningFile.renameTo(hisFile)) {
            LOG.error(new StringBuilder("move log file:").append(runningFile).append(" to:").append(hisFile)
                    .append(" error.").toString());
        }

        start(now);
        clean(now);
    }

    // deletes this logger's history files that began more than remainTime minutes ago
    private void clean(Date now) {
        File[] files = hisDir.listFiles();
        if (files == null) {
            return;
        }

        Date oldest = LoggerDateUtils.offsetMinutes(now, -remainTime);
        String prefix = fileName + "_";
        for (File file : files) {
            String name = file.getName();
            if (!name.startsWith(prefix) || !name.endsWith(suffix)) {
                continue;
            }

            try {
                Date began = stampFormat.parse(name.substring(prefix.length(), name.length() - suffix.length()));
                if (began.before(oldest) && !file.delete()) {
                    LOG.error(new StringBuilder("delete log file:").append(file).append(" error.").toString());
                }
            } catch (ParseException e) {
                // not one of this logger's history files
            }
        }
    }
}
