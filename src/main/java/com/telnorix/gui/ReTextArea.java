package com.telnorix.gui;

import java.awt.Container;
import java.util.TooManyListenersException;

import javax.swing.JTextArea;

/**
 * Text area that reports every change of its text to one TextListener, like ReTextField.
 */
public class ReTextArea extends JTextArea {
    /** Told of every change of the text. */
    public interface TextListener extends ReTextField.TextListener {
    }

    /** The container the area belongs to, e.g. the owner of messages. */
    protected Container owner;
    /**
     * The notifier watches this area's document exactly as it does a ReTextField's.
     */
    private final ReTextField.Notifier notifier = new ReTextField.Notifier(this);

    public ReTextArea(Container parent, String text, int rows, int columns) {
        super(text, rows, columns);
        owner = parent;
    }

    /** See ReTextField.addTextListener. */
    public void addTextListener(TextListener l, boolean notifyNow)
            throws TooManyListenersException {
        // A second listener throws TooManyListenersException.
        notifier.setListener(l, notifyNow);
    }
}
