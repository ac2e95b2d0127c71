/*
 * Checks that dividedByMonth returns begin, then begin plus each whole month that falls before
 * end, then end.
 */
package com.jalnovia.logger.common;

import static org.junit.Assert.assertArrayEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class LoggerDateUtilsTest {

    @Test
    public void bothDatesAreBreakpointsWithinOneMonthAndAcrossMonths() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date begin = format.parse("2014-08-30 12:00:00");

        Date sameMonth = format.parse("2014-08-31 11:30:00");
        assertArrayEquals(new Date[] {begin, sameMonth}, LoggerDateUtils.dividedByMonth(begin, sameMonth));

        Date twoMonthsOn = format.parse("2014-10-05 00:00:00");
        // Begin plus one month, 2014-09-30 12:00, comes before end; begin plus two months,
        // 2014-10-30, falls after it.
        assertArrayEquals(new Date[] {begin, format.parse("2014-09-30 12:00:00"), twoMonthsOn},
                LoggerDateUtils.dividedByMonth(begin, twoMonthsOn));
    }
}
