/*
 * Shows a panel with an input area at the top and a results area in the centre, inside a non-modal
 * option-pane dialog that has one close button. Subclasses fill inputPanel and call setText or
 * setHtml. Each call replaces the results with a read-only, scrolling editor. Once showDialog has
 * created the dialog, each replacement repacks it so the window resizes to fit. showDialog packs
 * and shows the dialog on the event dispatch thread, and a caller on any other thread waits until
 * that is done.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class QueryDialog extends JPanel {
    protected JPanel inputPanel;

    /**
     * Null until showDialog runs. Results set before that only change preferred sizes; setText
     * checks this field before it repacks.
     */
    protected JDialog dialog;

    protected String title;

    protected JPanel resultsPanel;

    public QueryDialog(String title) {
        this.title = title;
        this.setLayout(new java.awt.BorderLayout());
        this.inputPanel = new JPanel();
        add(inputPanel, BorderLayout.NORTH);
        this.resultsPanel = new JPanel();
        add(resultsPanel, BorderLayout.CENTER);
    }

    public void showDialog() {
        Object[] options = new Object[] {
                ConfigManager.getInstance().getString("glopex.gui.close"), };

        final JOptionPane pane = new JOptionPane(this,
                JOptionPane.QUESTION_MESSAGE, JOptionPane.CLOSED_OPTION,
                null, options);

        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
                }
            }
        });

        // Kept in the field so that later setText calls can repack the same window around new
        // results.
        dialog = pane.createDialog(null, this.title);
        dialog.setModal(false);

        // Swing components must be sized and shown on the event dispatch thread. From any other
        // thread, invokeAndWait blocks the caller until the dialog is on screen.
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            dialog.pack();
            dialog.show();
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        dialog.pack();
                        dialog.show();
                    }
                });
            } catch (java.lang.Exception e) {
            }
        }
    }

    protected void setText(String text) {
        setText(text, new JEditorPane());
    }

    protected void setHtml(String text) {
        JEditorPane jEditorPane = new JEditorPane();
        jEditorPane.setContentType("text/html");
        setText(text, jEditorPane);
    }

    /**
     * Each call first removes whatever the results panel held, so only one editor is ever shown.
     * The 500x400 scroll pane sits inside a 600x400 panel, and longer text scrolls instead of
     * growing the window.
     */
    protected void setText(String text, JEditorPane jEditorPane) {
        jEditorPane.setEditable(false);
        jEditorPane.setText(text);
        resultsPanel.removeAll();
        resultsPanel.setLayout(new FlowLayout());
        JScrollPane jScrollPane = new JScrollPane(jEditorPane);
        jScrollPane.setPreferredSize(new java.awt.Dimension(500, 400));
        resultsPanel.add(jScrollPane);
        this.setPreferredSize(new java.awt.Dimension(600, 400));
        if (dialog != null) {
            dialog.pack();
        }
    }
}
