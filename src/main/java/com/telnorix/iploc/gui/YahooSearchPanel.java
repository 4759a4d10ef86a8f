/*
 * Builds an email search dialog with three rows of text fields: first and last name, city and
 * state, and country. The Find button passes all five field values to the search. The returned
 * collection is copied into a YahooModel and shown as a sortable single-selection table that
 * replaces whatever the results panel held before. The model also listens to that table's
 * selection and records the chosen row in selected. Search failures are reported to the dispatcher
 * as error events.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericButton;
import com.telnorix.gui.SortedTable;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.tools.YahooEmailSearch;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class YahooSearchPanel extends QueryDialog {
	protected YahooModel model;
	protected SortedTable table;

	/**
	 * Table model over a private copy of the results. Each element must be a String array, read by
	 * column index, so entry 0 appears under the first header; a shorter array or another type
	 * fails in getValueAt.
	 */
	public static class YahooModel extends AbstractTableModel implements
			ListSelectionListener {
		String columnNames[];
		ArrayList list;
		/**
		 * Index of the last settled selection. It is 0 or -1 after showResults, depending on
		 * whether the result is empty, and valueChanged updates it afterwards.
		 */
		int selected;
		private final YahooSearchPanel owner;

		YahooModel(YahooSearchPanel owner, Collection theList) {
			this.owner = owner;
			list = new ArrayList();
			// Copying into a new list keeps later changes to the caller's collection out of the
			// table; a null collection throws here.
			for (Iterator it = theList.iterator(); it.hasNext();) {
				list.add(it.next());
			}
			// Three configured headers give three columns, and getColumnCount follows this array's
			// length.
			columnNames = new String[] {
					ConfigManager.getInstance().getString("glopex.gui.name"),
					ConfigManager.getInstance().getString(
							"glopex.gui.citystate"),
					ConfigManager.getInstance().getString("glopex.gui.email") };
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		public int getRowCount() {
			return list.size();
		}

		public Object getValueAt(int row, int column) {
			// Asking for a column past the row array's length throws an index error.
			String[] rowArray = (String[]) list.get(row);
			return rowArray[column];
		}

		public void valueChanged(final ListSelectionEvent e) {
			// Intermediate events fired while a drag is still changing the selection are skipped,
			// so selected is updated once per finished change.
			if (e.getValueIsAdjusting())
				return;

			final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			// An emptied selection leaves selected at its previous value instead of resetting it.
			if (lsm.isSelectionEmpty()) {
				return;
			} else {
				// SortedTable answers with the index in list, whatever the sort order.
				selected = owner.table.getSelectedRow();
			}
		}
	}

	public YahooSearchPanel() {
		super(ConfigManager.getInstance().getString("glopex.gui.yahoosearchDesc"));
		// The input area stacks the three flow rows vertically. The text fields are final locals
		// that the Find listener captures and reads only when the button is pressed.
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		// first row - search by first/last name
		final JPanel firstLastNamePanel = new JPanel();
		firstLastNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		firstLastNamePanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.firstname")));
		
		final JTextField firstF = new JTextField(20);
		firstLastNamePanel.add(firstF);
		firstLastNamePanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.lastname")));
		final JTextField lastF = new JTextField(20);
		firstLastNamePanel.add(lastF);
		inputPanel.add(firstLastNamePanel);
		// second row - search by city/state
		final JPanel cityStatePanel = new JPanel();
		cityStatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		cityStatePanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.city")));
		final JTextField cityF = new JTextField(20);
		cityStatePanel.add(cityF);
		cityStatePanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.state")));
		final JTextField stateF = new JTextField(20);
		cityStatePanel.add(stateF);
		inputPanel.add(cityStatePanel);
		// third row - search by country
		final JPanel countryPanel = new JPanel();
		countryPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		countryPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.country")));
		final JTextField countryF = new JTextField(20);
		countryPanel.add(countryF);

		final JButton findB = new GenericButton(ConfigManager.getInstance()
				.getString("glopex.gui.find"));
		countryPanel.add(findB);

		inputPanel.add(countryPanel);
		findB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					// The search runs on the thread that delivers the button event, so nothing
					// else happens on that thread until it returns.
					Collection c = YahooEmailSearch.search(firstF.getText(),
							lastF.getText(), cityF.getText(), stateF.getText(),
							countryF.getText(), null);
					showResults(c);
				} catch (Throwable t) {
					// Here this is the anonymous listener, so the message names the listener
					// class, not the panel.
					DispatcherSupport.getInstance().fireErrorEvent(
							this.getClass().getName()
									+ ".actionPerformed failed", t);
				}
			}
		});
	}

	public void showResults(Collection c) {
		// Each call builds a new model and a new table; removeAll below drops the previous table
		// from the results panel.
		model = new YahooModel(this, c);

		table = new SortedTable(model);
		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(model);
		// A non-empty result starts with its first row selected and selected set to 0; an empty
		// result gets -1, so no row index is implied.
		if (model.list.size() > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
			model.selected = 0;
		} else {
			model.selected = -1;
		}
		resultsPanel.removeAll();
		resultsPanel.setLayout(new BorderLayout());
		resultsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		// Packing happens only once a dialog exists; the new table is installed in resultsPanel
		// either way.
		if (dialog != null) {
			dialog.pack();
		}
	}

}
