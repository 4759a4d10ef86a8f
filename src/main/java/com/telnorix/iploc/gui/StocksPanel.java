/*
 * Builds a portfolio view that lists every stock returned by StockManager in a SortedTable, with
 * summary labels above and below it and a column of action buttons beside it. StockModel holds the
 * Stock array and converts each row into cell values. Several JLabel renderers format those values
 * as amounts or "amount/percent" pairs. Each button reads the table's selected row, opens an
 * editor or detail dialog for that Stock, and for most of them then calls refresh() to reload the
 * array. The whole panel is wrapped in a JOptionPane that showDialog() displays with a single
 * close option.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.SortedTable;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.StockManager;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/** 
 * This class panel for displaying existing stocks.
 */
public class StocksPanel extends JPanel {
    /**
     * Renders a Float cell as formatted currency, and shows the same text as a tooltip so that
     * clipped values stay readable; it casts without a check, so it must only be placed on columns
     * whose getValueAt returns a Float.
     */
    public class MoneyRenderer extends JLabel implements TableCellRenderer {

        public MoneyRenderer() {
            super();
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        /**
         * One label instance is reused for every cell, so foreground and background are reset on
         * each call; otherwise colours from a selected row would carry over to unselected ones.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                        int row, int col) {
            Float amount = (Float) value;
            String price = CashTable.cnf.format(amount);
            setText(price);
            setToolTipText(price);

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
     * Renders the whole Stock as its change against the initial price, written as
     * "amount/percent".
     */
    public class InitialChangeRenderer extends JLabel implements TableCellRenderer {

        public InitialChangeRenderer() {
            super();
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        /**
         * Column 7 is given the Stock object itself, not a number, so that this renderer can read
         * both the absolute and the percentage figure from one cell value.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                        int row, int col) {
            Stock stock = (Stock) value;
            String price = CashTable.cnf.format(stock.getInitialChange()) + "/" + CashTable.pnf.format(stock.getInitialPChange());
            setText(price);
            setToolTipText(price);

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
     * Renders the day's change in the same "amount/percent" form, using the today getters of the
     * Stock placed in column 6.
     */
    public class TodayChangeRenderer extends JLabel implements TableCellRenderer {

        public TodayChangeRenderer() {
            super();
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                        int row, int col) {
            Stock stock = (Stock) value;
            String price = CashTable.cnf.format(stock.getTodayChange()) + "/" + CashTable.pnf.format(stock.getTodayPChange());
            setText(price);
            setToolTipText(price);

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
     * Shows the symbol as the cell text and puts the company name, plus the quote time when one is
     * known, in the tooltip.
     */
    public class SymbolRenderer extends JLabel implements TableCellRenderer {

        public SymbolRenderer() {
            super();
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                        int row, int col) {
            Stock e = (Stock) value;
            setText(e.getSymbol());

            // A date of zero or less counts as "no date", so the tooltip is only the company name;
            // a positive value is read as epoch milliseconds and formatted with the shared static
            // df, giving for example "Company @<formatted date>".
            String datestr = "";
            if (e.getDate() > 0) {
                datestr = " @" + df.format(new Date(e.getDate()));
            }
            setToolTipText(e.getCompany() + datestr);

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
     * Table model backed by a snapshot array of stocks; the synchronized methods keep a refresh
     * from replacing the array while a read is indexing it.
     */
    class StockModel extends AbstractTableModel implements ListSelectionListener {
        String[] columnNames;
        Stock[] stocks;
        /**
         * Lowest selected row index, updated by valueChanged; the buttons do not read it and
         * instead ask the table for getSelectedRow() directly.
         */
        int selected;

        StockModel() {
            // Nine headers are loaded from configuration in column order; the constructor later
            // finds columns by these names, so each name must be different from the others.
            columnNames = new String[] {
                            ConfigManager.getInstance().getString("glopex.gui.symbol"),
                            ConfigManager.getInstance().getString("glopex.gui.price"),
                            ConfigManager.getInstance().getString("glopex.gui.initialprice"),
                            ConfigManager.getInstance().getString("glopex.gui.qty"),
                            ConfigManager.getInstance().getString("glopex.gui.open"),
                            ConfigManager.getInstance().getString("glopex.gui.lastclose"),
                            ConfigManager.getInstance().getString("glopex.gui.todaychange"),
                            ConfigManager.getInstance().getString("glopex.gui.totalchange"),
                            ConfigManager.getInstance().getString("glopex.gui.value"), };
            refresh();
        }

        /**
         * Replaces the whole array with a new fetch and fires a full data change, so the table
         * rereads every row; if the fetch throws, the old array stays and the error is passed to
         * the dispatcher instead of being raised.
         */
        synchronized void refresh() {
            try {
                stocks = StockManager.getInstance().getAll();
                fireTableDataChanged();
            } catch (Throwable th) {
                DispatcherSupport.getInstance().fireErrorEvent("Unable to refresh newsgroups", th);
            }
        }

        public synchronized int getColumnCount() {
            return columnNames.length;
        }

        public synchronized String getColumnName(int col) {
            return columnNames[col];
        }

        public synchronized int getRowCount() {
            return stocks.length;
        }

        /**
         * Columns 0, 6 and 7 return the Stock itself for the object renderers, and the remaining
         * columns box a numeric getter as Float. An unknown column, or an exception while reading,
         * yields null; any failure is reported to the dispatcher.
         */
        public synchronized Object getValueAt(int row, int col) {
            try {
                switch (col) {
                    case 0:
                        return stocks[row];
                    case 1:
                        return new Float(stocks[row].getPrice());
                    case 2:
                        return new Float(stocks[row].getInitialPrice());
                    case 3:
                        // Quantity is boxed as Float like the other numbers, but no custom
                        // renderer is set on column 3, so the table's default renderer displays
                        // it.
                        return new Float(stocks[row].getCount());
                    case 4:
                        return new Float(stocks[row].getOpen());
                    case 5:
                        return new Float(stocks[row].getPreviousClose());
                    case 6:
                        return stocks[row];
                    case 7:
                        return stocks[row];
                    case 8:
                        return new Float(stocks[row].getMarketValue());
                }
            } catch (Throwable th) {
                DispatcherSupport.getInstance().fireErrorEvent("Unable to update table", th);
            }
            return null;
        }

        /**
         * Intermediate events sent while the user is still dragging the selection are skipped; an
         * empty selection keeps the previous index rather than resetting it.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (lsm.isSelectionEmpty()) {
                return;
            } else {
                selected = lsm.getMinSelectionIndex();
            }
        }
    }

    StockModel model;
    SortedTable table;
    JOptionPane pane;

    /**
     * Constructor for StocksPanel
     */
    public StocksPanel() throws Exception {
        setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        // The market value figures are read once here; refresh() does not update these labels, so
        // they keep the values from when the panel was built.
        double[] mv = StockManager.getInstance().getMarketValue();
        panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.mvalue")));
        // Shows element 0, then elements 2 and 3 as an "amount/percent" pair; element 1 appears
        // under its own label just below.
        panel.add(new JLabel(CashTable.cnf.format(mv[0]) + " " + CashTable.cnf.format(mv[2]) + "/"
                        + CashTable.pnf.format(mv[3])));
        panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.totprice")));
        panel.add(new JLabel(CashTable.cnf.format(mv[1])));
        add(panel, BorderLayout.NORTH);

        model = new StockModel();
        table = new SortedTable(model);

        // The custom renderers below are installed by looking up each column by its header name;
        // JTable returns the first column whose identifier matches, so headers with the same text
        // would send a renderer to the wrong column.
        table.setFormatOutput(false);
        table.getColumn(table.getColumnName(0)).setCellRenderer(new SymbolRenderer());
        table.getColumn(table.getColumnName(1)).setCellRenderer(new MoneyRenderer());
        table.getColumn(table.getColumnName(2)).setCellRenderer(new MoneyRenderer());
        table.getColumn(table.getColumnName(4)).setCellRenderer(new MoneyRenderer());
        table.getColumn(table.getColumnName(5)).setCellRenderer(new MoneyRenderer());
        table.getColumn(table.getColumnName(6)).setCellRenderer(new TodayChangeRenderer());
        table.getColumn(table.getColumnName(7)).setCellRenderer(new InitialChangeRenderer());
        table.getColumn(table.getColumnName(8)).setCellRenderer(new MoneyRenderer());
        // A double-click on a selected row opens the editor for that Stock and reloads the model
        // afterwards, so any edits show up in the table.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                try {
                    int row = table.getSelectedRow();
                    if ((row != -1) && (e.getClickCount() == 2)) {
                        new StockEditer(model.stocks[row]).showDialog();
                        model.refresh();
                    }
                } catch (Throwable th) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                                    getClass().getName() + ".mouseClicked failed", th);
                }
            }
        });
        // Only one row can be selected at a time, so each action works on exactly one Stock.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener is registered before the initial selection is set, so setting that
        // selection also runs valueChanged.
        table.getSelectionModel().addListSelectionListener(model);
        // Row 0 is preselected when there is at least one stock, so the action buttons work at
        // once; with no stocks, selected is set to -1 to mark that nothing is selected.
        if ((model.stocks != null) && (model.stocks.length > 0)) {
            table.getSelectionModel().setSelectionInterval(0, 0);
            model.selected = 0;
        } else {
            model.selected = -1;
        }
        add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));

        {
            // Refresh reloads the stock array from StockManager; the summary labels above and
            // below the table are not recomputed.
            JButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.refresh"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        model.refresh();
                    } catch (Throwable th) {
                        DispatcherSupport.getInstance().fireErrorEvent("Unable to create appointment", th);
                    }
                }
            });
            panel1.add(button);
        }
        {
            JButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.add"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // A null Stock asks the editor for a new entry; the model is reloaded
                        // afterwards so that the added stock appears.
                        new StockEditer(null).showDialog();
                        model.refresh();
                    } catch (Throwable th) {
                        DispatcherSupport.getInstance().fireErrorEvent("Unable to create appointment", th);
                    }
                }
            });
            panel1.add(button);
        }
        {
            JButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.remove"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Removal happens at once, with no confirmation step, and a reload follows so
                    // the row disappears; with no selection (-1) the button does nothing.
                    int row = table.getSelectedRow();
                    if (row != -1) {
                        try {
                            StockManager.getInstance().remove(model.stocks[row]);
                            model.refresh();
                        } catch (Throwable th) {
                            DispatcherSupport.getInstance().fireErrorEvent(
                                            "FavoriteLocationPanel failed to remove location", th);
                        }
                    }
                }
            });
            panel1.add(button);
        }
        {
            // Opens the same editor as a double-click, for the selected row.
            JButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.properties"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        int row = table.getSelectedRow();
                        if (row != -1) {
                            new StockEditer(model.stocks[row]).showDialog();
                            model.refresh();
                        }
                    } catch (Throwable th) {
                        DispatcherSupport.getInstance().fireErrorEvent("Unable to edit appointment", th);
                    }
                }
            });
            panel1.add(button);
        }
        {
            // Opens a quote and detail view for the selected stock, then reloads the model, since
            // the view may have changed the stored data.
            JButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.getquote"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        int row = table.getSelectedRow();
                        if (row != -1) {
                            new StockDetailsPanel(model.stocks[row]).showDialog();
                            model.refresh();
                        }
                    } catch (Throwable th) {
                        DispatcherSupport.getInstance().fireErrorEvent("Unable to edit appointment", th);
                    }
                }
            });
            panel1.add(button);
        }
        {
            // Opens notification settings for the selected stock; no refresh follows, because the
            // table columns shown do not depend on these settings.
            JButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.stocknotify"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        int row = table.getSelectedRow();
                        if (row != -1) {
                            new NotifyStockPanel(model.stocks[row]).showDialog();
                        }
                    } catch (Throwable th) {
                        DispatcherSupport.getInstance().fireErrorEvent("Unable to edit appointment", th);
                    }
                }
            });
            panel1.add(button);
        }
        // The value and cash-flow buttons are added only when configuration reports debug mode.
        if (ConfigManager.getInstance().isDebug()) {
            {
                JButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.valuepro"));
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        try {
                            int row = table.getSelectedRow();
                            if (row != -1) {
                                new StockValuePanel(model.stocks[row]).showDialog();
                            }
                        } catch (Throwable th) {
                            DispatcherSupport.getInstance().fireErrorEvent("Unable to start countdown for appointment", th);
                        }
                    }
                });
                panel1.add(button);
            }
            {
                JButton button = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.cashflow"));
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        try {
                            int row = table.getSelectedRow();
                            if (row != -1) {
                                new StockCashflowPanel(model.stocks[row]).showDialog();
                            }
                        } catch (Throwable th) {
                            DispatcherSupport.getInstance().fireErrorEvent("Unable to start countdown for appointment", th);
                        }
                    }
                });
                panel1.add(button);
            }
        }
        add(panel1, BorderLayout.EAST);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout());
        // Gain totals come as two "amount/percent" pairs, elements 0–1 and 2–3, shown under
        // separate labels; like the market value, they are computed only once, at construction.
        double[] totals = StockManager.getInstance().getGain();
        panel2.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.tgain")));
        panel2.add(new JLabel(CashTable.cnf.format(totals[0]) + "/" + CashTable.pnf.format(totals[1])));
        panel2.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.pgain")));
        panel2.add(new JLabel(CashTable.cnf.format(totals[2]) + "/" + CashTable.pnf.format(totals[3])));
        panel2.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.mvalue")));
        // Repeats market value element 0 here, alone, without its change pair.
        panel2.add(new JLabel(CashTable.cnf.format(mv[0])));
        add(panel2, BorderLayout.SOUTH);
        // The panel itself is the message of the option pane, and its only option is the
        // configured close label, so the dialog shows the portfolio with one button that dismisses
        // it.
        pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { ConfigManager
                        .getInstance().getString("glopex.gui.close"), }
        );
    }

    /**
     * Builds a fresh dialog from the stored pane on every call, titled with the configured
     * portfolio label and sized to the panel's preferred size.
     */
    public void showDialog() {
        JDialog dialog = pane.createDialog(this, ConfigManager.getInstance().getString("glopex.gui.portfolio"));
        dialog.pack();
        dialog.show();
    }

    /**
     * One date formatter, built from the configured pattern and locale, is shared by every
     * SymbolRenderer; it is created when the class loads, before any instance is constructed.
     */
    protected static DateFormat df = new SimpleDateFormat(ConfigManager.getInstance().getDateFormat(), ConfigManager
                    .getInstance().getLocale());

}
