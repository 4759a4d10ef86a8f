/*
 * Shows the current market figures of one stock in a read-only dialog. The constructor first calls
 * stock.initialize(), then reads the stock's getters to fill a heading and a grid of label-value
 * pairs. showDialog wraps the pane built at the end of the constructor in a modal dialog on the
 * main frame. The three static formats are created once per class load and shared by every
 * instance.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.GridLayout;
import java.io.IOException;
import java.text.NumberFormat;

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
public class StockDetailsPanel extends JPanel {
	/**
	 * These currency, percent and plain number formats follow the default locale when the class
	 * loads. NumberFormat is not synchronized, so these shared instances should only be used from
	 * one thread at a time, such as the Swing event thread.
	 */
	protected final static NumberFormat cnf = NumberFormat.getCurrencyInstance();
	protected final static NumberFormat pnf = NumberFormat.getPercentInstance();
	protected final static NumberFormat nf = NumberFormat.getNumberInstance();
	static {
		// Two fraction digits keep small ownership shares visible. For example, 0.1234 formats as
		// 12.34% instead of a rounded 12%.
		pnf.setMinimumFractionDigits(2);
	}
	JOptionPane pane;

	/**
	 * Constructor
	 */
	public StockDetailsPanel(final Stock stock)
			throws CloneNotSupportedException, IOException {
		// This runs before any getter below, so every label shows values as they stand after
		// initialize. Any exception it declares ends construction.
		stock.initialize();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JLabel(ConfigManager.getInstance().messageFormatWithKey(
				"glopex.gui.stockheading",
				new Object[] { stock.getCompany() + " (" + stock.getSymbol() + ") [" + cnf.format(stock.getInitialPrice()) + "]" })));
		JPanel calcPanel = new JPanel();
		// With two label-value pairs per row, the 16 pairs take the first 32 of the 40 cells. Each
		// pair must keep its label before its value.
		calcPanel.setLayout(new GridLayout(10, 4));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.price")));
		calcPanel.add(new JLabel(cnf.format(stock.getPrice())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.lastchange")));
		calcPanel.add(new JLabel(cnf.format(stock.getTodayChange())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.open")));
		calcPanel.add(new JLabel(cnf.format(stock.getOpen())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.prevclose")));
		calcPanel.add(new JLabel(cnf.format(stock.getPreviousClose())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.low")));
		calcPanel.add(new JLabel(cnf.format(stock.getLow())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.low52")));
		calcPanel.add(new JLabel(cnf.format(stock.getLow52())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.high")));
		calcPanel.add(new JLabel(cnf.format(stock.getHigh())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.high52")));
		calcPanel.add(new JLabel(cnf.format(stock.getHigh52())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.vol")));
		calcPanel.add(new JLabel(nf.format(stock.getVolume())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.avgvol")));
		calcPanel.add(new JLabel(nf.format(stock.getAvgVolume())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.pe")));
		calcPanel.add(new JLabel(nf.format(stock.getPe())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.marketcap")));
		calcPanel.add(new JLabel(nf.format(stock.getMarketCap())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.earningshare")));
		calcPanel.add(new JLabel(nf.format(stock.getEarningShare())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.divshare")));
		// A dividend of zero or below is shown as "N/A" instead of a formatted number. For
		// example, 0.0 shows "N/A" and 0.42 shows "0.42".
		if (stock.getDivShare() > 0) {
			calcPanel.add(new JLabel(nf.format(stock.getDivShare())));
		} else {
			calcPanel.add(new JLabel("N/A"));
		}

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.outshare")));
		calcPanel.add(new JLabel(nf.format(stock.getOutShares())));

		calcPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.instown")));
		// The ownership value is read as a whole percentage and the float division scales it for
		// the percent format. For example, 45.5 / 100 gives 0.455, shown as 45.50%.
		calcPanel.add(new JLabel(pnf.format(stock.getInstOwnership() / 100.f)));

		add(calcPanel);
		pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.DEFAULT_OPTION);
	}

	/**
	 * Shows the stock details dialog
	 */
	public void showDialog() {
		// The dialog is modal, so show() returns only after the user closes it.
		JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString("glopex.gui.stock"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}
}
