package com.telnorix.gui;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Label of several lines: one JLabel per line of the text, stacked vertically.
 */
public class MultiLineJLabel extends JPanel {
    private final JLabel[] labels;

    public MultiLineJLabel(String text) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The -1 keeps trailing empty lines, so "a\n" gives two labels.
        String[] lines = text.split("\n", -1);
        labels = new JLabel[lines.length];
        for (int i = 0; i < lines.length; i++) {
            labels[i] = new JLabel(lines[i]);
            add(labels[i]);
        }
    }

    /** The labels, one per line, top first. */
    public JLabel[] getLabels() {
        // The array itself is returned, so changes to the labels show in the panel.
        return labels;
    }
}
