package com.telnorix.iploc;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * Sun times for Chicago (41°52'58"N 87°37'30"W) on 2002-09-30, as PrayerTiming.main sets it up;
 * published (USNO/NOAA): sunrise 06:46, solar noon 12:40, sunset 18:34 CDT (UTC-5).
 */
public class AstroHelperTest {
    static Location chicago() {
        // getLatitude turns degrees, minutes and seconds into decimal degrees for both
        // coordinates; for example, 87°37'30" is 87.625. The west longitude is made negative.
        return new Location("CHICAGO", "", "US", "United States", null, "America/Chicago",
                Location.getLatitude(41, 52, 58), -Math.abs(Location.getLatitude(87, 37, 30)),
                0.0F, false, null, false, 0.0F, 0.0F, 0L, 0L);
    }

    /** Minutes after 00:00 CDT of 2002-09-30 */
    static double cdt(Date d) {
        // Date.UTC counts years from 1900 and months from 0, so 102, 8, 30 is 2002-09-30; 05:00
        // UTC is midnight CDT.
        return (d.getTime() - Date.UTC(102, 8, 30, 5, 0, 0)) / 60000.0;
    }

    @Test
    public void sunRiseNoonSet() {
        // Here months are counted from 1: 9 is September.
        AstroHelper.SunTime sun = AstroHelper.calcSun(chicago(), 2002, 9, 30, 12, 0, 0);
        // Each time may be off by two minutes.
        assertEquals(6 * 60 + 46, cdt(sun.getSunrise()), 2);
        assertEquals(12 * 60 + 40, cdt(sun.getSolnoon()), 2);
        assertEquals(18 * 60 + 34, cdt(sun.getSunset()), 2);
        // at noon the sun stands 90 - (lat - declination -2.9) = 45.2 degrees high
        assertEquals(45.2, AstroHelper.calcSun(chicago(), 2002, 9, 30, 12, 40, 0).getElevation(), 0.5);
    }
}
