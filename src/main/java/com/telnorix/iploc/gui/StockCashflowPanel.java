/*
 * Shows a read-only breakdown of one stock's discounted cash flow, opened through showDialog. The
 * constructor fetches a StockValue for the stock's symbol and takes its cash entry. From it, it
 * builds a heading, a scrollable CashTable and a grid of labelled totals formatted with
 * CashTable's currency format. All figures are read once during construction, so the dialog shows
 * a snapshot. The JOptionPane is created last, wrapping this panel, and showDialog turns it into a
 * modal dialog owned by the main frame.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.StockValue;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Displays stock dialog
 * 
 * 
 */
public class StockCashflowPanel extends JPanel {
	private StockValue value;
	private JOptionPane pane;

	/**
	 * Constructor
	 */
	public StockCashflowPanel(Stock stock) throws CloneNotSupportedException,
			IOException {
		// Any exception from fetching the valuation leaves the constructor, so no half-built panel
		// reaches the caller.
		value = StockValue.newStock(stock.getSymbol());
		// One entry feeds both the table and the grid, so both read the same object.
		StockValue.CashEntry entry = value.getCashEntry();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JLabel(ConfigManager.getInstance().messageFormatWithKey(
				"glopex.gui.cashheading", new Object[] {
						stock.getCompany() + " (" + stock.getSymbol() + ")" })));
		add(new JScrollPane(new CashTable(entry)));
		JPanel calcPanel = new JPanel();
		// The grid fills left to right, two label-value pairs per row. The 12 pairs and 4 blank
		// cells added below fill all 24 cells, so adding or removing a pair shifts every later
		// figure to the other column.
		calcPanel.setLayout(new GridLayout(6, 4));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.derp")));
		calcPanel.add(new JLabel(CashTable.cnf.format(entry
				.getDiscountedExcess())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.totvalue")));
		calcPanel.add(new JLabel(CashTable.cnf.format(entry.getTotalValue())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.disvalue")));
		calcPanel
				.add(new JLabel(CashTable.cnf.format(entry.getResidualValue())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.lessdebt")));
		calcPanel.add(new JLabel(CashTable.cnf.format(entry.getDebt())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.stassets")));
		calcPanel.add(new JLabel(CashTable.cnf.format(entry
				.getShortTermAssets())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.lessprefstock")));
		calcPanel
				.add(new JLabel(CashTable.cnf.format(entry.getPreferredStock())));

		// The total value is shown a second time here, on the left of row four.
		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.totvalue")));
		calcPanel.add(new JLabel(CashTable.cnf.format(entry.getTotalValue())));
		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.stliabs")));
		calcPanel.add(new JLabel(CashTable.cnf.format(entry
				.getShortTermLiabs())));
		
		// These two blanks fill the left half of row five, so the tvtce pair sits in the right
		// column. The two blanks further down do the same for the intrinsic value on row six.
		calcPanel.add(new JLabel(""));
		calcPanel.add(new JLabel(""));
		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.tvtce")));
		calcPanel.add(new JLabel(CashTable.cnf.format(entry.getEquity())));
		
		calcPanel.add(new JLabel(""));
		calcPanel.add(new JLabel(""));
		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.ivalue")));
		calcPanel.add(new JLabel(CashTable.cnf.format(entry
				.getIntrinsicValue())));
		add(calcPanel);
		// DEFAULT_OPTION gives the pane a single OK button, with this panel as its message.
		pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.DEFAULT_OPTION);
	}

	/**
	 * Shows the cash-flow dialog
	 */
	public void showDialog() {
		// The dialog is modal, so show() blocks the caller until the user closes it.
		JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString("glopex.gui.cashflow"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}
}
