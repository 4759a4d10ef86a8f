/*
 * Checks MdiDesktopPane's layout on an 800 by 600 desktop. Three ordinary frames start partly
 * outside it, then are tiled and cascaded. A FixedInternalFrame built from four percentages has to
 * keep its share of the desktop through tile, cascade and a later resize.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import javax.swing.JInternalFrame;

import org.junit.Test;

/** Tile and cascade keep the frames on the desktop; the fixed frames keep their share of it. */
public class MdiDesktopPaneTest {

    @Test
    public void tileAndCascadeKeepFramesInsideAndResizeRefitsFixedFrames() {
        MdiDesktopPane desktop = new MdiDesktopPane();
        // The size has to be set before componentResized runs, because the fixed frame's bounds
        // are computed from the desktop's current size.
        desktop.setSize(800, 600);
        JInternalFrame[] frames = new JInternalFrame[3];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new GenericInternalFrame("f" + i, true, true, true, true);
            // Every frame starts hanging over the bottom-right edge, so the later containment
            // checks show that tile and cascade pull them back inside.
            frames[i].setBounds(700, 500, 400, 400); // partly off the desktop
            frames[i].setVisible(true);
            desktop.add(frames[i], 0);
        }
        FixedInternalFrame status = new FixedInternalFrame("s", false, false, false, false,
                0f, 95f, 100f, 5f);
        status.setVisible(true);
        desktop.add(status, 0);
        // Calling the handler directly with a null event makes the refit happen at once, without
        // waiting for a real resize event.
        desktop.componentResized(null);
        assertEquals(new Rectangle(0, 570, 800, 30), status.getBounds());

        Rectangle area = new Rectangle(0, 0, 800, 600);
        desktop.tile();
        for (int i = 0; i < frames.length; i++) {
            assertTrue(area.contains(frames[i].getBounds()));
            for (int j = 0; j < i; j++) {
                // With j < i, each pair of frames is checked once for overlap.
                assertFalse(frames[i].getBounds().intersects(frames[j].getBounds()));
            }
        }
        desktop.cascade();
        for (int i = 0; i < frames.length; i++) {
            assertTrue(area.contains(frames[i].getBounds()));
            for (int j = 0; j < i; j++) {
                // Cascaded frames may overlap, so only their top-left corners have to differ.
                assertFalse(frames[i].getLocation().equals(frames[j].getLocation()));
            }
        }
        assertEquals(new Rectangle(0, 570, 800, 30), status.getBounds());

        desktop.setSize(1000, 500);
        desktop.componentResized(null);
        // At 1000 by 500, 95% of 500 gives 475, 5% of 500 gives 25, and the width becomes all
        // 1000.
        assertEquals(new Rectangle(0, 475, 1000, 25), status.getBounds());
    }
}
