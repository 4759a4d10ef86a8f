/*
 * Finds JFK and LHR in LocUtil's airport list and checks calcDistAll's great-circle result. Index
 * 0 holds statute miles, index 2 holds kilometres.
 */
package com.telnorix.iploc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.telnorix.iploc.util.LocUtil;

import org.junit.Test;

/**
 * JFK to London Heathrow from the shipped airport list: 3451 statute miles (5555 km) great circle.
 */
public class AirportDistanceTest {
    /**
     * Scans the whole list for the airport code and returns null when no entry matches.
     */
    static Location airport(String code) throws Exception {
        Location[] all = LocUtil.getAirportLocation();
        for (int i = 0; i < all.length; i++) {
            if (code.equals(all[i].getAirportCode())) {
                return all[i];
            }
        }
        return null;
    }

    @Test
    public void jfkToHeathrow() throws Exception {
        Location jfk = airport("JFK");
        Location lhr = airport("LHR");
        assertNotNull(lhr);
        double[] d = AirportDistance.calcDistAll(jfk.getLatitude(), jfk.getLongitude(),
                lhr.getLatitude(), lhr.getLongitude());
        // The tolerance is 15 miles here and 25 km on the next line.
        assertEquals(3451, d[0], 15);
        assertEquals(5555, d[2], 25);
    }
}
