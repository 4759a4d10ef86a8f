package com.telnorix.gui;

import javax.swing.JMenu;

/**
 * Plain menu of the library.
 */
public class GenericMenu extends JMenu {

    public GenericMenu(String text) {
        // Adds nothing to JMenu; text becomes the title.
        super(text);
    }
}
