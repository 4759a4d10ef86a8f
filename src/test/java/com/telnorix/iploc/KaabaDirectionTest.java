package com.telnorix.iploc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Great-circle bearing to the Kaaba (21.4225N 39.8262E), read back as KaabaPanel does:
 * New York 58.5°, London 119.0° clockwise from true north.
 */
public class KaabaDirectionTest {
    static double trueNorth(float lat, float lng) {
        // d[0] holds the degrees, minutes and seconds of the bearing from true north; getLatitude
        // turns them into decimal degrees.
        int[][] d = KaabaDirection.calculate(lat, lng);
        return Location.getLatitude(d[0][0], d[0][1], d[0][2]);
    }

    @Test
    public void bearingFromTwoCities() {
        assertEquals(58.5, trueNorth(40.7128f, -74.0060f), 0.1);
        assertEquals(119.0, trueNorth(51.5074f, -0.1278f), 0.1);
    }
}
