/*
 * Shows a read-only table of AstroInfo rows in seven columns. The columns are filled from the
 * getters for sunrise, sunset, sun noon, moonrise, moonset, moon phase and full moons. DatesModel
 * holds the row list and maps each column index to a getter, and three columns yield a pair of
 * dates. The constructor binds each column to a renderer that either formats the value, or the
 * first of a pair, as text, or draws a phase icon. For a pair, the second value becomes the
 * tooltip. Helper methods render cells off-screen to measure them, then fit row heights and column
 * widths to the content and to the table's current width.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.telnorix.iploc.AstroInfo;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SunTable extends JTable {

    /**
     * Shows a Date as month/day/year text, with the Date's full toString() as the tooltip. Colours
     * follow the table's selection or normal colours.
     */
    public static class DateRenderer extends JLabel implements
            TableCellRenderer {
        public DateRenderer(final SunTable t) {
            super();
            this.owner = t;
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setVerticalAlignment(SwingConstants.CENTER);
            this.setOpaque(true);
        }

        public Component getTableCellRendererComponent(
                final JTable table, final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            final Date d = (Date) value;
            this.setText(shortF.format(d));
            this.setToolTipText(d.toString());
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }

            return this;
        }

        private final SunTable owner;
    }

    /**
     * Expects a two-element Object array of Dates. The first element becomes the cell text and the
     * second the tooltip, both in month/day/year form. For the full-moon column, the model puts
     * the next date first and the previous one second.
     */
    public static class DoubleDateRenderer extends JLabel implements
            TableCellRenderer {
        public DoubleDateRenderer(final SunTable t) {
            super();
            this.owner = t;
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setVerticalAlignment(SwingConstants.CENTER);
            this.setOpaque(true);
        }

        public Component getTableCellRendererComponent(
                final JTable table, final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            final Object[] array = (Object[]) value;
            this.setText(shortF.format((Date) array[0]));
            this.setToolTipText(shortF.format((Date) array[1]));
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }

            return this;
        }

        private final SunTable owner;
    }

    /**
     * Works like DateRenderer but formats with the configured time pattern, so only the time of
     * day appears in the cell.
     */
    public static class TimeRenderer extends JLabel implements
            TableCellRenderer {
        public TimeRenderer(final SunTable t) {
            super();
            this.owner = t;
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setVerticalAlignment(SwingConstants.CENTER);
            this.setOpaque(true);
        }

        public Component getTableCellRendererComponent(
                final JTable table, final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            final Date d = (Date) value;
            this.setText(timeF.format(d));
            this.setToolTipText(d.toString());
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }

            return this;
        }

        private final SunTable owner;
    }

    /**
     * The time-pattern version of the pair renderer. The sunrise and sunset columns hand it a
     * getter's value together with its "2" counterpart.
     */
    public static class DoubleTimeRenderer extends JLabel implements
            TableCellRenderer {
        public DoubleTimeRenderer(final SunTable t) {
            super();
            this.owner = t;
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setVerticalAlignment(SwingConstants.CENTER);
            this.setOpaque(true);
        }

        public Component getTableCellRendererComponent(
                final JTable table, final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            final Object[] array = (Object[]) value;
            this.setText(timeF.format((Date) array[0]));
            this.setToolTipText(timeF.format((Date) array[1]));
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }

            return this;
        }

        private final SunTable owner;
    }

    /**
     * Loads eight icons from the classpath, where index i holds moon(i+1).gif. The percent
     * formatter is used only for the tooltip.
     */
    public static class MoonRenderer extends JLabel implements
            TableCellRenderer {
        public MoonRenderer(final SunTable t) {
            super();
            this.owner = t;
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setVerticalAlignment(SwingConstants.CENTER);
            this.setOpaque(true);

            this.icons = new ImageIcon[8];
            for (int i = 0; i < this.icons.length; i++) {
                this.icons[i] = new ImageIcon(this.getClass().getResource(
                        "/resources/images/moon" + (i + 1) + ".gif"));
            }
            this.fmt = NumberFormat.getPercentInstance();
        }

        public Component getTableCellRendererComponent(
                final JTable table, final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            // The value is scaled by 100 and sorted into buckets: under 5 gives icon 0, under 15
            // gives 1, under 25 gives 2, under 40 gives 3, under 60 gives 4, under 75 gives 5,
            // under 95 gives 6, and anything else gives 7. For example, 0.3 becomes 30, which
            // selects icons[3].
            final double f = ((Double) value).doubleValue();

            // Appears only in the tooltip: (int)(0.3 * 100 / 30) is 1, so 0.3 shows its percent
            // text followed by [1].
            final int indx = (int) (f * 100 / 30);
            this.setText("");

            this.setToolTipText(this.fmt.format(f) + " [" + indx + "]");
            final double prs = f * 100;
            if (prs < 5) {
                this.setIcon(this.icons[0]);
            } else if (prs < 15) {
                this.setIcon(this.icons[1]);
            } else if (prs < 25) {
                this.setIcon(this.icons[2]);
            } else if (prs < 40) {
                this.setIcon(this.icons[3]);
            } else if (prs < 60) {
                this.setIcon(this.icons[4]);
            } else if (prs < 75) {
                this.setIcon(this.icons[5]);
            } else if (prs < 95) {
                this.setIcon(this.icons[6]);
            } else {
                this.setIcon(this.icons[7]);
            }
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                // Unselected cells get a black background instead of the table's own, behind the
                // icon.
                super.setBackground(Color.black);
            }

            return this;
        }

        private ImageIcon[] icons;
        private NumberFormat fmt;
        private final SunTable owner;
    }

    /**
     * Keeps AstroInfo rows in an ArrayList. add and remove locate rows with indexOf, which uses
     * equals, so an equal row is not added twice and removal deletes the first match. Every change
     * fires a full data-changed event, so the table reloads all rows.
     */
    public static class DatesModel extends AbstractTableModel implements
            TableModelListener {
        public DatesModel(final SunTable t) {
            this.owner = t;
            this.columnNames = new String[] {
                    ConfigManager.getInstance().getString("glopex.gui.sunrise"),
                    ConfigManager.getInstance().getString("glopex.gui.sunset"),
                    ConfigManager.getInstance().getString("glopex.gui.sunnoon"),
                    ConfigManager.getInstance().getString("glopex.gui.moonrise"),
                    ConfigManager.getInstance().getString("glopex.gui.moonset"),
                    ConfigManager.getInstance().getString("glopex.gui.moonphase"),
                    ConfigManager.getInstance().getString("glopex.gui.fullmoon") };
            this.times = new ArrayList();
        }

        protected synchronized void add(final AstroInfo ti) {
            if (this.times.indexOf(ti) == -1) {
                this.times.add(ti);
                super.fireTableDataChanged();
            }
        }

        protected synchronized void remove(final AstroInfo ti) {
            final int index = this.times.indexOf(ti);
            if (index != -1) {
                this.times.remove(index);
                super.fireTableDataChanged();
            }
        }

        protected synchronized void update() {
            super.fireTableDataChanged();
        }

        /**
         * Replaces the row list with the caller's list object itself, so the table reads that list
         * from now on. Also re-reads the Asr mode flag from the configuration.
         */
        protected synchronized void refresh(final ArrayList times) {
            this.shafi = ConfigManager.getInstance().isAsrModeShafi();

            this.times = times;
            super.fireTableDataChanged();
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }

        @Override
        public int getColumnCount() {
            return this.columnNames.length;
        }

        @Override
        public String getColumnName(final int column) {
            return this.columnNames[column];
        }

        /**
         * Columns 0, 1 and 6 return two-element arrays for the pair renderers. Column 5 boxes the
         * phase as a Double for MoonRenderer. Any other index returns null.
         */
        @Override
        public synchronized Object getValueAt(final int row, final int col) {
            final AstroInfo ti = (AstroInfo) this.times.get(row);
            switch (col) {
            case 0:
                return new Object[] { ti.getSunrise(), ti.getSunrise2() };
            case 1:
                return new Object[] { ti.getSunset(), ti.getSunset2() };
            case 2:
                return ti.getSunnoon();
            case 3:
                return ti.getMoonrise();
            case 4:
                return ti.getMoonset();
            case 5:
                return new Double(ti.getMoonphase());
            case 6:
                return new Object[] { ti.getNextFullmoon(), ti.getPrevFullmoon() };
            default:
                return null;
            }
        }

        @Override
        public synchronized int getRowCount() {
            return this.times.size();
        }

        /**
         * Empty, so the model does nothing when it receives table events.
         */
        public synchronized void tableChanged(final TableModelEvent e) {
        }

        protected String[] columnNames;
        protected ArrayList times;
        protected boolean shafi;
        private final SunTable owner;
    }

    /**
     * model is a field initialiser and already exists when setModel runs. Renderers are attached
     * by looking each column up through its header text, in the same order as the cases in
     * getValueAt. Every row starts MOON_SIZE pixels tall.
     */
    public SunTable() { 
        super();
        this.setModel(this.model);

        this.getColumn(this.getColumnName(0)).setCellRenderer(
                new DoubleTimeRenderer(this));
        this.getColumn(this.getColumnName(1)).setCellRenderer(
                new DoubleTimeRenderer(this));
        this.getColumn(this.getColumnName(2))
                .setCellRenderer(new TimeRenderer(this));
        this.getColumn(this.getColumnName(3))
                .setCellRenderer(new TimeRenderer(this));
        this.getColumn(this.getColumnName(4))
                .setCellRenderer(new TimeRenderer(this));
        this.getColumn(this.getColumnName(5))
                .setCellRenderer(new MoonRenderer(this));
        this.getColumn(this.getColumnName(6)).setCellRenderer(
                new DoubleDateRenderer(this));

        super.setRowHeight(MOON_SIZE);
        
    }

    public void add(final AstroInfo ti) {
        this.model.add(ti);
    }

    public synchronized void remove(final AstroInfo ti) {
        this.model.remove(ti);
    }

    public void refresh(final ArrayList times) {
        this.model.refresh(times);
    }

    /**
     * Wraps the single row in a new list, so the table afterwards holds only that row.
     */
    public void refresh(final AstroInfo ti) {
        final ArrayList al = new ArrayList();
        al.add(ti);
        this.model.refresh(al);
    }

    public void setMaxRowHeight() {
        // An empty table has no height to fit (0), so it keeps its row height.
        final int height = this.getMaxRowHeight();
        if (height > 0)
            super.setRowHeight(height);
    }

    /**
     * The tallest cell over all columns. It is 0 when the table has no rows.
     */
    public int getMaxRowHeight() {
        int tempheight = 0;
        int maxheight = 0;

        for (int i = 0; i < this.getColumnCount(); i++) {
            tempheight = this.getMaxRowHeightForColumn(this.getColumnModel()
                    .getColumn(i));

            maxheight = Math.max(tempheight, maxheight);
        }

        return maxheight;

    }

    /**
     * Renders every cell of the column as unselected and takes the largest height from the
     * component's maximum size.
     */
    public int getMaxRowHeightForColumn(final TableColumn tablecolumn) {
        int tempheight = 0;
        int maxheight = 0;

        final int column = tablecolumn.getModelIndex();

        for (int row = 0; row < this.getRowCount(); row++) {
            // Get the row height
            tempheight = this
                    .getCellRenderer(row, column)
                    .getTableCellRendererComponent(this,
                            this.getValueAt(row, column), false, false, row, column)
                    .getMaximumSize().height;

            maxheight = Math.max(tempheight, maxheight);
        }

        return maxheight;

    }

    /**
     * Pins each column to a width based on its preferred width. A column narrower than min0 is
     * raised to min0, and one wider than max is capped at max and remembered. If the columns then
     * fill less than the table's current width, the leftover space goes to the capped columns in
     * proportion to their preferred widths.
     */
    public void resizeTable(final int min, final int maxp) {
        final Dimension parentSize = this.getSize();
        final int parentWidth = parentSize.width;
        final int columnCount = this.getColumnCount();

        // Non-positive limits fall back to defaults
        final int min0 = (min <= 0) ? 10 : min;
        // When maxp is not positive, the cap is an even share of the current width: 700 pixels
        // over 7 columns gives 100.
        final int max = (maxp <= 0) ? parentWidth / (columnCount)
                : maxp;

        int tmpwidth = 0;
        int tablewidth = 0;
        final Vector flexcols = new Vector();

        int widthofbeyondmaxcols = 0;

        for (int i = 0; i < columnCount; i++) {
            final TableColumn column = this.getColumn(this.getColumnName(i));

            tmpwidth = SunTable.getPreferredWidthForColumn(this, column);

            if (tmpwidth < min0) {
                tmpwidth = min0; // this column is too skinny.
            } else if (tmpwidth > max) {
                // remember the preferred width, the column gets max for now
                flexcols.addElement(new Object[] { column, new Integer(tmpwidth) });
                widthofbeyondmaxcols += tmpwidth;

                tmpwidth = max;
            }

            // Setting the same minimum and maximum fixes the column at exactly this width.
            column.setMinWidth(tmpwidth);
            column.setMaxWidth(tmpwidth);
            tablewidth += tmpwidth;
        }

        if (parentWidth != 0 && tablewidth < parentWidth) {
            // Spread the free space over the columns wider than max,
            // in proportion to their preferred widths
            final int diff = parentWidth - tablewidth;

            int slackTaken = 0;
            int slackRemaining = 0;

            for (int i = 0; i < flexcols.size(); i++) {
                final Object[] avector = (Object[]) flexcols.elementAt(i);
                final TableColumn column = (TableColumn) avector[0];
                final Integer width = (Integer) avector[1];
                // For example, at width 700 five columns prefer 50 and two prefer 150 and 250. The
                // small columns take 250 and the capped ones 200, so diff is 250. The shares are
                // 150/400*250 = 93 and 250/400*250 = 156, which sum to 249. The last column also
                // gets the remaining 1, giving widths 193 and 257 and a total of 700.
                final int share = (int) (width.intValue() * 1.0F / widthofbeyondmaxcols * diff);
                slackTaken += share;

                // Casting to int drops fractions, so the last column, once every share is
                // counted, also takes the remainder. This makes the shares add up to diff.
                if (i == flexcols.size() - 1) {
                    // the last column also takes the rounding remainder
                    slackRemaining = diff - slackTaken;
                    column.setMinWidth(max + share + slackRemaining);
                    column.setMaxWidth(max + share + slackRemaining);

                } else {
                    column.setMinWidth(max + share);
                    column.setMaxWidth(max + share);

                }
            }

        }

        // Lets the table fit its columns to its width, within the widths pinned above.
        this.sizeColumnsToFit(0);
    }

    /**
     * The width is the larger of the header and the widest cell, plus 2 pixels. A null table or
     * column throws IllegalArgumentException.
     */
    protected static int getPreferredWidthForColumn(
            final JTable table, final TableColumn col) {
        int width;

        if (table == null) {
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table");
        }

        if (col == null) {
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table column");
        }

        // Take the wider of the header and data widths from the
        // default renderers
        width = Math.max(SunTable.columnHeaderWidth(table, col), SunTable
                .widestCellInColumn(table, col));

        width += 2;

        return width;
    }

    /**
     * Returns the model's own list object. Changing that list fires no model event.
     */
    public ArrayList getDates() {
        return this.model.times;
    }

    protected static int columnHeaderWidth(final JTable table,
            final TableColumn col) {
        // Find the width of the column header, using the table's default
        // header renderer if the column has none

        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }

        // Row and column 0 are passed only because the renderer interface requires them. The
        // header value is what gets measured.
        final Component comp = renderer.getTableCellRendererComponent(
                table, col.getHeaderValue(), false, false, 0, 0);

        return comp.getPreferredSize().width;
    }

    protected static int widestCellInColumn(final JTable table,
            final TableColumn col) {
        // What is the width of the widest piece of the data
        // in the cells of the given column?

        if (table == null) {
            throw new IllegalArgumentException(
                    "widestCellInColumn null table");
        }

        if (col == null) {
            throw new IllegalArgumentException(
                    "widestCellInColumn null table column");
        }

        // Stays 0 when the table has no rows, so an empty column is sized by its header alone.
        int width = 0;
        final int column = col.getModelIndex();
        int maxWidth = 0;

        // Get the width of the widest row in this column
        for (int row = 0; row < table.getRowCount(); row++) {

            width = table.getCellRenderer(row, column)
                    .getTableCellRendererComponent(table,
                            table.getValueAt(row, column), false, false, row,
                            column).getPreferredSize().width;

            maxWidth = width > maxWidth ? width : maxWidth;

        }

        return maxWidth;
    }
    
    /**
     * Row height in pixels set by the constructor, matching the moon icons.
     */
    public static final int MOON_SIZE = 50;
    protected DatesModel model = new DatesModel(this);

    /**
     * The pattern and locale are read from the configuration once, when the class loads. Every
     * table and renderer shares these formatters.
     */
    protected static final DateFormat timeF = new SimpleDateFormat(
            ConfigManager.getInstance().getTimeFormat(),
            ConfigManager.getInstance().getLocale());
    protected static final DateFormat shortF = new SimpleDateFormat(
            "MM/dd/yyyy", ConfigManager.getInstance().getLocale());
    protected static final SimpleDateFormat dateF = new SimpleDateFormat(
            ConfigManager.getInstance().getDateFormat(),
            ConfigManager.getInstance().getLocale());
}
