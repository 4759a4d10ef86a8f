package com.telnorix.gui;

import javax.swing.JTextArea;

/**
 * Read-only text area that wraps its text at word boundaries, e.g. to render a table cell over
 * several lines.
 */
public class MultiLineArea extends JTextArea {

    public MultiLineArea(String text, int rows, int columns) {
        super(text, rows, columns);
        // setWrapStyleWord only takes effect once line wrap is on.
        setLineWrap(true);
        setWrapStyleWord(true);
        setEditable(false);
    }
}
