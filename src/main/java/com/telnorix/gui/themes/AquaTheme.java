package com.telnorix.gui.themes;

/**
 * Metal theme in blue-green colours.
 */
public class AquaTheme extends PaletteTheme {
    public AquaTheme() {
        // Primaries first, then secondaries, each as 0xRRGGBB.
        super("Aqua", 0x336666, 0x669999, 0xCCE6E6, 0x4D6666, 0x99B3B3, 0xD9E6E6);
    }
}
