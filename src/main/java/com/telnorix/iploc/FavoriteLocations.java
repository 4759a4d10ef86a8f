/*
 * Keeps the user's favorite locations in a set ordered and de-duplicated by Location.ID_CMP. The
 * set is persisted with Java serialization as an int count followed by that many Location objects.
 * The constructor reads that format from the configured "favorite.locations" stream, or from a
 * bundled classpath copy, and save writes it back. Changes made through add, remove, update and
 * setDefaultLocation are reported via firePropertyChange on the "location" property. The default
 * location lives in ConfigManager and is merged into the set when loaded or requested.
 */
package com.telnorix.iploc;

import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class FavoriteLocations extends AbstractManager {
    /**
     * Membership is judged by ID_CMP rather than equals, so two locations that compare as 0 count
     * as one favorite.
     */
    private SortedSet locations = new TreeSet(Location.ID_CMP);

    public FavoriteLocations() throws IOException, ClassNotFoundException {
        InputStream istream = null;
        try {
            try {
                istream = ConfigManager.getInstance().getInputStream(
                        "favorite.locations");
            } catch (FileNotFoundException ignore) {
                // Used only when the configured file is missing.
                istream = this.getClass().getResourceAsStream(
                        "/resources/PlexIpLoc/favorite.locations");
            }
            ObjectInputStream is = new ObjectInputStream(
                    new BufferedInputStream(istream));
            int count = is.readInt();
            for (int i = 0; i < count; i++) {
                Location location = (Location) is.readObject();
                // Null entries and entries whose isNull is true are dropped while loading.
                if (location == null || location.isNull()) {
                    continue;
                }
                if (!locations.contains(location)) {
                    locations.add(location);
                }
            }
            is.close();
            istream.close();
            // The configured default is added after the stored entries unless it is unset,
            // null-valued or already present.
            Location defaultLocation = ConfigManager.getInstance()
                    .getLocation();
            if (defaultLocation != null && !defaultLocation.isNull()
                    && !locations.contains(defaultLocation)) {
                locations.add(defaultLocation);
            }

        } catch (FileNotFoundException ignore) {
        } catch (IOException ioError) {
            throw ioError;
        } catch (ClassNotFoundException error) {
            throw error;
        } finally {
            // Runs on every path, including after the normal close above.
            if (istream != null) {
                istream.close();
            }
        }
    }

    public synchronized void clear() {
        locations.clear();
    }

    public synchronized int size() {
        return locations.size();
    }

    /**
     * Null and null-valued locations are ignored. The event, with old value null and the
     * location's text as new value, fires only when the location was not already present.
     */
    public synchronized void add(final Location location) {
        if (location == null) {
            return;
        }
        if (location.isNull()) {
            return;
        }
        if (!locations.contains(location)) {
            locations.add(location);
            firePropertyChange("location", null, location.toString());
        }
    }

    public synchronized boolean remove(final Location location) {
        // The event, with the location's text as old value and null as new, fires only when
        // something was actually removed.
        if (locations.remove(location)) {
            firePropertyChange("location", location.toString(), null);
            return true;
        }
        return false;
    }

    /**
     * oldLocation is removed even when newLocation is then rejected as null or null-valued, and in
     * that case no event fires. Otherwise the event fires even if newLocation was already in the
     * set.
     */
    public synchronized void update(final Location oldLocation,
            final Location newLocation) {
        if (oldLocation != null) {
            locations.remove(oldLocation);
        }
        if (newLocation == null || newLocation.isNull()) {
            return;
        }
        locations.add(newLocation);
        firePropertyChange("location",
                oldLocation == null ? null : oldLocation.toString(), newLocation
                .toString());
    }

    /**
     * Adds the configured default to the set if it is missing, without firing an event. Returns
     * null when no default is configured.
     */
    public Location getDefaultLocation() {
        Location location = ConfigManager.getInstance().getLocation();
        if (location == null) {
            return null;
        }
        if (!locations.contains(location)) {
            locations.add(location);
        }
        return location;
    }

    /**
     * Order matters: the default is stored in the config first, then add fires a property change
     * only if the location is new. The dispatcher's location event fires every time.
     */
    public void setDefaultLocation(final Location location) {
        if (location == null) {
            return;
        }
        if (location.isNull()) {
            return;
        }
        ConfigManager.getInstance().setLocation(location);
        add(location);
        DispatcherSupport.getInstance().fireLocationEvent(location);
    }

    /**
     * A copy in ID_CMP order, so changing it does not affect the favorites.
     */
    public synchronized ArrayList getAsList() {
        return new ArrayList(locations);
    }

    /**
     * Fills the array in ID_CMP order; the array is independent of the set.
     */
    public synchronized Location[] getAll() {
        Location[] array = new Location[locations.size()];
        int i = 0;
        for (Iterator iter = locations.iterator(); iter.hasNext(); i++) {
            Location location = (Location) iter.next();
            array[i] = location;
        }
        return array;
    }

    /**
     * Returns the set's own iterator without locking. Removing through it changes the favorites
     * and fires no event.
     */
    public Iterator iterator() {
        return locations.iterator();
    }

    /**
     * Does nothing unless the inherited dirty flag is set. It writes the same count-then-objects
     * format the constructor reads.
     */
    public synchronized void save() throws IOException {
        if (!dirty) {
            return;
        }
        OutputStream ostream = ConfigManager.getInstance().getOutputStream(
                "favorite.locations");
        ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(
                ostream));
        os.writeInt(locations.size());
        for (Iterator iter = locations.iterator(); iter.hasNext();) {
            Location location = (Location) iter.next();
            os.writeObject(location);
        }
        os.flush();
        os.close();
        ostream.close();
    }
}
