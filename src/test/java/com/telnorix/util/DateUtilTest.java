package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import com.telnorix.iploc.PeriodicSchedule;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Recurring appointments (PeriodicSchedule "dow,day,month,hour,minute") and elapsed times.
 */
public class DateUtilTest {
    /**
     * Local-time milliseconds. The month is 0-based, so pass the Calendar constants.
     */
    static long at(int y, int m, int d, int h, int min) {
        return new GregorianCalendar(y, m, d, h, min).getTimeInMillis();
    }

    @Test
    public void scheduleIsTheNextMatchingMinute() {
        // every 15 June at 9:30, any weekday: passed this year, so next year
        assertEquals(at(2026, Calendar.JUNE, 15, 9, 30), new PeriodicSchedule("-1,15,6,9,30")
                .getSchedule(at(2025, Calendar.JUNE, 16, 12, 0)));
        // every Monday (1) at 8:00, day and month 0 = any: from Wednesday 18 June 2025
        assertEquals(at(2025, Calendar.JUNE, 23, 8, 0), new PeriodicSchedule("1,0,0,8,0")
                .getSchedule(at(2025, Calendar.JUNE, 18, 12, 0)));
        // the very minute counts
        assertEquals(at(2025, Calendar.JUNE, 18, 12, 0), new PeriodicSchedule("-1,0,0,12,0")
                .getSchedule(at(2025, Calendar.JUNE, 18, 12, 0)));
    }

    @Test
    public void elapsedStrings() {
        // 5405000 ms is 1 h 30 min 5 s.
        assertEquals("1:30:05", DateUtil.toElapsedString(5405000L));
        // The half second is dropped and the sign goes in front: -2500 ms gives -0:00:02.
        assertEquals("-0:00:02", DateUtil.toElapsedString(-2500L));
        // The float overload takes hours and always writes the sign: 5.5 gives +5:30.
        assertEquals("+5:30", DateUtil.toElapsedString(5.5f));
        assertEquals("-3:30", DateUtil.toElapsedString(-3.5f));
    }
}
