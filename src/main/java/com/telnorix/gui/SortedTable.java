package com.telnorix.gui;

import java.awt.Component;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table whose rows are sorted by clicking a column header (again to reverse). Numbers, dates and
 * other comparable values sort by their own order, everything else by its text. Callers keep
 * indexing their own model with getSelectedRow(), so it answers with the model index of the
 * selected row. By default numbers and dates are shown formatted for the locale.
 */
public class SortedTable extends JTable {
    /** Compares values of the same comparable class by their order, anything else by text. */
    private static final Comparator VALUE_ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            // The same-class check keeps, e.g., an Integer from being compared with a Long. Those
            // values and nulls compare as text, so "10" sorts before "9".
            if (a != null && b != null && a.getClass() == b.getClass()
                    && a instanceof Comparable) {
                return ((Comparable) a).compareTo(b);
            }
            return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        }
    };

    /** Shows numbers and dates in the formats of the locale. */
    private static class FormatRenderer extends DefaultTableCellRenderer {
        protected void setValue(Object value) {
            if (value instanceof Number) {
                // Formats come from the default locale at each paint, not at construction.
                value = NumberFormat.getInstance().format(value);
            } else if (value instanceof Date) {
                value = DateFormat.getDateTimeInstance().format((Date) value);
            }
            super.setValue(value);
        }
    }

    public SortedTable(TableModel model) {
        super(model);
        setRowSorter(new TableRowSorter(model) {
            public Comparator getComparator(int column) {
                return VALUE_ORDER;
            }

            protected boolean useToString(int column) {
                // false hands the cell values themselves to VALUE_ORDER instead of their strings.
                return false;
            }
        });
        setFormatOutput(true);
    }

    /** true shows numbers and dates formatted; false leaves them to the plain renderers. */
    public void setFormatOutput(boolean format) {
        // This is registered for Object only. Columns whose model class is Number or Date keep
        // JTable's own renderers for those classes.
        setDefaultRenderer(Object.class, format ? new FormatRenderer()
                : new DefaultTableCellRenderer.UIResource());
    }

    /** The model index of the selected row, or -1 when none is selected. */
    public int getSelectedRow() {
        int row = super.getSelectedRow();
        // Indexes from the inherited JTable methods stay view indexes, so they must not be mixed
        // with this one.
        return row == -1 ? -1 : convertRowIndexToModel(row);
    }
}
