/*
 * Lets the user search stocks by company name and pick one match in an OK/Cancel dialog. The
 * lookup button sends the name text to StockLooker.lookup, keeps the returned array and lists each
 * match as "symbol: name" in the combo box in the same order. That way a combo index is also an
 * index into results. showDialog blocks until the dialog closes and returns the selected result
 * only on OK after a successful search.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.ReTextField;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.StockLooker;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Displays stock dialog
 * 
 * 
 */
public class StockLookerPanel extends JPanel {
	private Stock entry, old;
	private JOptionPane pane;
	private ReTextField nameF;
	private JComboBox stocksCB;
	private StockLooker.Result[] results;
	/**
	 * dialog is set only by showDialog, so the lookup handler checks it for null before repacking.
	 */
	private JDialog dialog;

	/**
	 * Constructor
	 */
	public StockLookerPanel() throws CloneNotSupportedException {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.name")));
		nameF = new ReTextField(this, "", 10);
		panel.add(nameF);
		JButton lookupB = new JButton(ConfigManager.getInstance().getString(
				"glopex.gui.lookupsymbol"));
		panel.add(lookupB);
		this.add(panel);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout());

		panel2.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.searchresult")));
		stocksCB = new JComboBox();
		stocksCB.setBackground(new Color(255, 255, 153));
		panel2.add(stocksCB);
		add(panel2);
		lookupB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					results = StockLooker
							.lookup(nameF.getText(), true);
					// Clearing happens only after lookup returns, so a failed lookup leaves the
					// previous results and the combo entries aligned.
					stocksCB.removeAllItems();
					for (int i = 0; i < results.length; i++) {
						stocksCB.addItem(results[i].getSymbol() + ": "
								+ results[i].getName());
						if (i == 0) {
							stocksCB.setSelectedIndex(i);
						}
					}
					if (dialog != null) {
						// Repacking resizes the open dialog to fit the new, possibly longer,
						// entries.
						dialog.pack();
					}
				} catch (Throwable e) {
					// The lookup failure is reported as an error event, and the earlier results
					// stay in place.
					DispatcherSupport.getInstance().fireErrorEvent(
							"Unable to lookup name", e);
				}
			}
		});
		pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
	}

	/**
	 * Shows the lookup dialog and returns the selected result, or null
	 */
	public StockLooker.Result showDialog() {
		dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString("glopex.gui.stock"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
		// value is null when the dialog is closed without pressing a button
		if (pane.getValue() instanceof Integer
				&& ((Integer) pane.getValue()).intValue() == JOptionPane.OK_OPTION) {
			// With no search run, or a search with no matches, OK also returns null.
			if (results != null && results.length > 0) {
				try {
					// getSelectedIndex gives -1 when nothing is selected, so this indexing can
					// throw, and the catch below turns that into a null return.
					return results[stocksCB.getSelectedIndex()];
				} catch (ArrayIndexOutOfBoundsException e) {
					// no valid selection
				}
			}
		}
		return null;
	}
}
