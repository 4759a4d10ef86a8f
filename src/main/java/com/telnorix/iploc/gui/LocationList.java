package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * List of the user's favourite locations that the location panels select from, built like
 * CountryInfoPanel.CountryList. It starts on the default location.
 */
public class LocationList extends JList {

    /**
     * The favourites in their stored order; shows getNameForJList and reloads on location events.
     */
    static class LocationListModel extends AbstractListModel implements
            LocationListener {
        /**
         * Replaced as a whole by every refresh.
         */
        protected ArrayList locations;

        LocationListModel() throws IOException, ClassNotFoundException {
            refresh();
            DispatcherSupport.getInstance().addLocationListener(this);
        }

        public synchronized void refresh() throws IOException,
                ClassNotFoundException {
            locations = GlopexMain.getInstance().getFavoriteLocations()
                    .getAsList();
            // Reports the whole range as changed, since the new list may differ in any position or
            // length.
            fireContentsChanged(this, 0, locations.size());
        }

        /**
         * A failed reload leaves the previous list shown.
         */
        public void locationChanged(LocationEvent ev) {
            try {
                refresh();
            } catch (Exception ex) {
            }
        }

        public Object getElementAt(int index) {
            return ((Location) locations.get(index)).getNameForJList();
        }

        public Location getLocation(int index) {
            return (Location) locations.get(index);
        }

        public int getSize() {
            return locations.size();
        }

        /**
         * Matches by Location.equals, as do add() and select().
         */
        int indexOf(Location l) {
            return locations.indexOf(l);
        }

        /**
         * Null and already listed locations are ignored.
         */
        public void add(Location l) {
            if (l != null && locations.indexOf(l) == -1) {
                locations.add(l);
                fireContentsChanged(this, 0, locations.size());
            }
        }
    }

    LocationListModel model;
    protected Location location;

    public LocationList() throws IOException, ClassNotFoundException {
        // The prototype fixes the cell width and height to this string, so entries are not
        // measured one by one and long names do not widen the list.
        setPrototypeCellValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                // Reads model, which exists by the time any selection can happen, because the
                // model is set only afterwards.
                int index = getSelectedIndex();
                // Clearing the selection keeps the last chosen location.
                if (index != -1) {
                    location = model.getLocation(index);
                }
            }
        });
        model = new LocationListModel();
        setModel(model);
        setVisibleRowCount(4);
        select(GlopexMain.getInstance().getFavoriteLocations().getDefaultLocation());
    }

    /**
     * Selects l when listed, else the only entry if there is just one.
     */
    private void select(Location l) {
        int i = l == null ? -1 : model.indexOf(l);
        // With no match, a single favourite is chosen anyway, so a lone location needs no click.
        if (i == -1 && model.getSize() == 1) {
            i = 0;
        }
        // With no match among several entries, the current selection and location stay as they
        // were.
        if (i != -1) {
            location = model.getLocation(i);
            setSelectedIndex(i);
            ensureIndexIsVisible(i);
        }
    }

    /**
     * Returns the last selected or default location, or null when there is none.
     */
    public Location getSelectedLocation() {
        return location;
    }

    /**
     * Reloads from the favourites and selects the (possibly new) default location.
     */
    public void refresh() throws IOException, ClassNotFoundException {
        model.refresh();
        Location defaultLocation = GlopexMain.getInstance().getFavoriteLocations()
                .getDefaultLocation();
        // Without a default, the location chosen before the reload is selected again if it is
        // still listed.
        select(defaultLocation != null ? defaultLocation : location);
    }

    /**
     * Adds to the list only (not to the favourites) and selects it.
     */
    public void add(Location l) {
        model.add(l);
        select(l);
    }
}
