package com.telnorix.gui;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Desktop of the main window. Fixed frames are refitted whenever it changes size; tile() and
 * cascade() arrange the other open frames.
 */
public class MdiDesktopPane extends JDesktopPane implements ComponentListener {
    /** Offset between two cascaded frames. */
    private static final int CASCADE_STEP = 30;

    public MdiDesktopPane() {
        addComponentListener(this);
    }

    /** The visible, non-iconified frames that are not fixed. */
    private JInternalFrame[] movableFrames() {
        JInternalFrame[] all = getAllFrames();
        ArrayList list = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            if (all[i].isVisible() && !all[i].isIcon() && !(all[i] instanceof FixedInternalFrame)) {
                try {
                    // A vetoed un-maximize leaves that frame maximized, but it is still laid out.
                    all[i].setMaximum(false);
                } catch (PropertyVetoException e) {
                }
                list.add(all[i]);
            }
        }
        return (JInternalFrame[]) list.toArray(new JInternalFrame[list.size()]);
    }

    /** Lays the frames out in a grid that fills the desktop. */
    public void tile() {
        JInternalFrame[] frames = movableFrames();
        if (frames.length == 0) {
            return;
        }
        // For example, 5 frames give 3 columns and 2 rows. The cells are width/3 by height/2, and
        // the last cell stays empty.
        int cols = (int) Math.ceil(Math.sqrt(frames.length));
        int rows = (frames.length + cols - 1) / cols;
        Dimension d = getSize();
        int w = d.width / cols;
        int h = d.height / rows;
        for (int i = 0; i < frames.length; i++) {
            frames[i].setBounds((i % cols) * w, (i / cols) * h, w, h);
        }
    }

    /** Staggers the frames diagonally, the last one in front. */
    public void cascade() {
        JInternalFrame[] frames = movableFrames();
        if (frames.length == 0) {
            return;
        }
        Dimension d = getSize();
        int offset = (frames.length - 1) * CASCADE_STEP;
        // Each frame keeps at least half the desktop. For example, width 800 with 5 frames gives
        // offset 120 and w 680.
        int w = Math.max(d.width - offset, d.width / 2);
        int h = Math.max(d.height - offset, d.height / 2);
        for (int i = 0; i < frames.length; i++) {
            // The modulo wraps offsets that would push a frame past the edge. For example, width
            // 800 with 20 frames makes w 400, so offsets wrap at 401.
            int x = (i * CASCADE_STEP) % (d.width - w + 1);
            int y = (i * CASCADE_STEP) % (d.height - h + 1);
            // getAllFrames lists the front frame first, so go back to front.
            JInternalFrame f = frames[frames.length - 1 - i];
            f.setBounds(x, y, w, h);
            f.toFront();
        }
    }

    /** Refits the fixed frames to the new size; e may be null. */
    public void componentResized(ComponentEvent e) {
        Dimension d = getSize();
        // A desktop not yet laid out would squash the fixed frames to nothing.
        if (d.width <= 0 || d.height <= 0) {
            return;
        }
        JInternalFrame[] all = getAllFrames();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof FixedInternalFrame) {
                ((FixedInternalFrame) all[i]).refit(d);
            }
        }
        revalidate();
        repaint();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }
}
