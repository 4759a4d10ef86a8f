package com.telnorix.iploc.gui;

import com.telnorix.iploc.ContinentLocation;
import com.telnorix.iploc.CountryLocation;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.StateLocation;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;
import com.telnorix.iploc.gui.tree.BasicNode;
import com.telnorix.iploc.gui.tree.LocationTree;
import com.telnorix.iploc.gui.tree.TreeUtil;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Chooser of a world location: a country from the continent/country tree, then one of its cities
 * (US cities grouped by state) or, where the caller only needs coordinates or an airport code,
 * one of its airports. It may also make the choice the default location. One instance can be
 * shown many times.
 */
public class LocationWizard extends JPanel {
    /**
     * country is the country whose places are shown; location is the place last picked in
     * placeTree; result is set only when OK is accepted.
     */
    private LocationTree countryTree, placeTree;
    private JRadioButton citiesRB, airportsRB;
    private JCheckBox defaultCB;
    private boolean fullLocation;
    private Location country;
    private Location location;
    private boolean changedDefault;
    private Location result;

    /**
     * @param defaultLocation preselected place (its country is opened), may be null
     * @param fullLocation the caller needs a complete city with time zone and coordinates; when
     *            false, airports are offered too
     * @param offerDefault offer to make the choice the default location
     */
    public LocationWizard(Location defaultLocation, boolean fullLocation,
            boolean offerDefault) throws IOException, ClassNotFoundException {
        this.fullLocation = fullLocation;
        setLayout(new BorderLayout());

        countryTree = new LocationTree(null);
        // The root holds an empty Location and groups the continents and countries added below.
        BasicNode root = new BasicNode(countryTree, new Location());
        TreeUtil.addCountries(countryTree, root);
        countryTree.load(root);
        countryTree.addLocationListener(new LocationListener() {
            public void locationChanged(LocationEvent ev) {
                // Only countries open a list of places; the same country is not reloaded.
                if (ev.location instanceof CountryLocation
                        && !ev.location.equals(country)) {
                    country = ev.location;
                    loadPlaces();
                }
            }
        });
        JScrollPane countrySP = new JScrollPane(countryTree);
        countrySP.setPreferredSize(new Dimension(180, 300));
        add(countrySP, BorderLayout.WEST);

        // The place tree starts with the caller's location as its default.
        placeTree = new LocationTree(defaultLocation);
        placeTree.addLocationListener(new LocationListener() {
            public void locationChanged(LocationEvent ev) {
                location = ev.location;
            }
        });
        // An empty root, so no places are shown until a country is chosen.
        placeTree.load(new BasicNode(placeTree, new Location()));
        JScrollPane placeSP = new JScrollPane(placeTree);
        placeSP.setPreferredSize(new Dimension(240, 300));
        add(placeSP, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new FlowLayout());
        // Only without fullLocation are there radio buttons; elsewhere airportsRB stays null,
        // which loadPlaces checks.
        if (!fullLocation) {
            ButtonGroup group = new ButtonGroup();
            citiesRB = new JRadioButton(ConfigManager.getInstance().getString(
                    "glopex.gui.searchcity"));
            airportsRB = new JRadioButton(ConfigManager.getInstance().getString(
                    "glopex.gui.searchAirport"));
            group.add(citiesRB);
            group.add(airportsRB);
            // A preset with an airport code opens on the airport list.
            if (defaultLocation != null && defaultLocation.hasAirportCode()) {
                airportsRB.setSelected(true);
            } else {
                citiesRB.setSelected(true);
            }
            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    loadPlaces();
                }
            };
            citiesRB.addActionListener(al);
            airportsRB.addActionListener(al);
            bottom.add(citiesRB);
            bottom.add(airportsRB);
        }
        if (offerDefault) {
            defaultCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "glopex.gui.setdefaultloc"));
            bottom.add(defaultCB);
        }
        add(bottom, BorderLayout.SOUTH);

        // country is set before select, so the tree listener sees the same country and skips
        // loading; loadPlaces is therefore called here directly.
        if (defaultLocation != null && defaultLocation.hasCountryCode()) {
            country = new CountryLocation(defaultLocation.getCountryCode());
            countryTree.select(country);
            // The selection path is null when the country code is not in the tree.
            if (countryTree.getSelectionPath() != null) {
                countryTree.scrollPathToVisible(countryTree.getSelectionPath());
            }
            loadPlaces();
        }
    }

    /**
     * Fills the place tree with the cities or airports of the chosen country and selects the
     * default location when it is among them.
     */
    private void loadPlaces() {
        // Nothing to load until a country with a code has been chosen.
        if (country == null || !country.hasCountryCode()) {
            return;
        }
        try {
            String cc = country.getCountryCode();
            placeTree.setDefaultNode(null);
            BasicNode root = new BasicNode(placeTree, new Location());
            if (airportsRB != null && airportsRB.isSelected()) {
                TreeUtil.addWorldAirports(placeTree, root, cc);
            } else if (cc.equalsIgnoreCase("US")) {
                TreeUtil.addUSCities(placeTree, root, false, true);
            } else {
                TreeUtil.addWorldCities(placeTree, root, cc, false, false, false, true);
            }
            // Cleared before the tree is loaded, so a place from the previous country or list
            // cannot be returned. Selecting the default node below can set it again.
            location = null;
            placeTree.load(root);
            placeTree.selectDefaultNode();
        } catch (Exception ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "LocationWizard failed to load places", ex);
        }
    }

    /**
     * A place, not a continent, country or state group. A complete location (city, country, time
     * zone and coordinates) is needed when the caller asked for one or the choice is required.
     */
    boolean acceptable(Location l, boolean required) {
        if (l == null || l instanceof ContinentLocation
                || l instanceof CountryLocation || l instanceof StateLocation) {
            return false;
        }
        // Without fullLocation and required, any place is accepted, even one for which isNull() is
        // true. Otherwise isNull() must be false.
        return !(fullLocation || required) || !l.isNull();
    }

    /**
     * Shows the chooser until a usable place is picked or, unless required, it is cancelled.
     * 
     * @param title dialog title; null means "select location"
     * @param required no cancel: the user must pick a complete location
     * @return the chosen location, or null on cancel
     */
    public Location showDialog(final String title, final boolean required) {
        // Reset on each call, so result and changedDefaultLocation reflect this showing only.
        changedDefault = false;
        result = null;
        if (SwingUtilities.isEventDispatchThread()) {
            _showDialog(title, required);
        } else {
            try {
                // Blocks until the dialog is closed. If the call fails, the method returns null.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        _showDialog(title, required);
                    }
                });
            } catch (Exception ex) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "LocationWizard failed", ex);
            }
        }
        return result;
    }

    private void _showDialog(String title, boolean required) {
        if (title == null) {
            title = ConfigManager.getInstance().getString("glopex.gui.selectloc");
        }
        // options[0] is always OK. When required, it is the only button.
        Object[] options = required ? new Object[] { ConfigManager
                .getInstance().getString("glopex.gui.ok") } : new Object[] {
                ConfigManager.getInstance().getString("glopex.gui.ok"),
                ConfigManager.getInstance().getString("glopex.gui.cancel") };
        for (;;) {
            // A new pane each round, because a pane keeps the value of its last close.
            JOptionPane pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION, null, options);
            JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(), title);
            dialog.setModal(true);
            dialog.pack();
            dialog.show();
            // Identity check against the option object. Closing the window gives another value and
            // counts as not OK.
            boolean ok = pane.getValue() == options[0];
            // When required, Cancel and closing the window only show the warning and reopen the
            // dialog.
            if (!ok && !required) {
                return;
            }
            if (ok && acceptable(location, required)) {
                result = location;
                break;
            }
            // The panel keeps its trees and selection between rounds.
            JOptionPane.showMessageDialog(GlopexMain.getInstance().getFrame(),
                    ConfigManager.getInstance().getString("glopex.gui.selectplace"),
                    title, JOptionPane.WARNING_MESSAGE);
        }
        // result is non-null here, because the loop ends only after setting it. A location for
        // which isNull() is true is never stored as the default.
        if (defaultCB != null && defaultCB.isSelected() && !result.isNull()) {
            try {
                GlopexMain.getInstance().getFavoriteLocations().setDefaultLocation(result);
                changedDefault = true;
            } catch (Exception ex) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "LocationWizard failed to set the default location", ex);
            }
        }
    }

    /**
     * True when the last showDialog made the chosen location the default one.
     */
    public boolean changedDefaultLocation() {
        return changedDefault;
    }
}
