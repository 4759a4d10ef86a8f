/*
 * Checks MetricPanel.convert across each unit family, with units looked up by their shown names.
 * Both linear factors and the offset temperature scales are covered.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MetricPanelTest {
    /** Converts between the named units of a family. */
    private static double convert(int family, String from, String to, double value) {
        return MetricPanel.convert(family, java.util.Arrays.asList(MetricPanel.UNITS[family])
                .indexOf(from), java.util.Arrays.asList(MetricPanel.UNITS[family]).indexOf(to), value);
    }

    @Test
    public void convertsEachFamily() {
        // Length: 1 mile is exactly 1.609344 km, and 1 ft is 12 in.
        assertEquals(1.609344, convert(MetricPanel.LENGTH, "mi", "km", 1), 1e-9);
        assertEquals(12, convert(MetricPanel.LENGTH, "ft", "in", 1), 1e-9);
        // One acre is exactly 4046.8564224 m², and 1 US gallon is 3.785411784 l.
        assertEquals(4046.8564224, convert(MetricPanel.AREA, "acre", "m\u00b2", 1), 1e-6);
        assertEquals(3.785411784, convert(MetricPanel.VOLUME, "US gal", "l", 1), 1e-9);
        // The expected 2.2046226 is rounded, so the tolerance is 1e-6.
        assertEquals(2.2046226, convert(MetricPanel.MASS, "kg", "lb", 1), 1e-6);
        // Temperatures need an offset as well as a factor: 100 °C is 212 °F, -40 is the same on
        // both scales, and 0 °C is 273.15 K.
        assertEquals(212, convert(MetricPanel.TEMPERATURE, "\u00b0C", "\u00b0F", 100), 1e-9);
        assertEquals(-40, convert(MetricPanel.TEMPERATURE, "\u00b0F", "\u00b0C", -40), 1e-9);
        assertEquals(273.15, convert(MetricPanel.TEMPERATURE, "\u00b0C", "K", 0), 1e-9);
    }
}
