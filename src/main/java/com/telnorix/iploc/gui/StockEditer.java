/*
 * Edits one stock holding (symbol, share count, date, URL and initial price) in an OK/Cancel
 * dialog, then hands it to StockManager. The constructor works on a copy of the given stock, or on
 * a fresh Stock when given null. Listeners update the copy's symbol and initial price as the user
 * types. The lookup button opens StockLookerPanel and writes the chosen symbol and company into
 * the field and the copy. showDialog blocks until the dialog closes, and only OK calls save, which
 * reads every field again before adding or updating.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.ReTextField;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.StockLooker;
import com.telnorix.iploc.StockManager;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TooManyListenersException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Displays stock dialog
 * 
 * 
 */
public class StockEditer extends JPanel {
	/**
	 * old stays null for a new stock, and save uses that to choose add over update.
	 */
	private Stock entry, old;
	private JOptionPane pane;
	private ReTextField symbolF, nameF, urlF;
	protected JSpinner spinner;
	protected SpinnerDateModel model;
	private ReTextField countF;
	private ReTextField initialPriceF;
	private JDialog dialog;

	/**
	 * Constructor
	 */
	public StockEditer(Stock entry) throws CloneNotSupportedException {
		if (entry == null) {
			// The parameter is also reassigned, so the reads below get the new stock rather than
			// null.
			this.entry = entry = new Stock();
		} else {
			// The text listeners change entry as the user types, so entry is a copy that reaches the
			// manager only on OK, and old keeps the values from before editing. update(old, entry)
			// needs both versions.
			old = (Stock) entry.clone();
			this.entry = (Stock) entry.clone();
		}
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.symbol")));
		symbolF = new ReTextField(this, entry.getSymbol(), 5);
		panel.add(symbolF);
		JButton lookupB = new JButton(ConfigManager.getInstance().getString(
				"glopex.gui.lookupsymbol"));
		panel.add(lookupB);
		// The count, date and URL controls are added to this same panel afterward, so FlowLayout
		// lays them out after the lookup button in the order they are added.
		this.add(panel);

		panel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.stockcount")));
		countF = new ReTextField(this, String.valueOf(entry.getCount()), 5);
		panel.add(countF);

		panel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.date")));
		// new Date(long) treats the stock's date as milliseconds since the epoch, the same unit
		// save writes back through getTime. The null start and end leave the spinner unbounded.
		model = new SpinnerDateModel(new Date(entry.getDate()), null, null,
				Calendar.DAY_OF_MONTH);
		spinner = new JSpinner(model);
		panel.add(spinner);

		panel.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.url")));
		String url = entry.getURL();
		// A stock with no URL shows an empty field rather than failing on null.
		if (url == null)
			url = "";
		urlF = new ReTextField(this, url, 18);
		panel.add(urlF);

		try {
			// This listener trims each new symbol text into the copy. If adding it throws
			// TooManyListenersException, the exception is dropped and the symbol still reaches the
			// copy when save reads the field.
			symbolF.addTextListener(new ReTextField.TextListener() {
				public void setText(String s) {
					StockEditer.this.entry.setSymbol(s.trim());
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException e) {
		}

		lookupB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					// This opens a second modal dialog inside the first. It returns null on cancel
					// or when nothing was selected, and then nothing here changes.
					StockLooker.Result result = new StockLookerPanel().showDialog();
					if (result != null) {
						symbolF.setText(result.getSymbol());
						StockEditer.this.entry.setSymbol(result.getSymbol());
						if (nameF != null)
							nameF.setText(result.getName());
						StockEditer.this.entry.setCompany(result.getName());
					}
				} catch (Throwable e) {
					// Any failure, including building the lookup panel, is reported as an error
					// event instead of escaping the button handler.
					DispatcherSupport.getInstance().fireErrorEvent(
							"Unable to lookup symbol", e);
				}
			}
		});
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout());

		panel2.add(new JLabel(ConfigManager.getInstance().getString(
				"glopex.gui.initialprice")));
		initialPriceF = new ReTextField(this, String.valueOf(entry
				.getInitialPrice()), 6);
		panel2.add(initialPriceF);

		try {
			initialPriceF.addTextListener(new ReTextField.TextListener() {
				public void setText(String s) {
					// Empty text is skipped, so clearing the field keeps the last price. Text that
					// is not a number, such as "1.2x", makes new Float throw.
					if (s.length() > 0) {
						StockEditer.this.entry.setInitialPrice(new Float(s
								.trim()));
					}
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException e) {
		}

		add(panel2);
		pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
	}

	/**
	 * Shows dialog for editing the stock and saves it when confirmed
	 */
	public void showDialog() {
		dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString("glopex.gui.stock"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
		// value is null when the dialog is closed without pressing a button
		if (pane.getValue() instanceof Integer
				&& ((Integer) pane.getValue()).intValue() == JOptionPane.OK_OPTION) {
			// Cancel or closing the window skips save, so StockManager is never called and the
			// edited copy is dropped.
			save();
		}
	}

	/**
	 * save reads every field again because only the symbol and initial price have listeners. The
	 * symbol, URL and date are set before the count is parsed. So a count like "" or "abc" throws
	 * after those three are already changed, and the catch below reports it before StockManager is
	 * called.
	 */
	void save() {
		try {
			entry.setSymbol(symbolF.getText());
			entry.setURL(urlF.getText());
			entry.setDate(model.getDate().getTime());
			entry.setCount(Integer.parseInt(countF.getText()));
			// An empty price field leaves the entry's current initial price as it is.
			if (initialPriceF.getText().length() > 0) {
				entry.setInitialPrice(new Float(initialPriceF.getText()));
			}
			// A null old means the constructor received no stock, so the entry is added as new.
			// Otherwise update gets both the values before editing and the edited copy.
			if (old == null) {
				StockManager.getInstance().add(entry);
			} else {
				StockManager.getInstance().update(old, entry);
			}
		} catch (Throwable t) {
			// Failures from parsing or from StockManager are reported as error events, after the
			// dialog has already closed.
			DispatcherSupport.getInstance().fireErrorEvent(
					"StockEditer unable to update entry", t);
		}
	}
}
