package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;

/**
 * Metal theme of high contrast: black on white, with black as the highlight.
 */
public class ContrastTheme extends PaletteTheme {
    public ContrastTheme() {
        super("Contrast", 0x000000, 0xCCCCCC, 0xFFFFFF, 0x000000, 0xCCCCCC, 0xFFFFFF);
    }

    /**
     * These overrides make focus and selected text black, with white text on them, instead of the
     * palette-derived defaults.
     */
    public ColorUIResource getFocusColor() {
        return getBlack();
    }

    public ColorUIResource getControlHighlight() {
        return getWhite();
    }

    public ColorUIResource getTextHighlightColor() {
        return getBlack();
    }

    public ColorUIResource getHighlightedTextColor() {
        return getWhite();
    }
}
