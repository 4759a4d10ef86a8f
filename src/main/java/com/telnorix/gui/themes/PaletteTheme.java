/*
 * Stores six colours given as 0xRRGGBB ints and hands them out through the six Metal palette
 * getters, so a subclass only passes a name and six colours to the constructor. Metal takes its
 * other theme colours from these six.
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme with its own name and its three primary and three secondary colours (0xRRGGBB).
 */
public class PaletteTheme extends DefaultMetalTheme {
    private final String name;
    /**
     * Kept in constructor argument order, which is primary 1 to 3 at indices 0 to 2 and secondary
     * 1 to 3 at indices 3 to 5; for example, 0x102030 becomes red 0x10, green 0x20 and blue 0x30.
     */
    private final ColorUIResource[] colors = new ColorUIResource[6];

    protected PaletteTheme(String name, int primary1, int primary2, int primary3,
            int secondary1, int secondary2, int secondary3) {
        this.name = name;
        int[] rgb = { primary1, primary2, primary3, secondary1, secondary2, secondary3 };
        for (int i = 0; i < rgb.length; i++)
            colors[i] = new ColorUIResource(rgb[i]);
    }

    public String getName() {
        return name;
    }

    protected ColorUIResource getPrimary1() {
        return colors[0];
    }

    protected ColorUIResource getPrimary2() {
        return colors[1];
    }

    protected ColorUIResource getPrimary3() {
        return colors[2];
    }

    protected ColorUIResource getSecondary1() {
        return colors[3];
    }

    protected ColorUIResource getSecondary2() {
        return colors[4];
    }

    protected ColorUIResource getSecondary3() {
        return colors[5];
    }
}
