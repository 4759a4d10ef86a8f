package com.telnorix.gui.themes;

/**
 * Metal theme in red colours.
 */
public class RubyTheme extends PaletteTheme {
    public RubyTheme() {
        // Primaries first, then secondaries, each as 0xRRGGBB.
        super("Ruby", 0x660000, 0x993333, 0xCC9999, 0x664D4D, 0xB39999, 0xE6CCCC);
    }
}
