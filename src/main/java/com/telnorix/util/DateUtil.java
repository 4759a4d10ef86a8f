package com.telnorix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time utilities.
 */
public class DateUtil {
    /**
     * Day of the week and time of day, e.g. "Mon 09:41:07 AM".
     */
    public static final DateFormat DAY_AND_TIME = new SimpleDateFormat("EEE hh:mm:ss a");

    /**
     * Finds the first minute at or after from (local time) that matches the given fields. A
     * value below a field's range means "any": a negative hour, minute or dow, and a day or
     * month below 1. dow is 0 (Sunday) to 6 (Saturday), month 1 to 12. For example hour 9,
     * minute 30 and all others -1 is every day at 9:30.
     * 
     * @return the time in milliseconds, or 0 when no date ever matches (e.g. 31 February)
     */
    public static long getScheduled(int hour, int minute, int day, int month, int dow,
            Date from) {
        // Kept before cal is moved to midnight, so candidate times earlier than from can be
        // skipped below.
        long start = from.getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        // Starting at midnight lets the loop test whole days. The part of the first day before
        // from is dropped by the check below.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // day by day over a whole Gregorian cycle of 400 years, in which every date recurs
        for (int i = 0; i < 400 * 366; i++) {
            // Calendar.MONTH counts from 0, hence the +1. DAY_OF_WEEK has Sunday as 1, so
            // subtracting SUNDAY gives 0 to 6.
            if ((month < 1 || cal.get(Calendar.MONTH) + 1 == month)
                    && (day < 1 || cal.get(Calendar.DAY_OF_MONTH) == day)
                    && (dow < 0 || cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY == dow)) {
                // A negative hour or minute tries every value in order, 0 to 23 or 0 to 59. A set
                // one tries just itself.
                for (int h = Math.max(hour, 0); h <= (hour < 0 ? 23 : hour); h++) {
                    for (int m = Math.max(minute, 0); m <= (minute < 0 ? 59 : minute); m++) {
                        // Works on a copy, so cal stays at midnight for the daily step below.
                        Calendar c = (Calendar) cal.clone();
                        c.set(Calendar.HOUR_OF_DAY, h);
                        c.set(Calendar.MINUTE, m);
                        // On the first day a match may lie before from. With from at 10:00 and
                        // hour 9, today fails and 9:00 tomorrow is returned.
                        if (c.getTimeInMillis() >= start)
                            return c.getTimeInMillis();
                    }
                }
            }
            // add rolls over the ends of months and years.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0;
    }

    /**
     * Sets the system clock by running the date command found on the PATH. The command's
     * output goes to out and its errors to err; a failure (no such command, no permission)
     * only shows in err.
     * 
     * @return true when the command succeeded
     */
    public static boolean setTime(long millis, StringBuffer out, StringBuffer err) {
        try {
            // Whole seconds since 1970 in UTC, rounded, so 1500 ms gives "@2".
            Process p = new ProcessBuilder(new String[] { "date", "-u", "-s",
                    "@" + Math.round(millis / 1000.0) }).start();
            // Closed so the command never waits on input.
            p.getOutputStream().close();
            out.append(IOHelper.loadString(p.getInputStream()));
            err.append(IOHelper.loadString(p.getErrorStream()));
            // Only exit status 0 counts as success.
            return p.waitFor() == 0;
        } catch (Throwable t) {
            // Everything is caught, so no failure leaves this method; the message goes to err.
            err.append(t.toString());
            return false;
        }
    }

    /**
     * Pads 0 to 9 with a zero, e.g. 5 gives "05".
     */
    private static String twoDigits(long n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Formats a duration as [-]H:MM:SS, e.g. 5405000 gives "1:30:05".
     */
    public static String toElapsedString(long ms) {
        // The sign is written once, in front, so -5405000 gives "-1:30:05". Hours do not wrap at
        // 24.
        long s = Math.abs(ms) / 1000;
        return (ms < 0 ? "-" : "") + (s / 3600) + ":" + twoDigits(s / 60 % 60) + ":"
                + twoDigits(s % 60);
    }

    /**
     * Formats an offset in hours as +H:MM or -H:MM, e.g. 5.5 gives "+5:30".
     */
    public static String toElapsedString(double hours) {
        // Rounded to whole minutes: 5.75 gives 345 minutes, which is "+5:45". Zero gives "+0:00".
        long min = Math.round(Math.abs(hours) * 60);
        return (hours < 0 ? "-" : "+") + (min / 60) + ":" + twoDigits(min % 60);
    }
}
