/*
 * Checks how CountdownPanel turns an alarm's start into the time left: a one-off alarm is shown as
 * hours:minutes:seconds and held at zero once passed, and a recurrent alarm counts toward its next
 * occurrence.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;

import com.telnorix.iploc.Appointment;

import org.junit.Test;

public class CountdownPanelTest {
    @Test
    public void countsDownToTheAlarmAndStopsAtZero() {
        // A fixed clock keeps the text exact: 26 h 2 min 3 s ahead gives "26:02:03", so hours are
        // not wrapped at 24.
        long now = 1000000000000L;
        Appointment alarm = new Appointment();
        alarm.setStartDueDate(now + 26 * 3600000L + 2 * 60000L + 3000L);
        assertEquals("26:02:03", CountdownPanel.countdownText(alarm, now));
        // An hour after the start, the text is held at zero instead of going negative.
        assertEquals("0:00:00", CountdownPanel.countdownText(alarm, now + 27 * 3600000L));
    }

    @Test
    public void recurrentAlarmCountsToItsNextOccurrence() {
        Appointment alarm = new Appointment();
        alarm.setRecurrent(true);
        alarm.setFrequency("-1,0,0,-1,-1"); // every minute
        // The real clock is used because the next occurrence is found from the current time, so
        // only a range of one period, 0 to 60000 ms, can be asserted.
        long now = System.currentTimeMillis();
        long left = CountdownPanel.remaining(alarm, now);
        assertEquals(true, left >= 0 && left <= 60000L);
    }
}
