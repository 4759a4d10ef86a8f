package com.telnorix.gui.themes;

/**
 * Metal theme in green colours.
 */
public class EmeraldTheme extends PaletteTheme {
    public EmeraldTheme() {
        // Primaries first, then secondaries, each as 0xRRGGBB.
        super("Emerald", 0x336633, 0x669966, 0x99CC99, 0x4D664D, 0x99B399, 0xCCE6CC);
    }
}
