/*
 * Manual drivers that push delimited records through LoggerUtils.addLog. main sends one fixed
 * record once, and main2 sends 33 numbered error records. main3 is an endless load test: it runs
 * producer threads for two log codes plus a reporter thread that writes throughput figures to a
 * file every ten seconds. The producers and the reporter share the static counters and start time,
 * and each producer method increments its counter as it builds a record.
 */
package com.jalnovia.logger.test;

import com.jalnovia.logger.utils.LoggerUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class LoggerTest {

    /**
     * Sends a single prebuilt record to one log code and returns.
     */
    public static void main(String[] args) {
		String msg="841@@4@@12@@73@@13 @@null@@null@@null@@null@@2014-10-14 14:59:22@@Y@@2014-10-14 14:59:22@@U";
		LoggerUtils.addLog("AI.ZJ.ABG_MON_HOST_LOG", msg);
	}

    /**
     * Business-record counter: getAndIncrement makes it each record's first column, starting at 0,
     * and the reporter reads it.
     */
    public static AtomicLong busiLogNum = new AtomicLong(0);

    public static AtomicLong busiErrLogNum = new AtomicLong(0);

    /**
     * Reset when main3 begins, so the rate is measured from thread launch rather than from class
     * load.
     */
    public static long start = System.currentTimeMillis();

    public static void main3(String[] args) throws IOException {

        // Exactly one argument is required, the thread count per log code; "4" starts 4 business
        // producers, 4 error producers and 1 reporter, 9 threads in all. A non-numeric argument
        // makes Integer.valueOf throw.
        if (args.length != 1) {
            System.out.println("args error");
            return;
        }
        int threadNum = Integer.valueOf(args[0]);
        final LoggerTest tester = new LoggerTest();
        start = System.currentTimeMillis();
        for (int i = 0; i < threadNum; i++) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // No pause and no exit condition, so each producer runs until the process is
                    // killed.
                    while (true) {
                        String s = tester.busiLogProducer();
                        // Each addLog call is timed, and only calls taking one second or more are
                        // printed, to flag stalls.
                        long begin = System.currentTimeMillis();
                        LoggerUtils.addLog("AI.ZJ.AMS_MON_BUSI_LOG", s);
                        long cost = System.currentTimeMillis() - begin;
                        if (cost >= 1000) {
                            System.out.println("insert cost:" + cost);
                        }
                    }
                }
            }).start();
        }

        for (int i = 0; i < threadNum; i++) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        String s = tester.busiErrLogProducer();
                        long begin = System.currentTimeMillis();
                        LoggerUtils.addLog("AI.ZJ.AMS_MON_BUSI_ERR_LOG", s);
                        long cost = System.currentTimeMillis() - begin;
                        if (cost >= 1000) {
                            System.out.println("insert cost:" + cost);
                        }
                    }
                }
            }).start();
        }
        // Reporter thread: it sleeps first, so the first figures appear ten seconds after launch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The two counters are read one after the other while producers keep running,
                    // so the total is an approximate snapshot.
                    long bLogNum = busiLogNum.longValue();
                    long bErrLogNum = busiErrLogNum.longValue();
                    long totalNum = bLogNum + bErrLogNum;
                    // Long division happens before widening to double, so elapsed time is whole
                    // seconds (25,900 ms gives 25.0); the initial ten-second sleep keeps it at
                    // least 10, never zero.
                    double costTime = (System.currentTimeMillis() - start) / 1000;
                    double numPerSecond = totalNum / costTime;
                    StringBuilder sb = new StringBuilder();
                    sb.append("businessLog number:").append(bLogNum).append(",").append("business error log number:")
                            .append(bErrLogNum).append(",").append("total number:").append(totalNum).append(",")
                            .append("cost time:").append(costTime).append(",").append("number per second:")
                            .append(numPerSecond).append("\r\n");
                    // Opened in append mode each cycle; if opening fails, continue skips this
                    // report and retries after the next sleep.
                    FileWriter writer = null;
                    try {
                        writer = new FileWriter("H:/data.txt", true);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        continue;
                    }
                    try {
                        writer.write(sb.toString());
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Builds 14 separator-joined fields: the counter, twelve fixed values including the current
     * formatted date twice, and a trailing "Y".
     */
    private String busiLogProducer() {
        String s = LoggerUtils.getColumnSeperator();
        String date = LoggerUtils.formatCreateDate(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(busiLogNum.getAndIncrement()).append(s).append("111").append(s).append("111").append(s)
                .append("1000001").append(s).append("5700001").append(s).append("5700001").append(s).append("5700002")
                .append(s).append("5700003").append(s).append("12").append(s).append("26").append(s).append(date)
                .append(s).append(date).append(s).append("11").append(s).append("Y");
        return sb.toString();
    }

    /**
     * Builds 11 fields; the empty strings produce adjacent separators so later fields keep their
     * positions.
     */
    private String busiErrLogProducer() {
        String s = LoggerUtils.getColumnSeperator();
        String date = LoggerUtils.formatCreateDate(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(busiErrLogNum.getAndIncrement()).append(s).append("BATCH_CASH").append(s).append("1000001")
                .append(s).append("5700001").append(s).append("5700001").append(s).append("").append(s).append("26")
                .append(s).append("").append(s).append(date).append(s).append(date).append(s).append("Y");
        return sb.toString();
    }

    /**
     * Sends records numbered 1 to 33 in the error-record layout, with one date computed before the
     * loop and no change to the shared counters.
     */
    public static void main2(String[] args) {
        String s = LoggerUtils.getColumnSeperator();
        String date = LoggerUtils.formatCreateDate(new Date());
        for (int i = 1; i <= 33; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(i).append(s).append("BATCH_CASH").append(s).append("1000001").append(s).append("5700001")
                    .append(s).append("5700001").append(s).append("").append(s).append("26").append(s).append("")
                    .append(s).append(date).append(s).append(date).append(s).append("Y");
            LoggerUtils.addLog("AI.ZJ.AMS_MON_BUSI_ERR_LOG", sb.toString());
        }
    }
}
