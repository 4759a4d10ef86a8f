package com.telnorix.gui;

import java.awt.Container;

import javax.swing.JPasswordField;

/**
 * Password field that hands its input out as a String.
 */
public class RePasswordField extends JPasswordField {
    /** The container the field belongs to. */
    protected Container owner;

    public RePasswordField(Container parent, String text, int columns) {
        super(text, columns);
        // parent is only kept as owner; the field is not added to it.
        owner = parent;
    }

    /** The typed text, never null. */
    public String getInput() {
        // getPassword returns a fresh array each time, so every call builds a new String.
        return new String(getPassword());
    }
}
