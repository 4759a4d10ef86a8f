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
        assertEquals("GMT", TimeZone.getTimeZone("Asia/Kolkata").getID());
        Location kolkata = LocUtil.toZoneLocation("Asia/Kolkata");
        assertEquals(19800000, kolkata.getOffset());
    }

    /** Zones whose rules changed since ICU's data show today's offsets (Time > World Time). */
    @Test
    public void zoneRulesOfToday() {
        assertEquals(-3 * 3600000, offsetOn12Dec2026("America/Sao_Paulo"));
        assertEquals(3 * 3600000, offsetOn12Dec2026("Europe/Istanbul"));
    }

    static int offsetOn12Dec2026(String zone) {
        Calendar c = LocUtil.toZoneLocation(zone).newGregorianCalendar();
        c.set(2026, Calendar.DECEMBER, 12, 12, 0);
        return c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    }

    /** A zone clock keeps its own identity (TimeTable rows, saved location). */
    @Test
    public void zoneLocationIdentity() throws Exception {
        Location tokyo = LocUtil.toZoneLocation("Asia/Tokyo");
        assertNotEquals(LocUtil.toZoneLocation("Asia/Kolkata"), tokyo);
        assertEquals(tokyo, Location.mimeDeserialize(tokyo.mimeSerialize()));
    }
}
