package com.telnorix.gui;

import java.awt.Container;
import java.util.TooManyListenersException;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Text field that reports every change of its text to one TextListener, and tells it when the
 * text becomes empty or non-empty.
 */
public class ReTextField extends JTextField {
    /** Told of every change of the text. */
    public interface TextListener {
        void becameNonEmpty();

        void becameEmpty();

        void setText(String text);
    }

    /**
     * Watches the document of a text component for its one listener; shared with ReTextArea.
     */
    static class Notifier implements DocumentListener {
        private final JTextComponent component;
        private TextListener listener;
        private boolean empty;

        Notifier(JTextComponent component) {
            this.component = component;
        }

        void setListener(TextListener l, boolean notifyNow) throws TooManyListenersException {
            if (listener != null) {
                // This throws before anything changes, so the first listener stays registered.
                throw new TooManyListenersException();
            }
            listener = l;
            // The state at registration is the baseline for reporting the first change.
            empty = component.getDocument().getLength() == 0;
            component.getDocument().addDocumentListener(this);
            if (notifyNow) {
                if (empty) {
                    // The empty state is reported before the text, matching changed().
                    l.becameEmpty();
                } else {
                    l.becameNonEmpty();
                }
                l.setText(component.getText());
            }
        }

        private void changed() {
            boolean nowEmpty = component.getDocument().getLength() == 0;
            // Only transitions are reported; setText follows every change. A replace that arrives
            // as a remove then an insert is reported twice.
            if (nowEmpty != empty) {
                empty = nowEmpty;
                if (empty) {
                    listener.becameEmpty();
                } else {
                    listener.becameNonEmpty();
                }
            }
            listener.setText(component.getText());
        }

        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        /**
         * Attribute changes leave the text unchanged, so they are not reported.
         */
        public void changedUpdate(DocumentEvent e) {
        }
    }

    /** The container the field belongs to, e.g. the owner of messages. */
    protected Container owner;
    private final Notifier notifier = new Notifier(this);

    public ReTextField(Container parent, String text, int columns) {
        super(text, columns);
        owner = parent;
    }

    public ReTextField(Container parent, int columns) {
        // A null text gives an empty field.
        this(parent, null, columns);
    }

    /**
     * Registers the one listener of this field; a second one throws. With notifyNow the listener
     * hears the current text at once, otherwise only later changes.
     */
    public void addTextListener(TextListener l, boolean notifyNow)
            throws TooManyListenersException {
        notifier.setListener(l, notifyNow);
    }
}
