/*
 * Provides a form for viewing and editing license registration details. The form starts with the
 * current user and license key held by LicenseManager. Each text field has a listener that copies
 * its trimmed text into a matching String field. A load button fills the fields from a chosen
 * license XML file. On a development host, extra controls save the fields as a license file and
 * compute a new key from organization, name, email, host, a month count and a business flag.
 * showDialog runs the form in a modal OK/Cancel dialog that refuses OK while the email is not
 * legal, then passes the field texts to LicenseManager through update.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.AddressesField;
import com.telnorix.gui.EFileChooser;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.ReTextArea;
import com.telnorix.gui.ReTextField;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.license.LicenseKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.accessibility.AccessibleRelation;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Registration extends javax.swing.JPanel {

    /**
     * The input components are created in the constructor. The action listeners and update read
     * their current text directly instead of the String copies below.
     */
    private ReTextField nameF;

    private AddressesField emailF;

    private ReTextArea streetF;

    private ReTextField phoneF;

    private ReTextField cityF;

    private ReTextField stateF;

    private ReTextField zipF;

    private ReTextField countryF;

    private ReTextField urlF;

    private ReTextField hostF;

    private ReTextField organizationF;

    private ReTextField registrationF;

    /**
     * Field initialisers run before the constructor body, so every component below starts with
     * these LicenseManager values. The text listeners then overwrite them with trimmed edits.
     */
    private String name = LicenseManager.getInstance().getUser().getName();

    private String email = LicenseManager.getInstance().getUser().getEmail();

    private String organization = LicenseManager.getInstance().getUser()
            .getCompany();

    private String street = LicenseManager.getInstance().getUser()
            .getStreetAddress();

    private String phone = LicenseManager.getInstance().getUser().getDayPhone();

    private String city = LicenseManager.getInstance().getUser().getCity();

    private String state = LicenseManager.getInstance().getUser().getState();

    private String zip = LicenseManager.getInstance().getUser().getZipcode();

    private String country = LicenseManager.getInstance().getUser().getCountry();

    /**
     * No input component is created for url in the constructor. update therefore passes this value
     * as it was first read from LicenseManager.
     */
    private String url = LicenseManager.getInstance().getUser().getUrl();

    private String host = LicenseManager.getInstance().getUser().getHost();

    /**
     * Taken from the current license, not the user record, and used as the initial text of the
     * registration key field.
     */
    private String registration = LicenseManager.getInstance().getLicense()
            .getLicenseKey();

    /**
     * Builds three regions: a north row of buttons, a south description label, and a centre
     * GridBagLayout grid. The grid pairs labels and fields in four columns: label, field, label,
     * field.
     */
    public Registration() {
        this.setLayout(new BorderLayout());

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton loadPB = new JButton(ConfigManager.getInstance().getString(
                "glopex.gui.loadLicense"));
        // Lets the user pick a license XML file and copy the values it contains into the form. The
        // file is not applied to LicenseManager here; that only happens through update when OK is
        // pressed.
        loadPB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    ExtFileFilter extFileFilter = new ExtFileFilter();
                    extFileFilter.addExtension("xml");
                    fileChooser.setFileFilter(extFileFilter);
                    fileChooser.showDialog(null, "Load License");
                    File file = fileChooser.getSelectedFile();
                    // Cancelling the chooser leaves the selection null, so nothing changes. Only
                    // an existing, readable file is parsed.
                    if (file != null && file.exists() && file.canRead()) {
                        // Any exception from parsing the file, or from setting the fields, is
                        // reported as an error event, and the form keeps the values it had already
                        // been given.
                        LicenseKey key = new LicenseKey(LicenseManager
                                .getInstance(), file);
                        // A null value from the key keeps the existing text. For example, a file
                        // with no phone entry leaves the phone field as the user typed it.
                        if (nameF != null && key.getName() != null) {
                            nameF.setText(key.getName());
                        }
                        if (emailF != null && key.getEmail() != null) {
                            emailF.setText(key.getEmail());
                        }
                        if (organizationF != null
                                && key.getOrganization() != null) {
                            organizationF.setText(key.getOrganization());
                        }
                        if (streetF != null && key.getStreet() != null) {
                            streetF.setText(key.getStreet());
                        }
                        if (phoneF != null && key.getPhone() != null) {
                            phoneF.setText(key.getPhone());
                        }
                        if (cityF != null && key.getCity() != null) {
                            cityF.setText(key.getCity());
                        }
                        if (stateF != null && key.getState() != null) {
                            stateF.setText(key.getState());
                        }
                        if (zipF != null && key.getZip() != null) {
                            zipF.setText(key.getZip());
                        }
                        if (countryF != null && key.getCountry() != null) {
                            countryF.setText(key.getCountry());
                        }
                        if (hostF != null && key.getHost() != null) {
                            hostF.setText(key.getHost());
                        }
                        if (registrationF != null && key.getLicKey() != null) {
                            registrationF.setText(key.getLicKey());
                        }
                    }
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to load license file", ex);
                }
            }
        });
        northPanel.add(loadPB);
        // Only a development host gets the save, month count, business flag and compute controls.
        // Elsewhere the north row holds just the load button.
        if (ConfigManager.getInstance().isDevHost()) {
            JButton saveFB = new JButton(ConfigManager.getInstance().getString(
                    "glopex.gui.saveLicense"));
            saveFB.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        // Builds the license file from the current text of the fields, not from
                        // the String copies, under the fixed product name "Glopex". The url value
                        // is not included.
                        EFileChooser fileChooser = new EFileChooser(
                                "glopex.shortcuts", GlopexMain
                                        .getInstance());
                        fileChooser
                                .setFileSelectionMode(JFileChooser.FILES_ONLY);
                        ExtFileFilter extFileFilter = new ExtFileFilter();
                        extFileFilter.addExtension("xml");
                        fileChooser.setFileFilter(extFileFilter);
                        fileChooser.showSaveDialog(GlopexMain.getInstance()
                                .getFrame());
                        File file = fileChooser.getSelectedFile();
                        // Cancelling the save dialog writes nothing.
                        if (file == null) {
                            return;
                        }
                        new LicenseKey(LicenseManager.getInstance(), "Glopex",
                                organizationF.getText(), nameF.getText(),
                                emailF.getText(), streetF.getText(), phoneF
                                        .getText(), stateF.getText(), zipF
                                        .getText(), cityF.getText(), countryF
                                        .getText(), hostF.getText(),
                                registrationF.getText()).save(file);
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to save license file", ex);
                    }
                }
            });
            northPanel.add(saveFB);

            northPanel.add(new JLabel("Months: "));
            final JComboBox monthsCB = new JComboBox();
            // The items are the values 1 to 60 in order, so the selected index plus one equals the
            // chosen month count.
            for (int i = 1; i <= 60; i++) {
                monthsCB.addItem(new Integer(i));
            }
            northPanel.add(monthsCB);

            final JCheckBox typeCheckBox = new JCheckBox("Business");
            northPanel.add(typeCheckBox);

            JButton computeRegistrationPB = new JButton(ConfigManager
                    .getInstance().getString("glopex.gui.computeLicense"));
            computeRegistrationPB
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            try {
                                // Worked example: with 12 selected the index is 11, so numMonths
                                // is 12. The key then expires 12 × 2643840000 = 31,726,080,000 ms
                                // (about 367 days) after now.
                                int numMonths = monthsCB.getSelectedIndex() + 1;
                                long expiry = System.currentTimeMillis() +
                                // about 30.6 days per month, in msec
                                        (2643840000L * numMonths);
                                // The type stays 0 unless the business box is ticked, in which
                                // case 101 is passed to export.
                                int type = 0;
                                if (typeCheckBox.isSelected()) {
                                    type = 101;
                                }

                                String licenseKey = LicenseManager
                                        .getInstance().export(
                                                organizationF.getText(),
                                                nameF.getText(),
                                                emailF.getText(),
                                                hostF.getText(), expiry, type);

                                // The exported string goes through the LicenseKey constructor
                                // before it is shown. If that constructor throws, the registration
                                // field and its tooltip keep their old values and an error event
                                // is fired instead.
                                new LicenseKey(LicenseManager.getInstance(),
                                        licenseKey);
                                registrationF.setText(licenseKey);
                                // The tooltip shows the expiry as Date.toString renders it, in the
                                // local default time zone.
                                registrationF
                                        .setToolTipText("Expires on "
                                                + new java.util.Date(expiry));
                            } catch (Exception ex) {
                                DispatcherSupport.getInstance().fireErrorEvent(
                                        "Failed to compute license key", ex);
                            }
                        }
                    });
            northPanel.add(computeRegistrationPB);
        }
        this.add(northPanel, BorderLayout.NORTH);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        southPanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.setupRegistrationDesc")));
        this.add(southPanel, BorderLayout.SOUTH);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // A 1-pixel inset on every side keeps neighbouring labels and fields from touching. The
        // same constraints object is reused for every cell, so each later setting carries over
        // until it is changed.
        constraints.insets = new Insets(1, 1, 1, 1);

        // Organization
        constraints.gridx = 0;
        // Row 0 holds organization in columns 0–1 and the registration key in columns 2–3.
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        JLabel organizationL = new JLabel(ConfigManager.getInstance()
                .getString("glopex.gui.organization"));
        centerPanel.add(organizationL, constraints);
        organizationF = new ReTextField(centerPanel, organization, 20);
        try {
            // Each field has a listener like this one. Only setText does any work: it copies the
            // trimmed text into the matching String field.
            organizationF
                    .addTextListener(
                            new com.telnorix.gui.ReTextField.TextListener() {
                                public void becameNonEmpty() {
                                }

                                public void becameEmpty() {
                                }

                                public void setText(String text) {
                                    organization = text.trim();
                                }
                            }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        organizationL.setLabelFor(organizationF);
        constraints.gridx++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        centerPanel.add(organizationF, constraints);

        JLabel registrationL = new JLabel(ConfigManager.getInstance()
                .getString("glopex.gui.registrationKey")
                + ":");
        // Moves to column 2 for the registration key's label. The field that follows goes in
        // column 3.
        constraints.gridx++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        centerPanel.add(registrationL, constraints);
        registrationF = new ReTextField(this, registration, 20);
        try {
            registrationF
                    .addTextListener(
                            new com.telnorix.gui.ReTextField.TextListener() {
                                public void becameNonEmpty() {
                                }

                                public void becameEmpty() {
                                }

                                public void setText(String text) {
                                    registration = text.trim();
                                }
                            }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(registrationF, constraints);

        // Name
        constraints.gridx = 0;
        // Row 1 holds name in columns 0–1 and email in columns 2–3.
        constraints.gridy++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        JLabel nameL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.name")
                + " "
                + ConfigManager.getInstance()
                        .getString("glopex.gui.firstmiddlelast") + ":");
        // Name and email labels are drawn in red. Only the email field is marked mandatory, and
        // only its legality is checked when OK is pressed.
        nameL.setForeground(Color.red);
        centerPanel.add(nameL, constraints);
        nameF = new ReTextField(this, name, 20);
        try {
            nameF.addTextListener(
                    new com.telnorix.gui.ReTextField.TextListener() {
                        public void becameNonEmpty() {
                        }

                        public void becameEmpty() {
                        }

                        public void setText(String text) {
                            name = text.trim();
                        }
                    }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(nameF, constraints);

        // Email
        JLabel emailL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.email")
                + ":");
        emailL.setForeground(Color.red);
        constraints.gridx++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        centerPanel.add(emailL, constraints);
        emailF = new AddressesField(this, email, 1, 20);
        emailF.setMandatory(true);
        try {
            emailF
                    .addTextListener(
                            new com.telnorix.gui.ReTextArea.TextListener() {
                                public void becameNonEmpty() {
                                }

                                public void becameEmpty() {
                                }

                                public void setText(String text) {
                                    // Only text that the field currently accepts as legal is
                                    // copied. The email String therefore keeps the last legal
                                    // value, not whatever is being typed.
                                    if (emailF.isLegal()) {
                                        email = text.trim();
                                    }
                                }
                            }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(emailF, constraints);

        JLabel streetL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.street"));
        // Street
        constraints.gridx = 0;
        // Row 2 begins the street area. Its field is a two-line text area wrapped in a scroll
        // pane.
        constraints.gridy++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        centerPanel.add(streetL, constraints);
        streetF = new ReTextArea(centerPanel, street, 2, 20);
        try {
            streetF
                    .addTextListener(
                            new com.telnorix.gui.ReTextArea.TextListener() {
                                public void becameNonEmpty() {
                                }

                                public void becameEmpty() {
                                }

                                public void setText(String text) {
                                    street = text.trim();
                                }
                            }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        constraints.gridx++;
        // The street pane spans three rows, covering column 1 of rows 2 to 4. The height is reset
        // to 1 right after, so every later component takes a single row.
        constraints.gridheight = 3;
        constraints.anchor = GridBagConstraints.NORTH;
        centerPanel.add(new JScrollPane(streetF), constraints);
        constraints.gridheight = 1;
        // Phone
        JLabel phoneL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.phone"));
        // The phone label and field share row 2 with the street label, in columns 2–3.
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.EAST;
        centerPanel.add(phoneL, constraints);
        phoneF = new ReTextField(centerPanel, phone, 20);
        try {
            phoneF
                    .addTextListener(
                            new com.telnorix.gui.ReTextField.TextListener() {
                                public void becameNonEmpty() {
                                }

                                public void becameEmpty() {
                                }

                                public void setText(String text) {
                                    phone = text.trim();
                                }
                            }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(phoneF, constraints);

        // City
        constraints.gridx = 2;
        // Row 3 starts at column 2 because the street pane already covers column 1 of this row.
        constraints.gridy++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        JLabel cityL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.city"));
        centerPanel.add(cityL, constraints);
        cityF = new ReTextField(centerPanel, city, 20);
        try {
            cityF.addTextListener(
                    new com.telnorix.gui.ReTextField.TextListener() {
                        public void becameNonEmpty() {
                        }

                        public void becameEmpty() {
                        }

                        public void setText(String text) {
                            city = text.trim();
                        }
                    }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        cityL.setLabelFor(cityF);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(cityF, constraints);

        // State
        constraints.gridx = 0;
        // Row 4 is back at column 0, with the ZIP label and field in columns 2–3.
        constraints.gridy++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        JLabel stateL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.state"));
        centerPanel.add(stateL, constraints);
        stateF = new ReTextField(centerPanel, state, 20);
        try {
            stateF
                    .addTextListener(
                            new com.telnorix.gui.ReTextField.TextListener() {
                                public void becameNonEmpty() {
                                }

                                public void becameEmpty() {
                                }

                                public void setText(String text) {
                                    state = text.trim();
                                }
                            }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        stateL.setLabelFor(stateF);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(stateF, constraints);

        // ZIP
        JLabel zipL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.zip"));
        constraints.gridx++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        centerPanel.add(zipL, constraints);
        zipF = new ReTextField(centerPanel, zip, 20);
        zipL.setLabelFor(zipF);
        try {
            zipF.addTextListener(
                    new com.telnorix.gui.ReTextField.TextListener() {
                        public void becameNonEmpty() {
                        }

                        public void becameEmpty() {
                        }

                        public void setText(String text) {
                            zip = text.trim();
                        }
                    }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        constraints.gridx++;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(zipF, constraints);

        // Country
        constraints.gridx = 0;
        // Row 5 holds country in columns 0–1 and host in columns 2–3.
        constraints.gridy++;
        constraints.fill = GridBagConstraints.EAST;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        JLabel countryL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.country"));
        centerPanel.add(countryL, constraints);
        countryF = new ReTextField(centerPanel, country, 20);
        try {
            countryF
                    .addTextListener(
                            new com.telnorix.gui.ReTextField.TextListener() {
                                public void becameNonEmpty() {
                                }

                                public void becameEmpty() {
                                }

                                public void setText(String text) {
                                    country = text.trim();
                                }
                            }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        countryL.setLabelFor(countryF);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(countryF, constraints);
        // Host
        JLabel hostL = new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.host"));
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.EAST;
        centerPanel.add(hostL, constraints);
        hostF = new ReTextField(centerPanel, host, 20);
        try {
            hostF.addTextListener(
                    new com.telnorix.gui.ReTextField.TextListener() {
                        public void becameNonEmpty() {
                        }

                        public void becameEmpty() {
                        }

                        public void setText(String text) {
                            host = text.trim();
                        }
                    }, false);
        } catch (java.util.TooManyListenersException e) {
        }
        hostL.setLabelFor(hostF);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        centerPanel.add(hostF, constraints);

        // Only now is the grid added to the panel. Every component was placed in it first.
        this.add(centerPanel, BorderLayout.CENTER);

        // Tells assistive technologies that the grid panel is controlled by the listed fields. The
        // fields below get the reverse relation, naming the panel as what they control.
        javax.accessibility.AccessibleRelation addrLabelRelation = new AccessibleRelation(
                AccessibleRelation.CONTROLLED_BY_PROPERTY, new Object[] { nameF, emailF,
                        streetF, phoneF, cityF, stateF, zipF, countryF, urlF,
                        hostF, organizationF, registrationF });
        centerPanel.getAccessibleContext().getAccessibleRelationSet().add(
                addrLabelRelation);

        AccessibleRelation nameFRelation = new AccessibleRelation(
                AccessibleRelation.CONTROLLER_FOR_PROPERTY, centerPanel);
        nameF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        emailF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        registrationF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        streetF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        phoneF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        cityF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        stateF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        zipF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        countryF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
        hostF.getAccessibleContext().getAccessibleRelationSet().add(
                nameFRelation);
    }

    /**
     * Runs the form in a modal OK/Cancel dialog. It returns only after the dialog has been closed
     * for good. Pressing OK with a legal email calls update; any other outcome leaves
     * LicenseManager unchanged.
     */
    public void showDialog() {
        Object[] options = new Object[] {
                ConfigManager.getInstance().getString("glopex.gui.ok"), // 0
                ConfigManager.getInstance().getString("glopex.gui.cancel") // 1
        };

        final JOptionPane pane = new JOptionPane(this,
                JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                options, options[0]);

        final JDialog dialog = pane.createDialog(null, ConfigManager
                .getInstance().getString("glopex.gui.registration"));
        // With this close operation the window does not hide itself when the user asks to close
        // it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });

        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();
                // Reacts only while the dialog is on screen and only to this pane's own events, so
                // events fired during setup or after hiding are ignored.
                if (dialog.isVisible() && (e.getSource() == pane)) {
                    Object value = pane.getValue();
                    System.out.println(getClass().getName()
                            + ".propertyChange(" + ") prop " + prop
                            + ", value " + value + ": e " + e);
                    // The reset below fires another change carrying UNINITIALIZED_VALUE. Returning
                    // here stops that reset from being treated as a button press.
                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        // ignore reset
                        return;
                    }
                    // Reset the JOptionPane's value.
                    // If you don't do this, then if a user
                    // Chooses the same value again, JOptionPane
                    // Will not fire a property change, and
                    // We won't be able to intercept a re-choice
                    // (say, after the user made an illegal choice).
                    pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    // OK with an illegal email shows the error and keeps the dialog open. Any
                    // other value, such as Cancel, hides it.
                    if (value.equals(options[0])) {
                        System.out.println(getClass().getName()
                                + ".propertyChange() --- matched OK");
                        if (emailF.isLegal()) {
                            dialog.setVisible(false);
                        } else {
                            emailF.showErrorMessage();
                        }
                    } else {
                        dialog.setVisible(false);
                    }
                }
            }
        });

        dialog.pack();
        // Made modal just before showing, so show blocks until the dialog is hidden.
        dialog.setModal(true);
        dialog.show();
        // The pane hides the dialog on any button before the listener above runs: check here
        while (options[0].equals(pane.getValue()) && !emailF.isLegal()) {
            emailF.showErrorMessage();
            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            dialog.show();
        }

        String value = (String) pane.getValue();
        // Only a final OK commits. Cancel or any other value skips update entirely.
        if (value != null && value.equals(options[0])) {
            update();
        }
    }

    /**
     * Passes the current text of each field, plus the url String that has no field, in the order
     * LicenseManager.update takes them: key, organization, name, email, url, phone, street, city,
     * state, ZIP, country, host.
     */
    void update() {
        LicenseManager.getInstance().update(registrationF.getText(),
                organizationF.getText(), nameF.getText(), emailF.getText(),
                url, phoneF.getText(), streetF.getText(), cityF.getText(),
                stateF.getText(), zipF.getText(), countryF.getText(),
                hostF.getText());
    }
}
