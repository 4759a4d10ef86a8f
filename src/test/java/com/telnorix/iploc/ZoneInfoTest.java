package com.telnorix.iploc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.telnorix.iploc.util.LocUtil;

import org.junit.Test;

public class ZoneInfoTest {
    /** ICU 2.6.1 has no Asia/Kolkata (it answers GMT); India is UTC+5:30 all year. */
    @Test
    public void zoneIcuLacks() {
        // ICU answers GMT for this ID, so the offset checked below has to come from LocUtil and
        // not from ICU's zone lookup.
        assertEquals("GMT", TimeZone.getTimeZone("Asia/Kolkata").getID());
        Location kolkata = LocUtil.toZoneLocation("Asia/Kolkata");
        // India's 5.5 hours in milliseconds: 5.5 * 3600000 = 19800000.
        assertEquals(19800000, kolkata.getOffset());
    }

    /** Zones whose rules changed since ICU's data show today's offsets (Time > World Time). */
    @Test
    public void zoneRulesOfToday() {
        // The expected values are whole offsets, standard plus daylight, at noon on one fixed
        // date.
        assertEquals(-3 * 3600000, offsetOn12Dec2026("America/Sao_Paulo"));
        assertEquals(3 * 3600000, offsetOn12Dec2026("Europe/Istanbul"));
    }

    /** Zones from a province, from a GMT offset alone, from a country name; a location's clock. */
    @Test
    public void zonesFromProvinceOffsetAndCountry() {
        assertEquals("Canada/Eastern", CAStates.getTimeZone("QC")[0]);
        assertEquals("Canada/Pacific", CAStates.getTimeZone("BC")[0]);
        Location karachi = new Location("Karachi", null, "PK", "Pakistan", null, null, 24.9f, 67f,
                0, false, null, false, 5f, 0, 0, 0);
        // The 5f hours given to the constructor come back as 5 * 3600000 ms.
        assertEquals(5 * 3600000, karachi.getRawOffset());
        Location tokyo = new Location("Tokyo", null, "", "Japan", null, null, 35.7f, 139.7f, 0,
                false, null, false, 0, 0, 0, 0);
        // No zone ID and no country code are passed, yet Japan's zone is expected.
        assertEquals("Asia/Tokyo", tokyo.getTz().getID());
        long ahead = tokyo.currentTimeMillis() - System.currentTimeMillis();
        // Tokyo's lead over this machine's clock is 9 h minus the local location's offset. The 1 s
        // of slack covers the gap between the two clock reads.
        assertEquals(9 * 3600000 - Location.LOCAL_LOCATION.getOffset(), ahead, 1000);
    }

    static int offsetOn12Dec2026(String zone) {
        Calendar c = LocUtil.toZoneLocation(zone).newGregorianCalendar();
        // Months are 0-based here, hence DECEMBER. The clock time is read in the zone's own
        // calendar.
        c.set(2026, Calendar.DECEMBER, 12, 12, 0);
        return c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    }

    /** A zone clock keeps its own identity (TimeTable rows, saved location). */
    @Test
    public void zoneLocationIdentity() throws Exception {
        Location tokyo = LocUtil.toZoneLocation("Asia/Tokyo");
        assertNotEquals(LocUtil.toZoneLocation("Asia/Kolkata"), tokyo);
        // Reading back a serialised zone location must give an equal location.
        assertEquals(tokyo, Location.mimeDeserialize(tokyo.mimeSerialize()));
    }
}
