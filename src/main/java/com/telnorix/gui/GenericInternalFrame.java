package com.telnorix.gui;

import javax.swing.JInternalFrame;

/**
 * Internal frame of the library. Subclasses declare their own close() and print() with the
 * access they need, so this base declares neither.
 */
public class GenericInternalFrame extends JInternalFrame {

    public GenericInternalFrame(String title, boolean resizable, boolean closable,
            boolean maximizable, boolean iconifiable) {
        // The four flags pass unchanged to JInternalFrame.
        super(title, resizable, closable, maximizable, iconifiable);
    }
}
