/*
 * Checks that a code in LOCAL mode reaches its configured running file, then drives SaveLogger
 * directly in a temporary folder: a split after one minute, and clean-up of old history files at
 * construction.
 */
package com.jalnovia.logger.log4j.customlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnovia.logger.common.LoggerDateUtils;
import com.jalnovia.logger.config.reader.FileLog.FileLogConfig;
import com.jalnovia.logger.config.reader.LoggerConfReader;
import com.jalnovia.logger.utils.LoggerUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LOCAL mode with the sample config, then SaveLogger's split and clean-up.
 */
public class LocalModeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    @Test
    public void localLogsReachTheRunningFileInOrder() throws Exception {
        String code = "AI.ZJ.OSB_COMMON";
        FileLogConfig conf = LoggerConfReader.getFileLog().getLogConfig(code);
        // Built the same way SaveLogger names its running file: runningPath, then fileName plus
        // suffix.
        File running = new File(conf.getRunningPath(), conf.getFileName() + conf.getSuffix());
        // The nanoTime text is unique, so lines left in the file by earlier runs cannot pass the
        // check.
        String first = "local-" + System.nanoTime();

        LoggerUtils.addLog(code, first);
        LoggerUtils.addLog(code, first + "-2");

        List<String> lines = null;
        for (int i = 0; i < 100; i++) {
            lines = running.exists() ? lines(running) : null;
            if (lines != null && lines.size() >= 2 && lines.get(lines.size() - 1).endsWith(first + "-2")) {
                break;
            }
            Thread.sleep(200);
        }
        // The leading space means the test expects the configured layout to write something before
        // each message; the two lines must also keep call order.
        assertTrue(lines.get(lines.size() - 2).endsWith(" " + first));
        assertTrue(lines.get(lines.size() - 1).endsWith(" " + first + "-2"));
    }

    @Test
    public void splitMovesTheRunningFileIntoHistory() throws Exception {
        File dir = tmp.getRoot();
        // splitTime is 1 minute, and %m%n writes each message alone on a line, so file contents
        // compare exactly.
        SaveLogger logger = SaveLogger.getMyLogger(dir + "/running", dir + "/his", "split", ".log", "%m%n", 60, 1);
        logger.addLog("before");
        // After 61 seconds addLog is past nextSplit, so it splits first: the file holding before
        // moves into his, stamped with its start minute, and after goes to a new running file. The
        // clean that follows keeps that file, which is about one minute old against remainTime 60.
        Thread.sleep(61000);
        logger.addLog("after");

        File[] his = new File(dir, "his").listFiles();
        assertEquals(1, his.length);
        assertTrue(his[0].getName().matches("split_\\d{12}\\.log"));
        assertEquals(Arrays.asList("before"), lines(his[0]));
        assertEquals(Arrays.asList("after"), lines(new File(dir, "running/split.log")));
    }

    @Test
    public void expiredHistoryFilesAreDeletedRecentOnesKept() throws Exception {
        File his = tmp.newFolder("his");
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmm");
        Date now = LoggerDateUtils.getCurrentDate();
        // With remainTime 60, the stamp from 90 minutes back is past the limit and the one from 30
        // minutes back is not; other_ lacks the clean_ prefix and is skipped.
        File expired = new File(his, "clean_" + stamp.format(LoggerDateUtils.offsetMinutes(now, -90)) + ".log");
        File recent = new File(his, "clean_" + stamp.format(LoggerDateUtils.offsetMinutes(now, -30)) + ".log");
        File otherLogger = new File(his, "other_201401010000.log");
        assertTrue(expired.createNewFile() && recent.createNewFile() && otherLogger.createNewFile());

        // The constructor cleans at once, so no log call is needed.
        SaveLogger.getMyLogger(tmp.getRoot() + "/running", his.getPath(), "clean", ".log", "%m%n", 60, 60);

        assertFalse(expired.exists());
        assertTrue(recent.exists());
        assertTrue(otherLogger.exists());
    }
}
