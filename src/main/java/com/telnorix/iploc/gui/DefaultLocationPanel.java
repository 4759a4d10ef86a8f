/*
 * Shows the default location's fields read-only and lets the user pick another favourite location
 * to make the default. Choosing a row in the list fills the fields from that location; the select
 * button runs a LocationWizard and then refreshes or extends the list. The new default is saved
 * only when the dialog closes with its change button.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.util.TimeZone;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class DefaultLocationPanel is widget for changing default location
 * 
 */
public class DefaultLocationPanel extends JPanel {
    /**
     * Read from ConfigManager when the class loads, so configuration must be ready before this
     * class is first used.
     */
    protected static String title = ConfigManager.getInstance()
            .getString("glopex.gui.defaultlocDesc");
    protected LocationList locsL;
    protected JButton changeB;
    protected JDialog dialog;
    protected JTextField cityF, stateF, timeZoneF, countryF, latitudeF,
            longitudeF;

    public DefaultLocationPanel() throws IOException, ClassNotFoundException {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.defaultloc")));
        JPanel top = new JPanel();
        // Three rows of four cells hold the six label and field pairs, 12 components, filled left
        // to right.
        top.setLayout(new GridLayout(3, 4));

        top.add(new JLabel(ConfigManager.getInstance()
                .getString("glopex.gui.city")));
        cityF = new JTextField(20);
        cityF.setEditable(false);
        top.add(cityF);

        top.add(new JLabel(ConfigManager.getInstance()
                .getString("glopex.gui.state")));
        stateF = new JTextField(20);
        stateF.setEditable(false);
        top.add(stateF);

        top.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.country")));
        countryF = new JTextField(20);
        countryF.setEditable(false);
        top.add(countryF);

        top.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.timeZone")));
        timeZoneF = new JTextField(20);
        timeZoneF.setEditable(false);
        top.add(timeZoneF);

        top.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.latitudedec")));
        latitudeF = new JTextField(20);
        latitudeF.setEditable(false);
        top.add(latitudeF);

        top.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.longitudedec")));
        longitudeF = new JTextField(20);
        longitudeF.setEditable(false);
        top.add(longitudeF);

        add(top);

        JPanel topPP = new JPanel();
        topPP.setLayout(new FlowLayout());
        topPP.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.defaultloc")));
        locsL = new LocationList();
        // Each selected row fills the fields at once, before any change is confirmed.
        locsL.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                int index = locsL.getSelectedIndex();
                if (index != -1)
                    refresh(locsL.model.getLocation(index));
            }
        });
        topPP.add(locsL);

        JButton selectB = new JButton(ConfigManager.getInstance().getString(
                "glopex.gui.selectnewloc"));
        selectB.setIcon(new ImageIcon(
                getClass().getResource("/resources/images/EditBook.gif")));
        topPP.add(selectB);
        selectB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                try {
                    LocationWizard wizard = new LocationWizard(null, true, true);
                    Location l = wizard.showDialog(
                            null, false);
                    if (l != null) {
                    	// When the wizard has already changed the default, the whole list is
                    	// reloaded; otherwise the returned location is just added to it.
                    	if (wizard.changedDefaultLocation()) {
                    		locsL.refresh();
                    	} else {
                    		locsL.add(l);
                    	}
                    }
                } catch (final Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to select new location", ex);
                }
            }
        });
        add(topPP);
        // Starts with the current default location; a null default leaves every field blank.
        refresh(GlopexMain.getInstance().getFavoriteLocations()
                .getDefaultLocation());
    }

    /**
     * Fields are set only for parts the location has, so a part it lacks keeps the text left from
     * an earlier location.
     */
    protected void refresh(Location l) {
        if (l == null) {
            return;
        }

        if (l.hasCity()) {
            cityF.setText(l.getCity());
        }
        if (l.hasStateName()) {
            stateF.setText(l.getStateName());
        }
        if (l.hasCountry()) {
            countryF.setText(l.getCountry());
        }
        // Without a time zone the field shows the ICU default zone's ID instead of staying as it
        // was.
        if (l.hasTimeZone()) {
            timeZoneF.setText(String.valueOf(l.getTimeZone()));
        } else {
            timeZoneF.setText(TimeZone.getDefault().getID());
        }
        if (l.hasLatitude()) {
            latitudeF.setText(String.valueOf(l.getLatitude()));
        }
        if (l.hasLongitude()) {
            longitudeF.setText(String.valueOf(l.getLongitude()));
        }
    }

    /**
     * This method displays location widget in the modal window
     */
    public void showDialog() {
        Object[] options = {
                ConfigManager.getInstance().getString("glopex.gui.change"),
                ConfigManager.getInstance().getString("glopex.gui.cancel") };

        JOptionPane pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, null, options);
        // The dialog title is the static title read when the class loaded.
        dialog = pane.createDialog(GlopexMain.getInstance().getFrame(), title);

        dialog.setModal(true);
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
            } catch (final Exception ex) {
            }
        }
        Object selectedValue = pane.getValue();
        // Only the change button, matched by identity with its label object, continues; cancel or
        // closing returns with nothing saved.
        if (selectedValue == null || selectedValue != options[0]) {
            return;
        }
        try {
            Location l = locsL.getSelectedLocation();
            // No selection means no change to the default; a failed save is reported rather than
            // thrown.
            if (l != null) {
                GlopexMain.getInstance().getFavoriteLocations()
                        .setDefaultLocation(l);
            }
        } catch (Exception ex) {
            DispatcherSupport.getInstance()
                    .fireErrorEvent("Failed to change", ex);
        }
    }
}
