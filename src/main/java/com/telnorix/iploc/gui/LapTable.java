/*
 * Lists laps in a read-only three-column table of start, end and duration, each stored as a long
 * and shown as an elapsed-time string by LapRenderer. Callers change the rows through add, remove,
 * refresh and clear, which forward to the nested DatesModel; every change fires a full
 * data-changed event so the table rereads all rows. The static helpers measure header and cell
 * components to size rows and columns, and resizeTable uses them to fix each column's width within
 * limits and to share spare table width among the columns that were cut back.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.LapInfo;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.util.DateUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The purpose of JTable is very simple, this class displays tabular data by
 * using a TableModel (DatesModel). A user can change the column size by
 * dragging a column on the table. The order of the column can be rearranged by
 * a drag and drop operation.
 * 
 */
public class LapTable extends JTable {
    public static final int MOON_SIZE = 50;

    /**
     * One renderer instance per column; it returns itself, reconfigured for each cell, so the same
     * label paints every row of that column.
     */
    public static class LapRenderer extends JLabel implements TableCellRenderer {
        private final LapTable table;

        public LapRenderer(LapTable table) {
            this.table = table;

            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setVerticalAlignment(SwingConstants.CENTER);
            // Opaque so the background set for each cell is actually painted.
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The cast needs a Long, which getValueAt gives for all three columns, so start and
            // end go through the same elapsed formatting as duration.
            String elapsed = DateUtil.toElapsedString((Long) value);
            setText(elapsed);
            setToolTipText(elapsed);
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    /**
     * The purpose of the TableModel (DatesModel) is to be the intermediary
     * between the JTable and the user stored data. As laps are added to the
     * model, The JTable is notified.
     * 
     */
    public static class DatesModel extends AbstractTableModel implements
            TableModelListener {
        /**
         * Rows in display order; refresh replaces this reference with the caller's list, so
         * getDates returns that same list object.
         */
        protected ArrayList laps;
        protected boolean shafi;
        protected String[] columnNames;
        private final LapTable table;

        public DatesModel(LapTable table) {
            super();
            this.table = table;

            columnNames = new String[] {
                    ConfigManager.getInstance().getString("glopex.gui.lapstart"),
                    ConfigManager.getInstance().getString("glopex.gui.lapend"),
                    ConfigManager.getInstance().getString("glopex.gui.lapduration"),
            };

            // Store the data in a list
            laps = new ArrayList();
        }

        protected synchronized void add(LapInfo lap) {
            // Laps that are equal by equals are added once; a duplicate is ignored and fires no
            // event.
            if (laps.indexOf(lap) == -1) {
                laps.add(lap);
                fireTableDataChanged();
            }
        }

        protected synchronized void remove(LapInfo lap) {
            // Only the first equal lap is removed; a lap that is not present fires no event.
            int index = laps.indexOf(lap);
            if (index != -1) {
                laps.remove(index);
                fireTableDataChanged();
            }
        }

        /**
         * Fires a change without touching the list, so the table rereads every row.
         */
        protected synchronized void update() {
            fireTableDataChanged();
        }

        protected synchronized void refresh(ArrayList dates) {
            shafi = ConfigManager.getInstance().isAsrModeShafi();
            this.laps = dates;
            fireTableDataChanged();
        }

        /**
         * Columns 0, 1 and 2 map to start, end and duration, boxed as Long for LapRenderer; any
         * other column gives null.
         */
        public synchronized Object getValueAt(int row, int col) {
            LapInfo lap = (LapInfo) laps.get(row);
            switch (col) {
            case 0:
                return new Long(lap.getStart());
            case 1:
                return new Long(lap.getEnd());
            case 2:
                return new Long(lap.getDuration());
            }
            return null;
        }

        public synchronized void tableChanged(TableModelEvent e) {
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public synchronized int getRowCount() {
            return laps.size();
        }
    }

    /**
     * Created in the field initializer, so it exists before the constructor calls setModel.
     */
    protected DatesModel model = new DatesModel(this);

    /**
     * Constructor
     */
    public LapTable() {
        super();

        setModel(model);

        // Columns are found by their header text, so the three configured names need to differ;
        // with equal names the lookup returns the first match for each.
        for (int i = 0; i < 3; i++) {
            TableColumn column = getColumn(getColumnName(i));
            LapRenderer lapRenderer = new LapRenderer(this);
            column.setCellRenderer(lapRenderer);
        }
    }

    public void add(LapInfo info) {
        model.add(info);
    }

    public synchronized void remove(LapInfo info) {
        model.remove(info);
    }

    public void refresh(ArrayList dates) {
        model.refresh(dates);
    }

    /**
     * Clears by installing a new empty list, so a list obtained earlier from getDates keeps its
     * contents.
     */
    public void clear() {
        model.refresh(new ArrayList());
    }

    public void refresh(LapInfo lap) {
        // Replaces all rows with just this one lap.
        ArrayList al = new ArrayList();
        al.add(lap);
        model.refresh(al);
    }

    public void setMaxRowHeight() {
        // An empty table has no height to fit (0), so it keeps its row height.
        int height = getMaxRowHeight();
        if (height > 0)
            setRowHeight(height);
    }

    /**
     * Gives 0 when the table has no rows; setMaxRowHeight then leaves the row height as it is.
     */
    public int getMaxRowHeight() {
        int height = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            int columnHeight = getMaxRowHeightForColumn(getColumnModel().getColumn(i));
            height = Math.max(columnHeight, height);
        }
        return height;
    }

    /**
     * Renders each row's cell as unselected and unfocused and keeps the tallest maximum size; an
     * empty table gives 0. col is the column's model index.
     */
    public int getMaxRowHeightForColumn(TableColumn column) {
        int height = 0;
        int col = column.getModelIndex();
        for (int i = 0; i < getRowCount(); i++) {
            TableCellRenderer renderer = getCellRenderer(i, col);
            Component comp = renderer.getTableCellRendererComponent(this,
                    getValueAt(i, col), false, false, i, col);
            Dimension d = comp.getMaximumSize();
            height = Math.max(d.height, height);
        }

        return height;
    }

    // Set minimum and maximum widths
    public void resizeTable(int minWidth, int maxWidth) {
        // Fixes each column to its preferred width clamped to the range minWidth to maxWidth,
        // setting min and max width equal. A minWidth of 0 or less becomes 10, and a maxWidth of 0
        // or less becomes an equal share of the current table width. Columns cut to maxWidth then
        // share any leftover width in proportion to their preferred widths.
        int tableWidth = this.getSize().width;
        int columnCount = this.getColumnCount();

        if (minWidth <= 0)
            minWidth = 10;
        if (maxWidth <= 0)
            maxWidth = tableWidth / columnCount;

        Vector shrunkItems = new Vector();
        int totalWidth = 0;
        int totalShrinks = 0;

        for (int i = 0; i < columnCount; i++) {
            TableColumn column = this.getColumn(this.getColumnName(i));
            int width = getPreferredWidthForColumn(this, column);

            if (width < minWidth) {
                width = minWidth;
            } else if (width > maxWidth) {
                Object[] shrinkItem = new Object[2];
                shrinkItem[0] = column;
                shrinkItem[1] = new Integer(width);
                shrunkItems.addElement(shrinkItem);
                totalShrinks += width;
                width = maxWidth;
            }

            column.setMinWidth(width);
            column.setMaxWidth(width);
            totalWidth += width;
        }

        // Distribute extra space
        if ((tableWidth != 0) && (totalWidth < tableWidth)) {
            // Example: a table 600 wide, default maxWidth 200, preferred widths 100, 300 and 250.
            // The last two are cut to 200, so totalWidth is 500, totalShrinks 550 and extraSpace
            // 100; the second gets 300/550 of 100, which is 54, and the third 45 plus the
            // remainder 1, ending at 254 and 246 so the total is 600.
            int extraSpace = tableWidth - totalWidth;
            int totalExtra = 0;
            for (int i = 0; i < shrunkItems.size(); i++) {
                Object[] shrinkItem = (Object[]) shrunkItems.elementAt(i);
                TableColumn column = (TableColumn) shrinkItem[0];
                Integer origWidth = (Integer) shrinkItem[1];

                float percent = origWidth.intValue() * 100.0F / totalShrinks;
                int extra = (int) (extraSpace * percent / 100);
                totalExtra += extra;
                if (i == shrunkItems.size() - 1) { // the last one also takes the remainder
                    int difference = extraSpace - totalExtra;
                    column.setMinWidth(maxWidth + extra + difference);
                    column.setMaxWidth(maxWidth + extra + difference);
                } else {
                    column.setMinWidth(maxWidth + extra);
                    column.setMaxWidth(maxWidth + extra);
                }
            }
        }

        this.sizeColumnsToFit(0);
    }

    /**
     * The width is the larger of the header and the widest cell, each plus 2 pixels; an empty
     * table gives 0 + 2 for the cells, so the header decides.
     */
    protected static int getPreferredWidthForColumn(JTable table,
            TableColumn column) {
        if (table == null) {
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table");
        }
        if (column == null) {
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table column");
        }

        int columnWidth = 0;
        int headerWidth = 0;
        int cellWidth = 0;
        headerWidth = columnHeaderWidth(table, column);
        headerWidth += 2;
        cellWidth = widestCellInColumn(table, column);
        cellWidth += 2;
        columnWidth = (headerWidth > cellWidth) ? headerWidth : cellWidth;
        return columnWidth;
    }

    /**
     * @return ArrayList of start and end times
     */
    public ArrayList getDates() {
        // Returns the model's list itself, not a copy; changing it does not notify the table until
        // the model fires a change.
        return model.laps;
    }

    /*
     * Finds the width of a given columns header
     */
    protected static int columnHeaderWidth(JTable table, TableColumn column) {
        // A column's own header renderer is used if it has one; otherwise the table header's
        // default renderer is used.
        TableCellRenderer headerRenderer = column.getHeaderRenderer();

        if (headerRenderer == null)
            headerRenderer = table.getTableHeader().getDefaultRenderer();

        Component comp = headerRenderer.getTableCellRendererComponent(table,
                column.getHeaderValue(), false, false, 0, 0);

        return comp.getPreferredSize().width;
    }

    /*
     * Finds the width of the biggest cell in a given JTable JColumn
     */
    protected static int widestCellInColumn(JTable table, TableColumn column) {
        int columnWidth = 0;
        int cellWidth = 0;

        if (table == null) {
            throw new IllegalArgumentException("widestCellInColumn null table");
        }
        if (column == null) {
            throw new IllegalArgumentException(
                    "widestCellInColumn null table column");
        }

        int columnIndex = column.getModelIndex();
        // Uses the preferred width of each cell, while row height uses maximum size; an empty
        // table gives 0.
        for (int r = 0; r < table.getRowCount(); r++) {
            TableCellRenderer renderer = table.getCellRenderer(r, columnIndex);
            Component comp = renderer.getTableCellRendererComponent(table,
                    table.getValueAt(r, columnIndex), false, false, r,
                    columnIndex);
            cellWidth = comp.getPreferredSize().width;
            columnWidth = (cellWidth > columnWidth) ? cellWidth : columnWidth;
        }
        return columnWidth;
    }
}
