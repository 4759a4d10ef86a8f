package com.telnorix.gui.themes;

/**
 * Metal theme in dark grey colours.
 */
public class CharcoalTheme extends PaletteTheme {
    public CharcoalTheme() {
        // Primaries first, then secondaries, each as 0xRRGGBB.
        super("Charcoal", 0x424242, 0x5A5663, 0x636363, 0x000000, 0x333333, 0x666666);
    }
}
