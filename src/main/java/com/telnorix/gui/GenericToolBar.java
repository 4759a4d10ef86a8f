package com.telnorix.gui;

import javax.swing.JToolBar;

/**
 * Plain tool bar of the library.
 */
public class GenericToolBar extends JToolBar {

    public GenericToolBar() {
        // Adds nothing to JToolBar; it starts horizontal, unnamed.
        super();
    }
}
