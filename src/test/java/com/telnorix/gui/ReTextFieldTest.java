/*
 * Checks ReTextField's single TextListener. becameNonEmpty and becameEmpty fire only when the text
 * moves between empty and non-empty. setText receives the whole text on every change, typed
 * inserts included, and a second registration is refused.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.TooManyListenersException;

import javax.swing.JPanel;

import org.junit.Test;

/** The editors copy the text and enable their buttons through the field's one listener. */
public class ReTextFieldTest {

    @Test
    public void reportsTextAndEmptyTransitions() throws Exception {
        ReTextField field = new ReTextField(new JPanel(), "", 10);
        // The anonymous listener can only write to final locals, so log collects "+" and "-" in
        // order and last[0] holds the latest text.
        final StringBuffer log = new StringBuffer();
        final String[] last = new String[1];
        field.addTextListener(new ReTextField.TextListener() {
            public void becameNonEmpty() {
                log.append("+");
            }

            public void becameEmpty() {
                log.append("-");
            }

            public void setText(String text) {
                last[0] = text;
            }
        }, false);
        assertEquals("", log.toString()); // false: nothing until the text changes

        field.setText("ab");
        assertEquals("+", log.toString());
        // An insert through the document, as typing would do, keeps the field non-empty. So no
        // second "+" is logged, yet the listener still gets the full "abc".
        field.getDocument().insertString(2, "c", null); // typing
        assertEquals("+", log.toString());
        assertEquals("abc", last[0]);
        field.setText("");
        assertEquals("+-", log.toString());
        assertEquals("", last[0]);

        try {
            // The refusal comes from one listener already being registered, even though the
            // argument here is null.
            field.addTextListener(null, false);
            fail("a second listener must be refused");
        } catch (TooManyListenersException expected) {
        }
    }
}
