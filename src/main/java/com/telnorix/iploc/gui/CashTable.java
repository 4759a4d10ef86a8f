/*
 * Displays one valuation's cash flow, one row per period, in a JTable whose model reads
 * entry.getFlow() afresh on each call, so the rows follow whatever array the entry holds at
 * repaint time. Headers come from COLUMN_KEYS through ConfigManager, and each cell is a
 * preformatted string that one shared renderer right-aligns.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.StockValue;
import com.telnorix.iploc.util.ConfigManager;

import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Read-only table of the discounted cash flow of a valuation, one row per period. Also holds the
 * currency, percent and number formats that the stock windows share.
 */
public class CashTable extends JTable {
    /**
     * getCurrencyInstance with no argument uses the JVM default locale, not ConfigManager's
     * locale.
     */
    public static final NumberFormat cnf = NumberFormat.getCurrencyInstance();
    /**
     * Formats fractions: 0.1234 prints as 12.34%.
     */
    public static final NumberFormat pnf = NumberFormat.getPercentInstance();
    /**
     * A plain number format in the default locale; by default it keeps at most three fraction
     * digits, so 0.90909 prints as 0.909.
     */
    public static final NumberFormat nf = NumberFormat.getNumberInstance();
    static {
        // At least two fraction digits, so 0.5 prints as 50.00% rather than 50%.
        pnf.setMinimumFractionDigits(2);
    }

    /**
     * The key order fixes the column order and must match the cases in getValueAt: there are 13
     * keys, and index 12 falls to the default case, the running sum.
     */
    static final String[] COLUMN_KEYS = { "glopex.gui.period",
            "glopex.gui.revenues", "glopex.gui.nop", "glopex.gui.adjtaxes",
            "glopex.gui.nopat", "glopex.gui.investment",
            "glopex.gui.depreciation", "glopex.gui.chinvestment",
            "glopex.gui.chwcap", "glopex.gui.fcff", "glopex.gui.discfactor",
            "glopex.gui.discfcff", "glopex.gui.fcffsum" };

    public CashTable(final StockValue.CashEntry entry) {
        super(new AbstractTableModel() {
            public int getColumnCount() {
                return COLUMN_KEYS.length;
            }

            public String getColumnName(int col) {
                return ConfigManager.getInstance().getString(COLUMN_KEYS[col]);
            }

            public int getRowCount() {
                // A null flow gives zero rows, so getValueAt is never asked for a row.
                return entry.getFlow() == null ? 0 : entry.getFlow().length;
            }

            /**
             * Money columns use cnf; the period is a plain number and the discount factor uses
             * nf.
             */
            public Object getValueAt(int row, int col) {
                // The row's entry is looked up on every cell request rather than cached.
                StockValue.CashFlow f = entry.getFlow()[row];
                switch (col) {
                case 0:
                    return String.valueOf(f.getPeriod());
                case 1:
                    return cnf.format(f.getRevenues());
                case 2:
                    return cnf.format(f.getNop());
                case 3:
                    return cnf.format(f.getAdjTaxes());
                case 4:
                    return cnf.format(f.getNopat());
                case 5:
                    return cnf.format(f.getInvestment());
                case 6:
                    return cnf.format(f.getDepreciation());
                case 7:
                    return cnf.format(f.getChangeInInvestment());
                case 8:
                    return cnf.format(f.getChangeInWorkingCapital());
                case 9:
                    return cnf.format(f.getFcff());
                case 10:
                    // The discount factor is a ratio, not money, so nf prints it, e.g. 0.909 for
                    // 0.90909.
                    return nf.format(f.getDiscountedFactor());
                case 11:
                    return cnf.format(f.getDiscountedFcff());
                default:
                    return cnf.format(f.getFcffSum());
                }
            }
        });
        // All cells are strings, so setting the renderer for Object.class right-aligns every
        // column.
        DefaultTableCellRenderer right = new DefaultTableCellRenderer();
        right.setHorizontalAlignment(SwingConstants.RIGHT);
        setDefaultRenderer(Object.class, right);
        // With AUTO_RESIZE_OFF each of the 13 columns keeps its own width instead of being
        // squeezed into the viewport.
        setAutoResizeMode(AUTO_RESIZE_OFF);
    }
}
