/*
 * Checks DateCalcDialog's two calculations. The first gives the signed years, months and days
 * between two dates, plus their total day count. The second moves a date by an amount in one of
 * four units, with month and year steps held to the last valid day.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateCalcDialogTest {
    private static Date date(int y, int m, int d) {
        // Months are given 1-based and shifted for GregorianCalendar's 0-based months. Every date
        // sits at 15:00 in the default zone, so the Date equality checks pass only if add keeps
        // the time of day.
        return new GregorianCalendar(y, m - 1, d, 15, 0).getTime();
    }

    @Test
    public void differenceCountsYearsMonthsDaysAndTotalDays() {
        // 2000-01-15 plus 3 years is 2003-01-15 (1096 days), plus 2 months is 2003-03-15 (1155
        // days), and plus 5 days gives 1160.
        assertArrayEquals(new int[] { 3, 2, 5, 1160 },
                DateCalcDialog.difference(date(2000, 1, 15), date(2003, 3, 20)));
        // In the leap year 2024, one month from Jan 31 is held at Feb 29, and one more day reaches
        // Mar 1; the total is 29 + 1 = 30 days.
        assertArrayEquals(new int[] { 0, 1, 1, 30 },
                DateCalcDialog.difference(date(2024, 1, 31), date(2024, 3, 1)));
        // Swapping the dates negates every field.
        assertArrayEquals(new int[] { -3, -2, -5, -1160 },
                DateCalcDialog.difference(date(2003, 3, 20), date(2000, 1, 15)));
    }

    @Test
    public void addMovesByDaysWeeksMonthsAndYears() {
        // Unit 0 is days: 11 days from 2004-02-28 passes the leap day to reach Mar 10.
        assertEquals(date(2004, 3, 10), DateCalcDialog.add(date(2004, 2, 28), 11, 0));
        // Unit 1 is weeks: -2 weeks is 14 days back.
        assertEquals(date(2004, 2, 14), DateCalcDialog.add(date(2004, 2, 28), -2, 1));
        // Unit 2 is months: Jan 31 plus one month is held at the leap-year Feb 29.
        assertEquals(date(2004, 2, 29), DateCalcDialog.add(date(2004, 1, 31), 1, 2));
        // Unit 3 is years: Feb 29 plus one year is held at Feb 28 in the non-leap 2005.
        assertEquals(date(2005, 2, 28), DateCalcDialog.add(date(2004, 2, 29), 1, 3));
    }
}
