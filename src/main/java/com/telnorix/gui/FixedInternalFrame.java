package com.telnorix.gui;

import java.awt.Dimension;

import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Internal frame that keeps a fixed place on the desktop, given as percentages of the available
 * area: refit(size) puts it there again, e.g. after the desktop was resized. A frame whose title
 * bar was removed stays without one when a new look and feel or theme installs a new UI.
 */
public class FixedInternalFrame extends GenericInternalFrame {
    private final float topX;
    private final float topY;
    private final float width;
    private final float height;

    public FixedInternalFrame(String title, boolean resizable, boolean closable,
            boolean maximizable, boolean iconifiable, float topX, float topY, float width,
            float height) {
        super(title, resizable, closable, maximizable, iconifiable);
        this.topX = topX;
        this.topY = topY;
        this.width = width;
        this.height = height;
    }

    /** Sets the bounds to the stored percentages of size. */
    public void refit(Dimension size) {
        // Values are percentages of the desktop. For example, topX 10 on a width of 800 gives x
        // 80.
        setBounds(Math.round(topX * size.width / 100f), Math.round(topY * size.height / 100f),
                Math.round(width * size.width / 100f), Math.round(height * size.height / 100f));
    }

    public void updateUI() {
        // This is read before super.updateUI, because the new UI installs a fresh title bar.
        boolean untitled = getUI() instanceof BasicInternalFrameUI
                && ((BasicInternalFrameUI) getUI()).getNorthPane() == null;
        super.updateUI();
        // Other UI classes are left as they come.
        if (untitled && getUI() instanceof BasicInternalFrameUI) {
            ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        }
    }
}
