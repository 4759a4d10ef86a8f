package com.telnorix.gui;

import java.awt.Container;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Text area for one e-mail address or a comma-separated list of them.
 */
public class AddressesField extends ReTextArea {
    private static final Pattern ADDRESS = Pattern.compile("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,.]+");

    private boolean mandatory;

    public AddressesField(Container parent, String text, int rows, int columns) {
        super(parent, text, rows, columns);
    }

    /** A mandatory field is not legal when empty. */
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /** True when every comma-separated entry is an address, and something is there if mandatory. */
    public boolean isLegal() {
        String text = getText().trim();
        // A field holding only spaces counts as empty.
        if (text.length() == 0) {
            return !mandatory;
        }
        String[] addresses = text.split(",", -1);
        for (int i = 0; i < addresses.length; i++) {
            if (!ADDRESS.matcher(addresses[i].trim()).matches()) {
                return false;
            }
        }
        return true;
    }

    /** Tells the user that the address is missing or not valid. */
    public void showErrorMessage() {
        String text = getText().trim();
        // The message quotes the whole list, not the first bad entry.
        String message = text.length() == 0 ? "Please enter an e-mail address."
                : "\"" + text + "\" is not a valid e-mail address.";
        JOptionPane.showMessageDialog(owner, message, "E-mail address", JOptionPane.ERROR_MESSAGE);
    }
}
