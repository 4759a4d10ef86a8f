package com.telnorix.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Dialog of the library. A dialog shown before it was given a size is packed and centred on its
 * owner; the focus component, if any, gets the focus once the dialog is open.
 */
public class GenericDialog extends JDialog {
    private Component focusComponent;

    public GenericDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                if (focusComponent != null) {
                    // Focus is requested only after the window is open, because a component can't
                    // take focus before its window is shown.
                    focusComponent.requestFocusInWindow();
                }
            }
        });
    }

    public void setFocusComponent(Component c) {
        focusComponent = c;
    }

    /** Both show() and setVisible(true) come here. */
    @Deprecated
    public void show() {
        // A 0 by 0 size means nobody sized or packed the dialog. A dialog shown again keeps its
        // size and place.
        if (!isVisible() && getWidth() == 0 && getHeight() == 0) {
            pack();
            setLocationRelativeTo(getOwner());
        }
        super.show();
    }
}
