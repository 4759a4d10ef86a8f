/*
 * Shows a modal dialog that asks for the application password, optionally a second time to confirm
 * it, and keeps the accepted value for the caller to read after the dialog hides. The constructor
 * wraps a prompt label and a grid of password fields in a JOptionPane, makes it the content pane
 * and disables the window close button. A property listener on the option pane handles OK and
 * Cancel. OK stores the trimmed entry only when it is non-empty and, in verify mode, matches the
 * second entry; Cancel stores null. Callers show the dialog and then call getPassword.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericDialog;
import com.telnorix.gui.RePasswordField;
import com.telnorix.iploc.ApplicationI;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * AppPassword implements dialog that is a modal dialog so it blocks user input
 * to other top-level windows when shown. It asks for the application password,
 * optionally asking for it a second time to verify it.
 */
@SuppressWarnings("serial")
public class AppPasswordDialog extends GenericDialog {
    /**
     * Stays null until OK is accepted, and is set back to null by Cancel.
     */
    private String password;
    /**
     * The second field exists only when verify is true, and the listener reads it only in that
     * case.
     */
    private RePasswordField passwordF1, passwordF2;

    /**
     * Constructor for this class.
     */
    public AppPasswordDialog() {
        // Defaults to a single entry with no confirmation field.
        this(false);
    }

    /**
     * Constructor for this class.
     */
    public AppPasswordDialog(boolean verify) {
        // The final true makes the dialog modal, and the title is formatted from the application
        // name and version.
        super(GlopexMain.getInstance().getFrame(), ConfigManager
                .getInstance().messageFormatWithKey(
                        "glopex.gui.password_dialog",
                        new Object[] {
                            ApplicationI.APP_NAME, ApplicationI.APP_VERSION }), true);

        JLabel label = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.apppassword_prompt"), new ImageIcon(getClass()
                .getResource("/resources/images/Lock.gif")), JLabel.CENTER);
        JPanel panel = new JPanel();
        // Three rows of two cells hold label and field pairs filled left to right; without verify
        // only the first row is used.
        panel.setLayout(new GridLayout(3, 2));
        panel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.password")));
        passwordF1 = new RePasswordField(this, "", 10);
        panel.add(passwordF1);

        setFocusComponent(passwordF1);
        if (verify) {
            panel.add(new JLabel(ConfigManager.getInstance().getString(
                    "glopex.gui.verifyPassword")));
            passwordF2 = new RePasswordField(this, "", 10);
            panel.add(passwordF2);
        }

        panel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("glopex.gui.appPassword")));
        // Order of values in this array determines order of display.
        Object[] os = {
                label,
                panel };

        final Object[] options = {
                ConfigManager.getInstance().getString("glopex.gui.ok"),
                ConfigManager.getInstance().getString("glopex.gui.cancel") };

        // The two custom strings replace the yes and no buttons, and options[0] (OK) is the
        // initial selection.
        final JOptionPane optionPane = new JOptionPane(os,
                JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                options, options[0]);

        // Make this dialog display it.
        setContentPane(optionPane);

        // The window close button is ignored.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Together with DO_NOTHING_ON_CLOSE, this empty handler leaves the OK and Cancel buttons
        // as the only way to close the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
            }
        });

        // Register an event handler that reacts to option pane state changes.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String propertyName = e.getPropertyName();

                // Reacts only while visible and only to value changes from this pane, so unrelated
                // property events are ignored.
                if (isVisible()
                        && (e.getSource() == optionPane)
                        && (propertyName.equals(JOptionPane.VALUE_PROPERTY) || propertyName
                                .equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    Object value = optionPane.getValue();

                    // Resetting the value below fires another event, and this check ends that
                    // second pass early.
                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        // ignore reset
                        return;
                    }

                    // Reset the JOptionPane's value.
                    // If you don't do this, then if the user
                    // presses the same button next time, no
                    // property change event will be fired.
                    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

                    // Any value other than the OK string, including Cancel, falls through to the
                    // cancel branch.
                    if (value.equals(options[0])) {
                        // Trimming makes a whitespace-only entry count as empty, and "  ab " is
                        // stored as "ab".
                        String s = passwordF1.getInput().trim();
                        if (s.length() > 0) {
                            if (verify) {
                                String s2 = passwordF2.getInput().trim();
                                // Both entries are trimmed before comparing, so " ab" and "ab "
                                // count as a match.
                                if (s2.length() > 0 && s.equals(s2)) {
                                    password = s;
                                    setVisible(false);
                                } else {
                                    JOptionPane
                                            .showMessageDialog(
                                                    AppPasswordDialog.this,
                                                    ConfigManager
                                                            .getInstance()
                                                            .getString(
                                                                    "glopex.gui.passwordVerificationFailed"),
                                                    ConfigManager
                                                            .getInstance()
                                                            .getString(
                                                                    "glopex.gui.try_again"),
                                                    JOptionPane.ERROR_MESSAGE);
                                    // The dialog stays open with focus on the confirmation field
                                    // so the user can retype it.
                                    passwordF2.requestFocus();
                                }
                            } else {
                                password = s;
                                setVisible(false);
                            }
                        } else {
                            // An empty first field keeps the dialog open and returns focus to that
                            // field before the error message appears.
                            passwordF1.requestFocus();
                            // text was invalid
                            JOptionPane.showMessageDialog(
                                    AppPasswordDialog.this, ConfigManager
                                            .getInstance().getString(
                                                    "glopex.gui.invalid_password"),
                                    ConfigManager.getInstance().getString(
                                            "glopex.gui.try_again"),
                                    JOptionPane.ERROR_MESSAGE);

                        }
                    } else { // user closed dialog or clicked cancel
                        // Clears any earlier value so that a cancelled dialog always reports null.
                        password = null;
                        setVisible(false);
                    }
                }
            }
        });
    }

    /**
     * This method returns the password typed in.
     * 
     * @return String containing password.
     */
    public String getPassword() {
        // Returns null if the dialog was cancelled or no entry has been accepted yet.
        return password;
    }
}
