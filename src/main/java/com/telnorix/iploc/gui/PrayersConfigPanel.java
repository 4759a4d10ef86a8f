/*
 * Builds a form for choosing the prayer-time convention, the Asr juristic mode and whether the
 * adhan is played, and saves these choices to ConfigManager when the user confirms. The
 * constructor fills the controls from the current configuration. The combo listener keeps the two
 * read-only twilight-angle fields in step with the selected convention. showDialog wraps the panel
 * in a modal OK/Cancel dialog and, only on OK, writes the settings back and fires a prayers-config
 * event so that listeners recompute.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.PrayerTiming;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PrayersConfigPanel extends JPanel {
    protected JDialog dialog;
    protected JComboBox jurisCB;
    protected JTextField fajrTwilightF;
    protected JTextField ishaTwilightF;
    protected JRadioButton shafiRB;
    protected JRadioButton hanafiRB;
    protected JCheckBox adhanCB;

    public PrayersConfigPanel() {
        super();

        setLayout(new GridBagLayout());

        // One constraints object is reused for every cell. Row 0 holds the convention label, the
        // combo and the Fajr and Isha angle pairs in columns 0 to 5; row 1 holds the Asr label and
        // two radio buttons; row 2 holds the adhan checkbox.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.EAST;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.fijuris")), gbc);

        this.jurisCB = new JComboBox();
        this.jurisCB
                .setToolTipText("<html><body>"
                        + PrayerTiming.getJurisdictionHtml()
                        + "</body></html>");
        // The stored convention index both preselects the combo item and seeds the angle fields;
        // item i of the combo is CONVENTIONS[i], so the indexes line up.
        int idx = ConfigManager.getInstance().getPrayerJurisdictionIndex();

        for (int i = 0; i < PrayerTiming.CONVENTIONS.length; i++) {
            this.jurisCB.addItem(PrayerTiming.CONVENTIONS[i].getOrganization());
            if (i == idx) {
                this.jurisCB.setSelectedIndex(i);
            }
        }
        gbc.gridx++;
        gbc.fill = GridBagConstraints.EAST;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        add(this.jurisCB, gbc);

        gbc.gridx++;
        add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.fajrAngle")), gbc);
        PrayerTiming.Jurisdiction juri = PrayerTiming.CONVENTIONS[idx];
        this.fajrTwilightF = new JTextField(String.valueOf(juri
                .getFajrTwilightAngle()), 10);
        // The angles are shown for reference only; they come from the selected convention and are
        // rewritten by the combo listener.
        this.fajrTwilightF.setEditable(false);

        gbc.gridx++;
        add(this.fajrTwilightF, gbc);

        gbc.gridx++;
        add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.ishaAngle")), gbc);
        this.ishaTwilightF = new JTextField(String.valueOf(juri
                .getIshaTwilightAngle()), 10);
        this.ishaTwilightF.setEditable(false);
        gbc.gridx++;
        add(this.ishaTwilightF, gbc);

        this.jurisCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int idx = jurisCB.getSelectedIndex();

                // A negative index means nothing is selected, so both fields are blanked instead
                // of indexing CONVENTIONS.
                if (idx < 0) {
                    fajrTwilightF.setText("");
                    ishaTwilightF.setText("");
                    return;
                }
                fajrTwilightF.setText(String
                        .valueOf(PrayerTiming.CONVENTIONS[idx]
                                .getFajrTwilightAngle()));
                ishaTwilightF.setText(String
                        .valueOf(PrayerTiming.CONVENTIONS[idx]
                                .getIshaTwilightAngle()));
            }
        });

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.EAST;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.ajuris")),
                gbc);

        // The button group makes the two Asr modes mutually exclusive, and one of them is
        // preselected from isAsrModeShafi.
        ButtonGroup asrG = new ButtonGroup();
        this.shafiRB = new JRadioButton(ConfigManager.getInstance().getString(
                "glopex.gui.shafi"));
        this.shafiRB.setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.shafiDesc"));

        this.hanafiRB = new JRadioButton(ConfigManager.getInstance().getString(
                "glopex.gui.hanafi"));
        this.hanafiRB.setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.hanafiDesc"));
        gbc.gridx++;
        add(this.shafiRB, gbc);

        gbc.gridx++;
        add(this.hanafiRB, gbc);
        asrG.add(this.shafiRB);
        asrG.add(this.hanafiRB);

        if (ConfigManager.getInstance().isAsrModeShafi()) {
            this.shafiRB.setSelected(true);
        } else {
            this.hanafiRB.setSelected(true);
        }

        this.adhanCB = new JCheckBox(ConfigManager.getInstance().getString(
                "glopex.gui.playadhan"));
        this.adhanCB.setSelected(ConfigManager.getInstance().isPlayAdhan());
        // Starting at column 1 and spanning three columns places the checkbox under the controls
        // of the rows above.
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.EAST;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        add(this.adhanCB, gbc);
    }

    public void showDialog() {
        String title = ConfigManager.getInstance().getString(
                "glopex.gui.prayersConfig");
        final Object[] options = {
                ConfigManager.getInstance().getString("glopex.gui.ok"),
                ConfigManager.getInstance().getString("glopex.gui.cancel") };

        // Create the JOptionPane instance to manage the dialog.
        final JOptionPane pane = new JOptionPane(this,
                JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
                null, options);

        // The dialog is modal, so show() blocks until the user picks an option or closes the
        // window, and pane.getValue() read afterwards holds the result.
        this.dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                title);
        dialog.setModal(true);

        // Off the event dispatch thread, invokeAndWait runs pack and show on that thread and
        // waits, so the value check below still comes after the dialog closes; an exception from
        // invokeAndWait is ignored and the value is checked as it stands.
        if (SwingUtilities.isEventDispatchThread()) {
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
            } catch (Exception ignore) {
            }
        }
        Object value = pane.getValue();
        // The pane returns the chosen option object itself, so the identity test against
        // options[0] means OK; Cancel or closing the window leaves the configuration unchanged.
        if (value != null && value == options[0]) {
            int idx = this.jurisCB.getSelectedIndex();

            // With no convention selected, the stored index is kept while the Asr and adhan
            // settings are still written.
            if (idx >= 0) {
                ConfigManager.getInstance().setPrayerJurisdictionIndex(idx);
            }
            if (this.shafiRB.isSelected()) {
                ConfigManager.getInstance().setAsrModeShafi();
            } else {
                ConfigManager.getInstance().setAsrModeHanafi();
            }
            ConfigManager.getInstance().setPlayAdhan(this.adhanCB.isSelected());
            // Fired after all three settings are stored so that listeners such as PrayersPanel
            // refresh against the new values.
            DispatcherSupport.getInstance().firePrayersConfigEvent();
        }
    }
}
