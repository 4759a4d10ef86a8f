package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.telnorix.gui.ReTextField;
import com.telnorix.iploc.ContinentLocation;
import com.telnorix.iploc.CountryLocation;
import com.telnorix.iploc.CurrencyForex;
import com.telnorix.iploc.FavoriteLocations;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.StateLocation;
import com.telnorix.iploc.gui.tree.BasicNode;
import com.telnorix.iploc.gui.tree.LocationTree;
import com.telnorix.iploc.util.ConfigManager;

/** Tools > Favourite locations and Tools > Default location, through their panels. */
public class LocationJobsTest {
    /**
     * Cities added in a test; cleanUp removes them, whatever the test's outcome.
     */
    private final List<String> added = new ArrayList<String>();
    /**
     * Read when the instance is made, before the test changes the default; cleanUp restores it.
     */
    private final Location oldDefault = ConfigManager.getInstance().getLocation();

    static Location city(String name, String cc, String country, String zone, float lat, float lng) {
        return new Location(name, null, cc, country, null, zone, lat, lng, 0, false, null, false,
                0, 0, 0, 0);
    }

    static FavoriteLocations favs() throws Exception {
        return GlopexMain.getInstance().getFavoriteLocations();
    }

    /**
     * Compares cities exactly; the tests look them up upper-cased, e.g. "Springfield" typed is
     * found as "SPRINGFIELD".
     */
    static Location find(String city) throws Exception {
        for (Iterator i = favs().iterator(); i.hasNext();) {
            Location l = (Location) i.next();
            if (city.equals(l.getCity()))
                return l;
        }
        return null;
    }

    Location addFavourite(Location l) throws Exception {
        added.add(l.getCity());
        favs().add(l);
        // Returns the favourite as stored, or null when it was not kept.
        return find(l.getCity());
    }

    /**
     * Depth-first; the field indexes used in the tests follow this order.
     */
    static List<ReTextField> fields(Container c, List<ReTextField> out) {
        for (Component child : c.getComponents())
            if (child instanceof ReTextField)
                out.add((ReTextField) child);
            else if (child instanceof Container)
                fields((Container) child, out);
        return out;
    }

