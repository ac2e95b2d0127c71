/*
 * Runs host logs of one configured code through the DB path into an in-memory H2 database loaded
 * with the schema script, then reads rows back by LOG_ID. The class setup points data source
 * dataCenter at that database and fixes the server name; ServiceManager and RuntimeServerUtil read
 * both from system properties. Logs sent with LoggerUtils.addLog are awaited by polling, while a
 * DBFlusher run on the test thread is checked at once.
 */
package com.jalnovia.logger.async.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalnovia.logger.db.LoggerTableSplit;
import com.jalnovia.logger.manager.LoggerContainerManager.CachedLog;
import com.jalnovia.logger.utils.LoggerUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DB mode with the sample config against an H2 database holding the sample schema.
 */
public class DBModeTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database for the life of the JVM, so connections
     * the logger opens later still see the schema loaded here.
     */
    private static final String URL = "jdbc:h2:mem:logger;DB_CLOSE_DELAY=-1";
    private static final String HOST_CODE = "AI.ZJ.ABG_MON_HOST_LOG";

    private static Connection conn;

    @BeforeClass
    public static void loadSchema() throws SQLException {
        System.setProperty("datasource.dataCenter.url", URL);
        // Every expected row ends with this name, in the column after the 13 log fields.
        System.setProperty("appServerName", "test-server");
        conn = DriverManager.getConnection(URL, "", "");
        conn.createStatement().execute("RUNSCRIPT FROM 'classpath:logger_schema.sql'");
    }

    // a host log whose 10th field, the split column, is createDate
    private static String hostLog(String id, String createDate) {
        // Thirteen fields joined by @@; the 12th is a fixed October date, so only the 10th decides
        // the month table.
        return id + "@@4@@12@@73@@13@@null@@null@@null@@null@@" + createDate + "@@Y@@2014-10-14 14:59:22@@U";
    }

    /**
     * Returns every column as a string in column order, or null when no row has that LOG_ID; the
     * table name is concatenated because JDBC parameters bind values, not table names.
     */
    private static List<String> row(String table, String id) throws SQLException {
        PreparedStatement stat = conn.prepareStatement("SELECT * FROM " + table + " WHERE LOG_ID = ?");
        stat.setString(1, id);
        ResultSet rs = stat.executeQuery();
        if (!rs.next()) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
            values.add(rs.getString(i));
        }
        return values;
    }

    /**
     * Polls up to 100 times, 200 ms apart, giving the writer about 20 seconds before returning
     * null.
     */
    private static List<String> waitForRow(String table, String id) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<String> values = row(table, id);
            if (values != null) {
                return values;
            }
            Thread.sleep(200);
        }
        return null;
    }

    @Test
    public void logsOfTwoMonthsLandInTheirMonthTables() throws Exception {
        // These two are one second apart but in different months, so 901 must land in _201409 and
        // 902 in _201410.
        LoggerUtils.addLog(HOST_CODE, hostLog("901", "2014-09-30 23:59:59"));
        LoggerUtils.addLog(HOST_CODE, hostLog("902", "2014-10-01 00:00:00"));

        assertEquals(Arrays.asList("901", "4", "12", "73", "13", "null", "null", "null", "null", "2014-09-30 23:59:59",
                "Y", "2014-10-14 14:59:22", "U", "test-server"), waitForRow("ABG_MON_HOST_LOG_201409", "901"));
        assertEquals(Arrays.asList("902", "4", "12", "73", "13", "null", "null", "null", "null", "2014-10-01 00:00:00",
                "Y", "2014-10-14 14:59:22", "U", "test-server"), waitForRow("ABG_MON_HOST_LOG_201410", "902"));
    }

    @Test
    public void tableNameComesFromTheConfiguredDateColumn() {
        // the 12th field is of another month
        assertEquals("ABG_MON_HOST_LOG_201409",
                LoggerTableSplit.getSplitTableName(new CachedLog(HOST_CODE, hostLog("1", "2014-09-14 14:59:22"))));
    }

    @Test
    public void logsWithoutTableAreDiscardedAndTheRestOfTheBatchWritten() throws Exception {
        // Of the four logs, only 912 has a known code and a parseable 10th field; 911 has no date,
        // 913 an unknown code and 914 only two fields.
        DBFlusher flusher = new DBFlusher();
        flusher.setData(new CachedLog[] {new CachedLog(HOST_CODE, hostLog("911", "not a date")),
                new CachedLog("AI.ZJ.NO_SUCH_LOG", hostLog("913", "2014-10-02 08:00:00")),
                new CachedLog(HOST_CODE, "914@@4"),
                new CachedLog(HOST_CODE, hostLog("912", "2014-10-02 08:00:00"))});
        // Runs on this thread, so the rows can be read without waiting.
        flusher.run();

        assertEquals("912", row("ABG_MON_HOST_LOG_201410", "912").get(0));
        assertNull(row("ABG_MON_HOST_LOG_201409", "911"));
        assertNull(row("ABG_MON_HOST_LOG_201410", "911"));
        assertNull(row("ABG_MON_HOST_LOG_201410", "913"));
    }

    @Test
    public void unknownCodeIsDroppedWithoutException() {
        // Passes as long as addLog returns without throwing; there is no assertion.
        LoggerUtils.addLog("AI.ZJ.NO_SUCH_LOG", hostLog("921", "2014-10-02 08:00:00"));
    }
}
