package com.telnorix.gui;

import javax.swing.JButton;

/**
 * Plain push button of the library.
 */
public class GenericButton extends JButton {

    public GenericButton(String text) {
        // Adds nothing to JButton; text becomes the label.
        super(text);
    }
}