    static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Presses the button with this text in the next modal dialog that shows. */
    static void pressLater(final String text) {
        // Polls 100 times, 100 ms apart, for about 10 s; the click is queued on the event thread
        // because the dialog's modal loop holds the test thread.
        Thread t = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows()) {
                    AbstractButton b = w instanceof JDialog && w.isShowing() ? button(
                            (Container) w, text) : null;
                    if (b != null) {
                        SwingUtilities.invokeLater(b::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // Daemon, so a dialog that never shows does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void cleanUp() throws Exception {
        for (String c : added)
            while (find(c) != null)
                favs().remove(find(c));
        if (oldDefault != null)
            ConfigManager.getInstance().setLocation(oldDefault);
    }

    /** Job 9, Add user location (slip 7): the typed country and the shown zone make it complete. */
    @Test
    public void userLocationIsAddedToFavourites() throws Exception {
        // Registered before the edit, so cleanUp removes the city even when an assert fails.
        added.add("SPRINGFIELD");
        FavoriteLocationEditer editer = new FavoriteLocationEditer(null);
        List<ReTextField> f = fields(editer, new ArrayList<ReTextField>());
        f.get(0).setText("Springfield");
        // Only the country name is typed; the assert expects its code "CH" to be derived from it.
        f.get(2).setText("Switzerland");
        f.get(8).setText("47.1");
        f.get(9).setText("8.2");
        // update() does the work of OK.
        editer.update(); // OK
        Location l = find("SPRINGFIELD");
        assertNotNull("user location dropped", l);
        assertEquals("CH", l.getCountryCode());
        // The zone left as shown is the JVM's default one.
        assertEquals(java.util.TimeZone.getDefault().getID(), l.getTimeZone());
    }

    /** Job 9, Properties (slip 8): Cancel keeps the favourite, OK replaces it, new zone shows. */
    @Test
    public void editingAFavouriteReplacesItOnlyOnOk() throws Exception {
        added.add("THUN");
        Location bern = addFavourite(city("Bern", "CH", "Switzerland", "Europe/Zurich", 46.9f, 7.4f));
        // The zone is read before the edit, so the check below shows that the edited zone replaces
        // it.
        bern.getTz();
        FavoriteLocationEditer editer = new FavoriteLocationEditer(bern);
        // The editor is dropped without update(), which is how Cancel leaves it.
        fields(editer, new ArrayList<ReTextField>()).get(0).setText("Thun"); // then Cancel
        assertEquals("BERN", find("BERN").getCity());

        editer = new FavoriteLocationEditer(bern);
        List<ReTextField> f = fields(editer, new ArrayList<ReTextField>());
        f.get(0).setText("Thun");
        f.get(7).setText("Europe/Berlin");
        editer.update(); // OK
        assertNull(find("BERN"));
        assertEquals("Europe/Berlin", find("THUN").getTz().getID());
    }

    /** Job 9, table popup Delete (slip 9): the favourite shown in the row, once sorted, is deleted. */
    @Test
    public void popupDeleteRemovesTheFavourite() throws Exception {
        addFavourite(city("Basel", "CH", "Switzerland", "Europe/Zurich", 47.5f, 7.6f));
        addFavourite(city("Chur", "CH", "Switzerland", "Europe/Zurich", 46.8f, 9.5f));
        FavoriteLocationPanel panel = new FavoriteLocationPanel();
        // Sorted, so the row is looked up by the Location shown in column 0 rather than by list
        // position.
        panel.table.model.sort(0);
        int row = 0;
        while (!find("BASEL").equals(panel.table.getValueAt(row, 0)))
            row++;
        panel.table.setRowSelectionInterval(row, row);
        new TimeTable.DeleteAction(panel.table).actionPerformed(null);
        assertNull(find("BASEL"));
        assertNotNull(find("CHUR"));
    }

    /** Job 9, Set default: the selected favourite becomes the default location. */
    @Test
    public void setDefaultMakesTheSelectedRowTheDefault() throws Exception {
        addFavourite(city("Lugano", "CH", "Switzerland", "Europe/Zurich", 46.0f, 8.9f));
        FavoriteLocationPanel panel = new FavoriteLocationPanel();
        // The table is not sorted here, so the list index is the row.
        int row = panel.locations.indexOf(find("LUGANO"));
        panel.table.setRowSelectionInterval(row, row);
        // The button text comes from the resources, so the lookup follows the configured language.
        button(panel, ConfigManager.getInstance().getString("glopex.gui.setdefaultloc")).doClick();
        assertEquals("LUGANO", favs().getDefaultLocation().getCity());
    }

    /** Job 10: the location chosen in the list becomes the default after Change. */
    @Test
    public void defaultLocationPanelChangesTheDefault() throws Exception {
        addFavourite(city("Sion", "CH", "Switzerland", "Europe/Zurich", 46.2f, 7.4f));
        addFavourite(city("Aarau", "CH", "Switzerland", "Europe/Zurich", 47.4f, 8.0f));
        DefaultLocationPanel panel = new DefaultLocationPanel();
        panel.locsL.setSelectedIndex(panel.locsL.model.indexOf(find("SION")));
        assertEquals("SION", panel.cityF.getText());
        // Queued before showDialog, because showDialog blocks until the dialog closes.
        pressLater(ConfigManager.getInstance().getString("glopex.gui.change"));
        panel.showDialog();
        assertEquals("SION", favs().getDefaultLocation().getCity());
    }

    /**
     * The place tree of the location picker: a location is found past a plain node that
     * addObject put in, and loading new places disposes of every old one.
     */
    @Test
    public void placeTreeSelectsAndReloads() throws Exception {
        final List<Location> disposed = new ArrayList<Location>();
        LocationTree tree = new LocationTree(null);
        BasicNode root = new BasicNode(tree, new Location());
        for (String name : new String[] { "Bern", "Chur", "Thun" })
            root.add(new BasicNode(tree, city(name, "CH", "Switzerland", "Europe/Zurich", 46, 7)) {
                public void dispose() { disposed.add(location); }
            });
        tree.load(root);
        // Adds a plain node that select() has to pass over.
        tree.addObject("note");
        Location chur = ((BasicNode) root.getChildAt(1)).getLocation();
        tree.select(chur);
        assertEquals(chur, tree.getDefaultNode().getLocation());
        tree.load(new BasicNode(tree, new Location()));
        // The three old city nodes are disposed; the root's dispose is not counted.
        assertEquals(3, disposed.size());
    }

    /** Slip 20: a German user's time table asks for the Swiss franc rate of Zurich. */
    @Test
    public void timeTableAsksForTheRateOfAnotherCountrySameLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        ConfigManager cm = ConfigManager.getInstance();
        boolean cur = cm.isTimetableCurrency(), analog = cm.isShowAnalogClock();
        try {
            // German is the language of a country other than Switzerland, so the rate asked for is
            // another country's.
            Locale.setDefault(Locale.GERMANY);
            cm.setTimetableCurrency(true);
            cm.setShowAnalogClock(true);
            TimeTable table = new TimeTable(true);
            new TimeTable.LocRenderer(table).getTableCellRendererComponent(table,
                    city("Zurich", "CH", "Switzerland", "Europe/Zurich", 47.4f, 8.5f), false,
                    false, 0, 0);
            assertNotNull("no rate asked for CH", CurrencyForex.getRate("CH"));
        } finally {
            Locale.setDefault(locale);
            cm.setTimetableCurrency(cur);
            cm.setShowAnalogClock(analog);
        }
    }

    /** Locations sort by state with one lacking a state; tree nodes compare with other kinds. */
    @Test
    public void locationsSortByStateAndCompareAcrossKinds() throws Exception {
        Location austin = city("Austin", "US", "United States", "America/Chicago", 30.3f, -97.7f);
        austin.setState("TX");
        Location lyon = city("Lyon", "FR", "France", "Europe/Paris", 45.8f, 4.8f);
        lyon.setState("Auvergne-Rhone-Alpes"); // no code outside US and CA
        Location bern = city("Bern", "CH", "Switzerland", "Europe/Zurich", 46.9f, 7.4f);
        List<Location> l = new ArrayList<Location>(java.util.Arrays.asList(austin, lyon));
        // Lyon has a state name but no state code, so it sorts before Austin.
        l.sort(Location.STATE_CODE_CMP);
        assertEquals(java.util.Arrays.asList(lyon, austin), l);
        l.add(0, bern);
        // Bern has no state and sorts first.
        l.sort(Location.STATE_NAME_CMP);
        assertEquals(java.util.Arrays.asList(bern, lyon, austin), l);
        // Equal-looking locations of different kinds must not be equal.
        assertFalse(new StateLocation("US", "Texas").equals(austin));
        assertFalse(new ContinentLocation("Europe").equals(new CountryLocation("FR")));
    }
}
