/*
 * Attaches a right-click menu of four editing actions to one text component, and each action
 * simply calls that component's own cut, copy, paste or select-all. The mouse listener checks both
 * press and release because isPopupTrigger is true on press on some platforms and on release on
 * others. Before each showing, Cut and Paste are enabled or disabled from the component's current
 * editable state, so a later setEditable call is picked up.
 */
package com.telnorix.gui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Gives a text component a right-click menu with Cut, Copy, Paste and Select All. Cut and Paste
 * are enabled only while the component is editable.
 */
public class TextCutPaste {
    private final JTextComponent c;
    private final JPopupMenu popup = new JPopupMenu();
    /**
     * Kept as fields, unlike Copy and Select All, because maybeShow resets their enabled state
     * every time the menu opens.
     */
    private final Action cut;
    private final Action paste;

    public TextCutPaste(JTextComponent component) {
        c = component;
        cut = new AbstractAction("Cut") {
            public void actionPerformed(ActionEvent e) {
                c.cut();
            }
        };
        paste = new AbstractAction("Paste") {
            public void actionPerformed(ActionEvent e) {
                c.paste();
            }
        };
        popup.add(cut);
        popup.add(new AbstractAction("Copy") {
            public void actionPerformed(ActionEvent e) {
                c.copy();
            }
        });
        popup.add(paste);
        popup.addSeparator();
        popup.add(new AbstractAction("Select All") {
            public void actionPerformed(ActionEvent e) {
                c.selectAll();
            }
        });
        c.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShow(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShow(e);
            }
        });
    }

    private void maybeShow(MouseEvent e) {
        if (e.isPopupTrigger()) {
            cut.setEnabled(c.isEditable());
            paste.setEnabled(c.isEditable());
            // Coordinates come from the event and are relative to the component, so the menu opens
            // at the click point.
            popup.show(c, e.getX(), e.getY());
        }
    }
}
