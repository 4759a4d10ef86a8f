package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** The panels index their own lists with getSelectedRow(), whatever the sort order shown. */
public class SortedTableTest {

    @Test
    public void sortsByValueAndSelectedRowStaysTheModelIndex() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
                { "IBM", Float.valueOf(100f) }, { "AAPL", Float.valueOf(9f) },
                { "MSFT", Float.valueOf(25f) } }, new Object[] { "Symbol", "Price" });
        SortedTable table = new SortedTable(model);

        table.getRowSorter().toggleSortOrder(1); // a click on the price header
        assertEquals(Float.valueOf(9f), table.getValueAt(0, 1)); // numbers, not text, order
        assertEquals(Float.valueOf(25f), table.getValueAt(1, 1));

        // Sorted by symbol, the rows show AAPL, IBM, MSFT while the model keeps IBM, AAPL, MSFT.
        table.getRowSorter().toggleSortOrder(0);
        assertEquals("AAPL", table.getValueAt(0, 0));
        table.getSelectionModel().setSelectionInterval(2, 2); // MSFT, shown last
        // getSelectedRow gives the model index: shown row 2 is MSFT, model row 2.
        assertEquals(2, table.getSelectedRow());
        table.getSelectionModel().setSelectionInterval(0, 0); // AAPL, shown first
        // Shown row 0, AAPL, is model row 1.
        assertEquals(1, table.getSelectedRow());
    }
}
