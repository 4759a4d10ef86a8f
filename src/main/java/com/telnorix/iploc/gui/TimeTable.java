/*
 * A Swing table of Location objects showing each place's local time, in one of two layouts chosen
 * when the table is built. A static table shows three columns (place, time, zone), one location
 * per row, with a popup to select or delete entries and their favourites. A live table with analog
 * clocks enabled shows four columns, packing two locations into each row. A TimeUpdater posts a
 * change event to the event thread about every 800 ms so the renderers redraw current times.
 * LocationsModel holds the list and a view-to-list permutation, and three static caches shared by
 * every instance hold clock panels, flag icons and date formats.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericPopup;
import com.telnorix.iploc.CurrencyForex;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.DateUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TimeTable extends JTable implements LocationListener {
    /**
     * 3600 × 1000 × 24 = 86,400,000, computed in int arithmetic; it fits below Integer.MAX_VALUE
     * before widening to long.
     */
    public static final long MILLIS_IN_DAY = 3600 * 1000 * 24;
    /**
     * Named values for a boolean sort-direction flag, true standing for ascending.
     */
    public static final boolean SORT_ASCENDING = true;
    public static final boolean SORT_DESCENDING = false;

    /**
     * Location to AnalogPanel, shared by every TimeTable and guarded by locking the map itself;
     * keys depend on Location's equals and hashCode, and refresh clears it.
     */
    protected static final HashMap clocks = new HashMap();
    /**
     * Country code (lower case) to flag icon; it is touched only inside the static synchronized
     * getFlagIcon, so the class lock guards it, and nothing clears it.
     */
    protected static final HashMap flags = new HashMap();
    /**
     * Location to a medium-style DateFormat already set to that location's locale and zone;
     * guarded by locking the map, cleared by refresh.
     */
    protected static final HashMap mdfs = new HashMap();

    /**
     * Draws the time-zone column of the three-column layout; one label instance is reconfigured
     * for every cell it paints.
     */
    public static class ZoneRenderer extends JLabel implements TableCellRenderer {
        private final TimeTable timeTable;

        public ZoneRenderer(TimeTable timeTable) {
            this.timeTable = timeTable;
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        /**
         * The default favourite is looked up on every paint; any exception leaves it null, so the
         * cell is drawn without the red highlight instead of failing.
         */
        public Component getTableCellRendererComponent(JTable table, Object cellValue, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Location defaultLocation = null;
            try {
                defaultLocation = GlopexMain.getInstance()
                        .getFavoriteLocations().getDefaultLocation();
            } catch (Exception ign) {
            }
            // A null cell, such as the empty right half of the last row when the live layout holds
            // an odd count, is drawn as a fresh blank label.
            Location location = (Location) cellValue;
            if (location == null)
                return new JLabel("");

            setText(location.getTimeZoneString());
            setToolTipText("GMT "
                    + DateUtil.toElapsedString(location.getGmtOffset()));
            // A live table keeps the plain table background even when selected, so there the
            // selection shows only as the foreground colour.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                if (!timeTable.update)
                    setBackground(table.getSelectionBackground());
                else
                    setBackground(table.getBackground());
            } else {
                // The default favourite is drawn in red; every other row uses the configured time
                // text colour.
                if (defaultLocation != null && defaultLocation.equals(location)) {
                    setForeground(Color.red);
                } else {
                    setForeground(ConfigManager.getInstance()
                            .getTimeTextColor());
                }
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    /**
     * Stacks labels vertically: the place name with its flag, plus zone, medium date and currency
     * rate in the live analog layout. The three extra labels are created only when that condition
     * holds at construction and are otherwise null, so every later use repeats the same check.
     */
    public static class LocRenderer extends JPanel implements TableCellRenderer {
        JLabel locL;
        JLabel zoneL;
        JLabel dateL;
        JLabel curL;
        private final TimeTable timeTable;

        public LocRenderer(TimeTable timeTable) {
            this.timeTable = timeTable;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            locL = new JLabel();
            locL.setHorizontalAlignment(SwingConstants.CENTER);
            locL.setVerticalAlignment(SwingConstants.CENTER);
            locL.setOpaque(true);
            add(locL);
            // The condition rereads the configuration, so it decides whether zoneL, dateL and curL
            // exist at all.
            if (timeTable.update
                    && ConfigManager.getInstance().isShowAnalogClock()) {
                zoneL = new JLabel();
                zoneL.setHorizontalAlignment(SwingConstants.CENTER);
                zoneL.setVerticalAlignment(SwingConstants.CENTER);
                zoneL.setOpaque(true);
                add(zoneL);
                dateL = new JLabel();
                dateL.setHorizontalAlignment(SwingConstants.CENTER);
                dateL.setVerticalAlignment(SwingConstants.CENTER);
                dateL.setOpaque(true);
                add(dateL);
                curL = new JLabel();
                curL.setHorizontalAlignment(SwingConstants.CENTER);
                curL.setVerticalAlignment(SwingConstants.CENTER);
                curL.setOpaque(true);
                add(curL);
            }
        }

        public Component getTableCellRendererComponent(JTable table, Object cellValue, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Location defaultLocation = null;
            try {
                defaultLocation = GlopexMain.getInstance()
                        .getFavoriteLocations().getDefaultLocation();
            } catch (Exception ign) {
            }

            Location location = (Location) cellValue;
            if (location == null)
                return new JLabel("");

            locL.setText(location.getDisplayLocation());
            // make fancy icons
            try {
                // Any exception in the flag lookup, including a null country code, is ignored; the
                // icon is set only when a flag was found.
                ImageIcon flag = getFlagIcon(location.getCountryCode()
                        .toLowerCase());
                if (flag != null)
                    locL.setIcon(flag);

            } catch (Exception e) {
            }

            // The tooltip is set on both the inner label and the panel, so hovering over either
            // shows the coordinates.
            locL.setToolTipText(location.getLatitudeString() + "/"
                    + location.getLongitudeString());
            setToolTipText(location.getLatitudeString() + "/"
                    + location.getLongitudeString());

            if (timeTable.update
                    && ConfigManager.getInstance().isShowAnalogClock()) {
                zoneL.setText(location.getTimeZoneString());
                zoneL.setToolTipText("GMT "
                        + DateUtil.toElapsedString(location.getGmtOffset()));

                // One DateFormat per Location is built lazily under the map's lock and reused on
                // every tick instead of being rebuilt each 800 ms.
                DateFormat mdf = null;
                synchronized (mdfs) {
                    mdf = (DateFormat) mdfs.get(location);
                    if (mdf == null) {
                        mdf = DateFormat.getDateInstance(DateFormat.MEDIUM,
                                location.getLocale());
                        // Setting the zone makes the medium date show the day at the location,
                        // which can differ from the local day near midnight.
                        mdf.setTimeZone(location.getTz());
                        mdfs.put(location, mdf);
                    }
                }

                // The label uses the cached medium format; the tooltip uses the location's own
                // formatDate for the same instant.
                dateL.setText(mdf.format(location.getTime()));
                dateL.setToolTipText(location.formatDate(location.getTime()));
                Locale locale = location.getLocale();
                // The renderer is reused for every row, so the currency label is cleared first;
                // otherwise a row with no rate would show the previous row's rate.
                curL.setText("");
                curL.setToolTipText("");
                try {
                    // Compared with both the location's locale country and its country code below.
                    String country = Locale.getDefault().getCountry();

                    if (ConfigManager.getInstance().isTimetableCurrency()) {
                        // A rate is shown only if currency display is enabled, the location's
                        // locale country and its country code both differ from the default locale's
                        // country, and a currency is known for the location's locale country. The
                        // rate must also carry a positive time before it is displayed.
                        if (!locale.getCountry().equalsIgnoreCase(country)
                                && !location.getCountryCode().equals(country)
                                && CurrencyForex.getCurrencyByCountryCode(locale
                                        .getCountry()) != null) {
                            // A missing rate, or one whose time is not positive, leaves the label
                            // blank as cleared above.
                            CurrencyForex.Rate rate = CurrencyForex
                                    .getRate(locale.getCountry());
                            if (rate != null && rate.time > 0) {
                                String s1 = CurrencyForex
                                        .format(
                                                rate.country,
                                                rate.fromLocalCurrency);
                                String s2 = CurrencyForex
                                        .getNumberFormat(
                                                Locale.getDefault())
                                        .format(rate.toLocalCurrency);
                                String d1 = CurrencyForex
                                        .getNumberFormat(
                                                Locale.getDefault())
                                        .format(1.0);
                                String d2 = CurrencyForex.getNumberFormat(
                                        location.getLocale()).format(1.0);
                                // The HTML lets the label show two lines: one in the default
                                // locale's number format equals s1 (the rate's fromLocalCurrency
                                // formatted for rate.country), and one in the location's number
                                // format equals s2 (toLocalCurrency in the default locale's
                                // format).
                                String tipStr = "<html><body>" + d1 + " = "
                                        + s1 + " <br>" + d2 + " = " + s2
                                        + "</body></html>";
                                curL.setText(tipStr);
                                curL.setToolTipText(tipStr);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure is only sent to debug output; the label keeps the blank text set
                    // before the try.
                    GlopexMain.getInstance().debug("Failed to update currency",
                            e);
                }
            }

            // Each sub-label is opaque and paints its own background, so each one is set along
            // with the panel's own background.
            if (isSelected) {
                locL.setForeground(table.getSelectionForeground());
                if (!timeTable.update)
                    locL.setBackground(table.getSelectionBackground());
                else
                    locL.setBackground(table.getBackground());
                if (timeTable.update
                        && ConfigManager.getInstance()
                                .isShowAnalogClock()) {
                    zoneL.setForeground(table.getSelectionForeground());
                    if (!timeTable.update)
                        zoneL.setBackground(table.getSelectionBackground());
                    else
                        zoneL.setBackground(table.getBackground());
                    curL.setForeground(table.getSelectionForeground());
                    if (!timeTable.update)
                        curL.setBackground(table.getSelectionBackground());
                    else
                        curL.setBackground(table.getBackground());
                    dateL.setForeground(table.getSelectionForeground());
                    if (!timeTable.update)
                        dateL.setBackground(table.getSelectionBackground());
                    else
                        dateL.setBackground(table.getBackground());
                }
                if (!timeTable.update)
                    setBackground(table.getSelectionBackground());
                else
                    setBackground(table.getBackground());
            } else {
                // The default favourite turns every visible line red, not only the place name.
                if (defaultLocation != null && defaultLocation.equals(location)) {
                    locL.setForeground(Color.red);
                    if (timeTable.update
                            && ConfigManager.getInstance()
                                    .isShowAnalogClock()) {
                        zoneL.setForeground(Color.red);
                        curL.setForeground(Color.red);
                        dateL.setForeground(Color.red);
                    }
                } else {
                    locL.setForeground(ConfigManager.getInstance()
                            .getLocTextColor());
                    if (timeTable.update
                            && ConfigManager.getInstance()
                                    .isShowAnalogClock()) {
                        zoneL.setForeground(ConfigManager.getInstance()
                                .getLocTextColor());
                        curL.setForeground(ConfigManager.getInstance()
                                .getLocTextColor());
                        dateL.setForeground(ConfigManager.getInstance()
                                .getLocTextColor());
                    }
                }
                // Unselected rows reset every opaque label to the table background, undoing any
                // selection colour left from the previous cell.
                locL.setBackground(table.getBackground());
                if (timeTable.update
                        && ConfigManager.getInstance().isShowAnalogClock()) {
                    zoneL.setBackground(table.getBackground());
                    curL.setBackground(table.getBackground());
                    dateL.setBackground(table.getBackground());
                }
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    /**
     * Draws the time column as a bevelled text label and, in the live analog layout, the cached
     * AnalogPanel for the location, laid out left to right by FlowLayout.
     */
    public static class DateRenderer extends JPanel implements TableCellRenderer {
        private JLabel label;
        private final TimeTable timeTable;

        public DateRenderer(TimeTable timeTable) {
            this.timeTable = timeTable;
            setLayout(new FlowLayout());
            label = new JLabel("");
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.CENTER);
            // The raised bevel frames the digital time as a small button-like box.
            label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            label.setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object cellValue, boolean isSelected,
                boolean hasFocus, int row, int column) {

            Location location = (Location) cellValue;
            // def is worked out before the null check and inside the try, so any failure in the
            // lookup leaves it false.
            boolean def = false;
            Location defaultLocation = null;
            try {
                defaultLocation = GlopexMain.getInstance()
                        .getFavoriteLocations().getDefaultLocation();
                def = (defaultLocation != null && defaultLocation
                        .equals(location));
            } catch (Exception ign) {
            }

            if (location == null)
                return new JLabel("");

            // A new ICU SimpleDateFormat is built on each paint from the configured pattern and
            // the location's locale; setting the zone below makes it show local time there.
            SimpleDateFormat sdf = new SimpleDateFormat(ConfigManager
                    .getInstance().getTimeFormat(), location.getLocale());
            sdf.setTimeZone(location.getTz());
            // The same panel draws every cell, so the previous cell's clock is removed before this
            // location's clock is added; re-adding the label first keeps it left of the clock.
            removeAll();
            add(label);

            if (timeTable.update
                    && ConfigManager.getInstance().isShowAnalogClock()) {
                AnalogPanel panel = null;
                // There is one AnalogPanel per Location until the rows are refreshed. The "def"
                // highlight flag is fixed when the panel is first created.
                synchronized (clocks) {
                    panel = (AnalogPanel) clocks.get(location);
                    if (panel == null) {
                        // Every clock is created at a fixed 65 × 65 size.
                        panel = new AnalogPanel(location, def, new Dimension(
                                65, 65));
                        clocks.put(location, panel);
                    }
                }
                // A Swing component has only one parent, so adding the cached clock here takes it
                // from whatever panel held it before.
                add(panel);
                // Asks the clock to redraw so its hands show the current time on each tick.
                panel.repaint();
            }
            label.setText(sdf.format(location.getTime()));
            label.setToolTipText(location.formatDate(location.getTime()));
            setToolTipText(location.formatDate(location.getTime()));

            if (isSelected) {
                label.setForeground(table.getSelectionForeground());
                if (!timeTable.update) {
                    setBackground(table.getSelectionBackground());
                    label.setBackground(table.getSelectionBackground());
                } else {
                    setBackground(table.getBackground());
                    label.setBackground(table.getBackground());
                }
            } else {
                // The default favourite gets red text on the main clock background colour; other
                // rows use the time text colour on the ordinary clock background.
                if (def) {
                    label.setForeground(Color.red);
                    label.setBackground(ConfigManager.getInstance()
                            .getClockMainBGColor());
                } else {
                    label.setForeground(ConfigManager.getInstance()
                            .getTimeTextColor());
                    label.setBackground(ConfigManager.getInstance()
                            .getClockBGColor());
                }
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    /**
     * Created only for static tables; its three actions all act on the given table's model and
     * selection.
     */
    static class LocationsPopup extends GenericPopup {
        LocationsPopup(TimeTable timeTable) {
            super(timeTable);
            add(new SelectAllAction(timeTable));
            add(new DeleteAction(timeTable));
            add(new DeleteAllAction(timeTable));
        }
    }

    /**
     * Selects every row and scrolls back to the first cell.
     */
    public static class SelectAllAction extends GenericAction {
        private final TimeTable timeTable;

        SelectAllAction(TimeTable timeTable) {
            this.timeTable = timeTable;
            setName(ConfigManager.getInstance().getString("glopex.gui.selectall"));
            setCommand("selectall");
            setToolTipText(ConfigManager.getInstance().getString("glopex.gui.selectallDesc"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.selectallMnemonic"));
        }

        public void actionPerformed(ActionEvent evt) {
            TableModel tableModel = timeTable.model;
            // An empty table returns early, since the interval would end at row -1.
            if (tableModel.getRowCount() == 0)
                return;

            timeTable.getSelectionModel().setSelectionInterval(0,
                    tableModel.getRowCount() - 1);
            // The rectangle of cell (0, 0), including its spacing, is made visible so the top of
            // the now-selected list shows.
            final Rectangle rect = timeTable.getCellRect(0, 0, true);
            timeTable.scrollRectToVisible(rect);
        }
    }

    public static class DeleteAction extends GenericAction {
        private final TimeTable timeTable;

        DeleteAction(TimeTable timeTable) {
            this.timeTable = timeTable;
            setName(ConfigManager.getInstance().getString("glopex.gui.delete"));
            setCommand("delete");
            setToolTipText(ConfigManager.getInstance().getString("glopex.gui.deleteDesc"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.deleteMnemonic"));
        }

        public void actionPerformed(ActionEvent evt) {
            // The overridden getSelectedRow already maps the view row through indices, so this is
            // a position in the location list; only the lowest selected row is removed.
            int selectedIndex = timeTable.getSelectedRow();
            if (selectedIndex == -1)
                return;
            // The entry is taken out of the model's list directly, and refresh below rebuilds the
            // indices and clears the caches.
            Location l = (Location) timeTable.model.locations.remove(selectedIndex);
            // The popup exists only on the favourites editor's table, so the favourite goes too.
            try {
                // A failure to remove the favourite is logged, and the table still drops the row.
                GlopexMain.getInstance().getFavoriteLocations().remove(l);
            } catch (Exception ex) {
                GlopexMain.getInstance().log("Failed to delete favourite", ex);
            }
            timeTable.refresh(timeTable.model.locations);
        }
    }

    public static class DeleteAllAction extends GenericAction {
        private final TimeTable timeTable;

        DeleteAllAction(TimeTable timeTable) {
            this.timeTable = timeTable;
            setName(ConfigManager.getInstance().getString("glopex.gui.deleteall"));
            setCommand("deleteall");
            setToolTipText(ConfigManager.getInstance().getString("glopex.gui.deleteallDesc"));
        }

        public void actionPerformed(ActionEvent evt) {
            // A new empty list replaces the model's list instead of clearing it. Anyone still
            // holding the old list from getLocations keeps its contents; the favourites are removed.
            try {
                // An exception stops the loop at the failing entry, so later favourites are left
                // in place, but the table is still emptied.
                for (int i = 0; i < timeTable.model.locations.size(); i++)
                    GlopexMain.getInstance().getFavoriteLocations()
                            .remove((Location) timeTable.model.locations.get(i));
            } catch (Exception ex) {
                GlopexMain.getInstance().log("Failed to delete favourites", ex);
            }
            timeTable.refresh(new ArrayList());
        }
    }

    /**
     * Holds the list of locations and a permutation from view rows to list positions. Every add,
     * remove or refresh resets the permutation to identity and forgets the sort directions.
     */
    public static class LocationsModel extends AbstractTableModel implements
            TableModelListener {
        protected ArrayList locations;
        /**
         * indices[viewRow] is a list position; identity after every change and reordered only by
         * sort.
         */
        protected int[] indices;
        /**
         * Column number to the last sort direction used for it; a fresh table makes the next sort
         * of any column start from true.
         */
        protected Hashtable lastOrder;
        protected String[] columnNames;
        private final TimeTable timeTable;

        public LocationsModel(TimeTable timeTable) {
            this.timeTable = timeTable;
            lastOrder = new Hashtable();
            // The live analog layout gets four headers (place and time, each suffixed 1 and 2);
            // otherwise three headers: place, time and zone.
            if (timeTable.update
                    && ConfigManager.getInstance().isShowAnalogClock())
                columnNames = new String[] {
                        ConfigManager.getInstance().getString(
                                "glopex.gui.location")
                                + " " + 1,
                        ConfigManager.getInstance().getString("glopex.gui.time")
                                + " " + 1,
                        ConfigManager.getInstance().getString(
                                "glopex.gui.location")
                                + " " + 2,
                        ConfigManager.getInstance().getString("glopex.gui.time")
                                + " " + 2 };
            else
                columnNames = new String[] {
                        ConfigManager.getInstance().getString(
                                "glopex.gui.location"),
                        ConfigManager.getInstance().getString("glopex.gui.time"),
                        ConfigManager.getInstance().getString(
                                "glopex.gui.timezone") };

            lastOrder = new Hashtable();
            // The model starts empty, so the indices array has length 0 until add or refresh.
            locations = new ArrayList();
            indices = new int[locations.size()];

            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
        }

        protected synchronized void add(Location l) {
            // A location already present by equals is ignored, so the list holds no duplicates
            // through this path.
            if (locations.indexOf(l) != -1)
                return;
            lastOrder = new Hashtable();
            // After the append the permutation is rebuilt as identity, discarding any sort order.
            locations.add(l);
            indices = new int[locations.size()];

            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
            fireTableDataChanged();
        }

        protected synchronized void remove(Location l) {
            // Removing a location that is not in the list does nothing and fires no event.
            int index = locations.indexOf(l);
            if (index == -1)
                return;
            lastOrder = new Hashtable();
            locations.remove(index);
            indices = new int[locations.size()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
            fireTableDataChanged();
        }

        /**
         * This changes no data. It only fires a change event so the renderers redraw the current
         * times. The updater thread posts it to the event thread every 800 ms.
         */
        protected synchronized void update() {
            fireTableDataChanged();
        }

        /**
         * Adopts the caller's list by reference, so later changes to it by the caller show on the
         * next change event; a null list throws at size().
         */
        protected synchronized void refresh(ArrayList locations) {
            lastOrder = new Hashtable();
            this.locations = locations;
            indices = new int[locations.size()];

            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
            fireTableDataChanged();
        }

        public synchronized Object getValueAt(int aRow, int aColumn) {
            Object rValue = null;
            Location location = null;

            // The live analog layout packs two locations per row and ignores indices: columns 0–1
            // show position 2×row and columns 2–3 show 2×row+1. With five locations, row 2 shows
            // position 4 on the left, and position 5 is past the end, so null is returned.
            if (timeTable.update
                    && ConfigManager.getInstance().isShowAnalogClock()) {
                int index = -1;
                if (aColumn <= 1)
                    index = aRow * 2;
                else
                    index = aRow * 2 + 1;
                if (index >= locations.size())
                    return null;
                location = (Location) locations.get(index);
            } else {
                // The view row goes through the sort permutation, as getSelectedRow does.
                location = (Location) locations.get(indices[aRow]);
            }

            // Every column returns the same Location; each renderer decides what to draw from it.
            // A column outside 0–3 gives null.
            switch (aColumn) {
            case 0:
                rValue = location;
                break;
            case 1:
                rValue = location;
                break;
            case 2:
                rValue = location;
                break;
            case 3:
                rValue = location;
                break;
            }
            return rValue;
        }

        public synchronized void tableChanged(TableModelEvent tableModelEvent) {
        }

        /**
         * Toggles the stored direction per column: the first call for a column returns true, the
         * next false, then true again.
         */
        protected synchronized boolean sortOrder(int column) {
            Object obj = new Integer(column);
            Boolean lastOrderAsc = (Boolean) lastOrder.get(obj);
            if (lastOrderAsc == null)
                lastOrderAsc = Boolean.FALSE;
            lastOrderAsc = new Boolean(!lastOrderAsc.booleanValue());
            lastOrder.put(obj, lastOrderAsc);
            return lastOrderAsc.booleanValue();
        }

        /**
         * Arguments are list positions, not view rows, and the order comes from Location.ID_CMP.
         */
        public int compare(int row1, int row2) {
            Location l1 = (Location) locations.get(row1);
            Location l2 = (Location) locations.get(row2);
            return Location.ID_CMP.compare(l1, l2);
        }

        /**
         * Runs a pairwise pass over indices: each position i is compared with every later j and
         * swapped when the pair is out of order, taking n×(n−1)/2 comparisons. With the flag true,
         * a swap happens when the earlier entry compares lower, so earlier entries end up higher
         * under ID_CMP; false gives the reverse. No change event is fired here.
         */
        public synchronized void sort(int column) {
            boolean ascending = sortOrder(column);
            int max = getRowCount();
            for (int i = 0; i < max; i++) {
                for (int j = (i + 1); j < max; j++) {
                    if (ascending) {
                        if (compare(indices[i], indices[j]) < 0) {
                            swap(i, j);
                        }
                    } else {
                        if (compare(indices[i], indices[j]) > 0) {
                            swap(i, j);
                        }
                    }
                }
            }
        }

        /**
         * Exchanges two view positions in the permutation; the location list itself is untouched.
         */
        public void swap(int i, int j) {
            int tmp = indices[i];
            indices[i] = indices[j];
            indices[j] = tmp;
        }

        /**
         * A selection model that maps positions through the owning model's indices before handing
         * them to DefaultListSelectionModel.
         */
        public static class SortSelectionModel extends
                DefaultListSelectionModel {
            private final LocationsModel locationsModel;

            public SortSelectionModel(LocationsModel dm) {
                locationsModel = dm;
            }

            /**
             * Looks up the view position i whose entry equals index and answers for i; if no entry
             * matches, index itself is asked. With indices {2, 0, 1}, asking about 0 checks
             * position 1.
             */
            public boolean isSelectedIndex(int index) {
                for (int i = 0; i < locationsModel.indices.length; i++) {
                    if (locationsModel.indices[i] == index)
                        return super.isSelectedIndex(i);
                }
                return super.isSelectedIndex(index);
            }

            public void setSelectionInterval(int index0, int index1) {
                // Negative or out-of-range arguments pass through unmapped; otherwise the mapped
                // index0 becomes the only selection and the rest of the range goes through
                // addSelectionInterval one position at a time.
                if (index0 < 0 || index1 < 0 || (locationsModel.indices == null)
                        || (index0 >= locationsModel.indices.length)
                        || (index1 >= locationsModel.indices.length))
                    super.setSelectionInterval(index0, index1);
                else {
                    super.setSelectionInterval(locationsModel.indices[index0],
                            locationsModel.indices[index0]);
                    for (int i = index0 + 1; i <= index1; i++) {
                        addSelectionInterval(i, i);
                    }
                }
            }

            public void addSelectionInterval(int index0, int index1) {
                // Within range, each position from index0+1 through index1 is mapped and added one
                // at a time; position index0 itself is not added by this loop.
                if (index0 < 0 || index1 < 0 || (locationsModel.indices == null)
                        || (index0 >= locationsModel.indices.length)
                        || (index1 >= locationsModel.indices.length))
                    super.addSelectionInterval(index0, index1);
                else
                    for (int i = index0 + 1; i <= index1; i++) {
                        super.addSelectionInterval(locationsModel.indices[i],
                                locationsModel.indices[i]);
                    }
            }

            public void removeSelectionInterval(int index0, int index1) {
                // Same mapping and range as addSelectionInterval, removing instead of adding.
                if (index0 < 0 || index1 < 0 || (locationsModel.indices == null)
                        || (index0 >= locationsModel.indices.length)
                        || (index1 >= locationsModel.indices.length))
                    super.removeSelectionInterval(index0, index1);
                else
                    for (int i = index0 + 1; i <= index1; i++) {
                        super.removeSelectionInterval(locationsModel.indices[i],
                                locationsModel.indices[i]);
                    }
            }

            public void setAnchorSelectionIndex(int index) {
                // The anchor is stored as the mapped list position whenever index falls inside the
                // permutation.
                if (index < 0 || (locationsModel.indices == null)
                        || (index >= locationsModel.indices.length))
                    super.setAnchorSelectionIndex(index);
                else
                    super.setAnchorSelectionIndex(locationsModel.indices[index]);
            }

            public void setLeadSelectionIndex(int index) {
                // The lead is mapped the same way as the anchor.
                if (index < 0 || (locationsModel.indices == null)
                        || (index >= locationsModel.indices.length))
                    super.setLeadSelectionIndex(index);
                else
                    super.setLeadSelectionIndex(locationsModel.indices[index]);
            }
        }

        /**
         * The model reports no cell as editable; the table's own override below answers from the
         * editable flag instead.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int i) {
            return columnNames[i];
        }

        public synchronized int getRowCount() {
            // The live analog layout rounds up: 4 locations give 2 rows, 5 give 3, and 0 gives 0.
            if (timeTable.update
                    && ConfigManager.getInstance().isShowAnalogClock()) {
                if (locations.size() % 2 == 0)
                    return locations.size() / 2;
                else
                    return (locations.size() + 1) / 2;
            } else
                return locations.size();
        }
    }

    /**
     * This is the background loop for live tables. It posts a redraw about every 800 ms until
     * shutdown is set. Every Throwable is swallowed so that one failed tick does not end the loop.
     */
    class TimeUpdater implements Runnable {
        /**
         * Set by shutdown(); tested only at the top of each pass, so the loop ends after the pass
         * in progress.
         */
        boolean shutdown;

        public void run() {
            while (!shutdown) {
                try {
                    // The change event is fired on the event thread, where the table paints.
                    if (model != null)
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.update();
                            }
                        });
                    // An InterruptedException from the sleep is swallowed like any other
                    // Throwable, so interrupting the thread does not end the loop.
                    Thread.sleep(800);
                } catch (Throwable whatever) {
                }
            }
        }

        /**
         * Sets the flag that ends run after the current pass.
         */
        void shutdown() {
            shutdown = true;
        }
    }

    public TimeTable(boolean update) {
        // update must be assigned before the model and renderers are built, because their
        // constructors read it to pick column names and create the clock labels.
        this.update = update;
        model = new LocationsModel(this);
        setModel(model);
        // Only the static table gets the delete popup; a live table has none.
        if (!update)
            popup = new LocationsPopup(this);

        // Columns are found by header value, which defaults to the model's column name, so the
        // names must be set before this lookup.
        getColumn(getColumnName(0)).setCellRenderer(new LocRenderer(this));
        getColumn(getColumnName(1)).setCellRenderer(new DateRenderer(this));
        if (update
                && ConfigManager.getInstance().isShowAnalogClock()) {
            getColumn(getColumnName(2)).setCellRenderer(new LocRenderer(this));
            getColumn(getColumnName(3)).setCellRenderer(new DateRenderer(this));
        } else {
            // In the three-column layout column 2 shows the time zone.
            getColumn(getColumnName(2)).setCellRenderer(new ZoneRenderer(this));
        }
        // The static table allows several separate ranges to be selected at once.
        if (!update)
            getSelectionModel().setSelectionMode(
                    ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        if (update
                && ConfigManager.getInstance().isShowAnalogClock()) {
            // The live analog layout uses tall rows of 99 pixels to fit the clock panels and
            // stacked labels; the text-only layout uses 25.
            setRowHeight(99);
        } else
            setRowHeight(25);
        setEditable(false);
        // Live tables start the redraw loop on a thread from the shared pool.
        if (update)
            ThreadPool.getDefaultThreadPool().allocateThread(new TimeUpdater());
        // Registers for location events, which call locationChanged on this table.
        DispatcherSupport.getInstance().addLocationListener(this);
    }

    public void add(Location l) {
        model.add(l);
    }

    public synchronized void remove(Location l) {
        model.remove(l);
    }

    public void locationChanged(LocationEvent e) {
        try {
            // Hands the current list back to the model, which resets the order and fires a change
            // event; unlike refresh(ArrayList), the clock and date-format caches are kept.
            model.refresh(model.locations);
        } catch (Exception ex) {
            GlopexMain.getInstance().log("Failed to update model", ex);
        }
    }

    public void refresh(ArrayList locations) {
        // Edited favourites come back as new objects with the same id, so the cached clocks and
        // date formats keyed by location are rebuilt from the new ones.
        synchronized (clocks) {
            clocks.clear();
        }
        synchronized (mdfs) {
            mdfs.clear();
        }
        // The model adopts the new list by reference and resets its order after the caches are
        // emptied.
        model.refresh(locations);
    }

    public int getSelectedRow() {
        // Maps the lowest selected view row to its list position through indices; with indices {2,
        // 0, 1}, view row 0 gives 2. Row -1 is returned unchanged.
        int index = super.getSelectedRow();
        if (index >= 0 && model != null && model.indices != null)
            return model.indices[index];
        else
            return index;
    }

    public int[] getSelectedRows() {
        // Maps each selected view row to its list position, in the order JTable returns them.
        int[] indexes = super.getSelectedRows();
        if (model != null && model.indices != null) {
            int[] newIndices = new int[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                newIndices[i] = model.indices[indexes[i]];
            }
            return newIndices;
        } else
            return indexes;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Answers from the editable flag alone, without asking the model; the constructor sets it to
     * false.
     */
    public boolean isCellEditable(int row, int col) {
        return editable;
    }

    public void setMaxRowHeight() {
        // An empty table has no height to fit (0), so it keeps its row height.
        int height = getMaxRowHeight();
        if (height > 0)
            setRowHeight(height);
    }

    public int getMaxRowHeight() {
        // Tallest preferred cell height across all columns; 0 when the table has no rows.
        int maxHeight = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            maxHeight = Math.max(
                    getMaxRowHeightForColumn(getColumnModel().getColumn(i)),
                    maxHeight);
        }
        return maxHeight;
    }

    /**
     * The renderer's preferred size is used, since a panel's maximum size is unbounded, and each
     * cell is rendered unselected.
     */
    public int getMaxRowHeightForColumn(TableColumn column) {
        int r = 0;
        int c = column.getModelIndex();
        // Each row's renderer is called once, so the cost grows with the row count.
        for (int i = 0; i < getRowCount(); i++) {
            Component comp = getCellRenderer(i, c).getTableCellRendererComponent(
                    this, getValueAt(i, c), false, false, i, c);
            r = Math.max(comp.getPreferredSize().height, r);
        }
        return r;
    }

    public void resizeTable(int minColumnWidth, int maxColumnWidth) {
        // Pins every column to its preferred width clamped to [min, max], then shares any spare
        // table width among the columns that were cut to max, in proportion to their preferred
        // widths. A zero column count with no max set divides by zero.
        int TABLE_WIDTH = getSize().width;
        int BALANCE_WIDTH = 0;
        int columnCount = getColumnCount();
        // A non-positive minimum falls back to 10 pixels and a non-positive maximum to an equal
        // share of the table width.
        if (minColumnWidth <= 0)
            minColumnWidth = 10;
        if (maxColumnWidth <= 0)
            maxColumnWidth = TABLE_WIDTH / columnCount;
        Vector savedWidthVector = new Vector();
        int totalWidth = 0;
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = getColumn(getColumnName(i));
            int width = getPreferredWidthForColumn(this, column);
            if (width < minColumnWidth)
                width = minColumnWidth;
            else if (width > maxColumnWidth) {
                // Columns cut to max are remembered with their preferred width, and totalWidth
                // sums only those preferred widths.
                savedWidthVector
                        .addElement(new Object[] { column, new Integer(width) });
                totalWidth += width;
                width = maxColumnWidth;
            }
            // Setting min and max to the same value fixes the column's width.
            column.setMinWidth(width);
            column.setMaxWidth(width);
            BALANCE_WIDTH += width;
        }
        // Example: width 600, three columns, so max 200; preferred widths 100, 300 and 250 become
        // 100, 200 and 200, leaving 100 spare. The two cut columns get 300/550×100 → 54 and
        // 250/550×100 → 45, and the last one takes the remainder of 1, giving 254 and 246. When no
        // column was cut, the spare width stays unassigned.
        if (TABLE_WIDTH != 0 && BALANCE_WIDTH < TABLE_WIDTH) {
            int diffWidth = TABLE_WIDTH - BALANCE_WIDTH;
            int tempBALWIDTH = 0;
            for (int i = 0; i < savedWidthVector.size(); i++) {
                Object[] preWidth = (Object[]) savedWidthVector.elementAt(i);
                TableColumn column = (TableColumn) preWidth[0];
                Integer integer = (Integer) preWidth[1];
                // share of the spare width in proportion to the preferred width
                int newwidth = (int) (integer.intValue() * 1.0f / totalWidth * diffWidth);
                tempBALWIDTH += newwidth;
                if (i == savedWidthVector.size() - 1) {
                    // the last column also takes the rounding remainder
                    int remainder = diffWidth - tempBALWIDTH;
                    column.setMinWidth(maxColumnWidth + newwidth + remainder);
                    column.setMaxWidth(maxColumnWidth + newwidth + remainder);
                } else {
                    column.setMinWidth(maxColumnWidth + newwidth);
                    column.setMaxWidth(maxColumnWidth + newwidth);
                }
            }
        }
        sizeColumnsToFit(0);
    }

    protected static int getPreferredWidthForColumn(JTable table,
            TableColumn column) {
        // Null arguments are rejected with IllegalArgumentException before any measuring.
        if (table == null) {
            throw new IllegalArgumentException("getPreferredWidthForColumn null table");
        }
        if (column == null) {
            throw new IllegalArgumentException("getPreferredWidthForColumn null table column");
        }
        // Two pixels of padding are added to both the header and the widest cell, and the larger
        // of the two wins.
        int headerWidth = columnHeaderWidth(table, column) + 2;
        int cellWidth = widestCellInColumn(table, column) + 2;
        return (headerWidth > cellWidth) ? headerWidth : cellWidth;
    }

    public ArrayList getLocations() {
        // Returns the model's own list, not a copy, so changes to it affect the table after the
        // next change event.
        return model.locations;
    }

    protected static int columnHeaderWidth(JTable table, TableColumn column) {
        // A column without its own header renderer is measured with the table header's default
        // renderer.
        TableCellRenderer renderer = column.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        return renderer.getTableCellRendererComponent(table,
                column.getHeaderValue(), false, false, 0, 0).getPreferredSize().width;
    }

    protected static int widestCellInColumn(JTable table, TableColumn column) {
        if (table == null) {
            throw new IllegalArgumentException("widestCellInColumn null table");
        }
        if (column == null) {
            throw new IllegalArgumentException("widestCellInColumn null table column");
        }
        int c = column.getModelIndex();
        TableCellRenderer cellRenderer;
        Component comp;
        int width;
        int maxw = 0;
        // Every row is rendered unselected and without focus, and the widest preferred width is
        // kept; an empty table gives 0.
        for (int r = 0; r < table.getRowCount(); r++) {
            cellRenderer = table.getCellRenderer(r, c);
            comp = cellRenderer.getTableCellRendererComponent(table,
                    table.getValueAt(r, c), false, false, r, c);
            width = comp.getPreferredSize().width;
            maxw = width > maxw ? width : maxw;
        }
        return maxw;
    }

    /**
     * The static synchronized method guards the flags map with the class lock. The resource path
     * is built from the code, so "de" loads /resources/images/flags/de.png. Any exception returns
     * null, and a failed lookup is not stored, so it is tried again on the next paint.
     */
    protected static synchronized ImageIcon getFlagIcon(String countryCode) {
        try {
            if (countryCode == null)
                return null;
            ImageIcon flagIcon = (ImageIcon) flags.get(countryCode);
            if (flagIcon == null) {
                flagIcon = new ImageIcon(
                        TimeTable.class
                                .getResource("/resources/images/flags/" + countryCode + ".png"));
                flags.put(countryCode, flagIcon);
            }
            return flagIcon;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Set false by the constructor; isCellEditable returns it for every cell.
     */
    protected boolean editable;
    /**
     * Live-mode flag fixed at construction; the renderers, the model and the constructor all read
     * it, together with the analog-clock setting, to choose the layout.
     */
    protected boolean update;
    /**
     * Non-null only for static tables.
     */
    protected LocationsPopup popup;
    /**
     * Created in the constructor before any renderer or listener uses it.
     */
    protected LocationsModel model;
}
