package com.telnorix.iploc;

import static org.junit.Assert.assertEquals;

import com.telnorix.iploc.util.ConfigManager;

import java.util.Date;

import org.junit.Test;

/**
 * The five prayers for Chicago on 2002-09-30 under ISNA (15°), as PrayerTiming.main computes
 * them. By hand (declination -2.9°, solar noon 12:40.5 CDT): the sun is 15° down 7h10.6m from
 * noon (fajr 05:29.9, isha 19:51.1); asr (shadow = noon shadow + height) when it is 26.7° high,
 * 3h18.3m after noon (15:58.8); sunset 18:34. PrayerTiming adds one minute to each, plus the
 * configured increment.
 */
public class PrayerTimingTest {
    static void assertTime(double expectedMinutes, long increment, Date actual) {
        // The expected time plus PrayerTiming's extra minute plus the increment, which is in
        // milliseconds: 60000 adds one minute.
        assertEquals(expectedMinutes + 1 + increment / 60000.0, AstroHelperTest.cdt(actual), 2);
    }

    @Test
    public void fivePrayersIsna() {
        // The increments come from the running configuration, so the expectations follow whatever
        // it holds.
        ConfigManager cm = ConfigManager.getInstance();
        PrayerTiming.Times t = PrayerTiming.calculate(AstroHelperTest.chicago(),
                PrayerTiming.CONVENTIONS[0], 2002, 9, 30, 0, 0, 0);
        assertTime(5 * 60 + 29.9, cm.getFajrIncrement(), t.getFajr());
        assertTime(12 * 60 + 40.5, cm.getZuhrIncrement(), t.getZuhr());
        assertTime(15 * 60 + 58.8, cm.getAsrIncrement(), t.getAsrShafi());
        assertTime(18 * 60 + 34, cm.getMaghribIncrement(), t.getMaghrib());
        assertTime(19 * 60 + 51.1, cm.getIshaIncrement(), t.getIsha());
    }
}
