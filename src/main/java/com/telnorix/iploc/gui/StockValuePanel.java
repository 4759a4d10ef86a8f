/*
 * Shows the inputs and result of one stock's valuation in a read-only dialog. The constructor
 * fetches a StockValue for the stock's symbol, then adds a heading, a row with the intrinsic value
 * and a grid of the model's inputs. These use the currency, number and percent formats shared from
 * CashTable. Rates come back as whole percentages and are divided by 100 before formatting.
 * showDialog builds a modal dialog from the pane created last and disposes it once the user closes
 * it.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.StockValue;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Displays stock dialog
 * 
 * 
 */
public class StockValuePanel extends JPanel {
	/**
	 * The valuation is read only during construction, so the dialog shows the figures as they
	 * stood then.
	 */
	private StockValue value;
	private JOptionPane pane;

	/**
	 * Constructor
	 */
	public StockValuePanel(Stock stock) throws CloneNotSupportedException,
			IOException {
		// Any exception from fetching the valuation ends construction before any component is
		// added.
		value = StockValue.newStock(stock.getSymbol());
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(new JLabel(ConfigManager.getInstance().messageFormatWithKey(
				"glopex.gui.valueheading",
				new Object[] { stock.getCompany() + " (" + stock.getSymbol() + ")" })));
		add(panel);

		JPanel valuePanel = new JPanel();
		// The intrinsic value sits alone above the grid, as a single label-value row.
		valuePanel.setLayout(new GridLayout(1, 2));
		valuePanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.ivalue")));
		valuePanel.add(new JLabel(CashTable.cnf.format(value
				.getIntrinsicValue())));

		add(valuePanel);

		JPanel calcPanel = new JPanel();
		// The 20 label-value pairs fill all 40 cells exactly, two pairs per row. Inserting or
		// removing one pair moves every later figure to the other column.
		calcPanel.setLayout(new GridLayout(10, 4));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.erpy")));
		// The excess return period is a plain count, so it uses the number format rather than
		// currency.
		calcPanel.add(new JLabel(CashTable.nf
				.format(value.getExcessReturnPeriod())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.deprate")));
		// Each rate here is divided by 100 with float division, so a depreciation rate of 7.5
		// becomes 0.075 for the percent format. The other percentage rows follow the same rule.
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getDepreciationRate() / 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.revenues")));
		calcPanel
				.add(new JLabel(CashTable.cnf.format(value.getRevenues())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.invrate")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getInvestmentRate() / 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.grate")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getRevenueGrowthRate() / 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.wcap")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getWorkingCapitalPerc() / 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.nopDesc")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getNetOperProfitMarginPerc() / 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.stassets")));
		calcPanel.add(new JLabel(CashTable.cnf.format(value
				.getShortTermAssets())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.taxrate")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value.getTaxRate()
				/ 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.stliabs")));
		calcPanel.add(new JLabel(CashTable.cnf.format(value
				.getShortTermLiabs())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.price")));
		// The price shown comes from the valuation object, not from the Stock passed in.
		calcPanel.add(new JLabel(CashTable.cnf.format(value.getStockPrice())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.eqrp")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getEquityRiskPremiumPerc() / 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.outshares")));
		calcPanel.add(new JLabel(CashTable.nf.format(value
				.getOutstandingShares())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.cobeta")));
		// Beta is a plain ratio, so it uses the number format.
		calcPanel
				.add(new JLabel(CashTable.nf.format(value.getCompanyBeta())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.yield10")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getTenYearsTreasuryYieldPerc() / 100f)));
		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.valuedebt")));
		calcPanel.add(new JLabel(CashTable.cnf.format(value
				.getValueDebtOut())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.bondst")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getBondSpreadTreasuryPerc() / 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.vpso")));
		calcPanel.add(new JLabel(CashTable.cnf.format(value
				.getValuePreferredStockOut())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.pyield")));
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getPreferredStockYieldPerc() / 100f)));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.wacc")));
		// The weighted average cost of capital is scaled by 100 like the other percentages.
		calcPanel.add(new JLabel(CashTable.pnf.format(value
				.getCompanyWaccPerc()
				/ 100f)));

		add(calcPanel);
		pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.DEFAULT_OPTION);
	}

	/**
	 * Shows the valuation dialog
	 */
	public void showDialog() {
		JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString("glopex.gui.valuepro"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
		// After the modal show returns, dispose releases the dialog's window. A later showDialog
		// call creates a new dialog from the same pane.
		dialog.dispose();
	}
}
