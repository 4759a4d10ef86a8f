/*
 * Edits one favorite location, either a new one or a working copy of an existing one, in a form of
 * label and field pairs. Each editable field has a listener that writes its trimmed text back into
 * the working entry, while currency, country code and, for non-airport locations, phone prefix are
 * shown read-only from lookups on the country code. showDialog shows the form with OK and Cancel;
 * only OK calls update, which adds a new entry to the favorites or swaps the edited copy in for
 * the original. Cancelling drops every edit, since the working entry is never stored.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.ReTextField;
import com.telnorix.iploc.AirportLocation;
import com.telnorix.iploc.CurrencyForex;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.ZoneLocation;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.util.Countries;
import com.telnorix.util.StringHelper;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class FavoriteLocationEditer extends JPanel {
    private Location entry;
    private Location old;
    private JOptionPane pane;

    public FavoriteLocationEditer(Location entry)
	    throws java.io.IOException, ClassNotFoundException {
	// With no entry a new Location is created and later added; otherwise the stored favorite is
	// kept as it is until OK replaces it with the edited copy (serialized, so no cached zone).
	if (entry == null) {
	    this.entry = new Location();
	} else {
	    old = entry;
	    this.entry = Location.mimeDeserialize(entry.mimeSerialize());
	}
	// Twenty-four components fill the 6 by 4 grid row by row, two label and field pairs per row;
	// the two blank labels pad the third row and the separator fills the last cell of the fifth.
	setLayout(new GridLayout(6, 4));
	add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.city")));
	final ReTextField city = new ReTextField(this, 20);
	if (this.entry.hasCity()) {
	    city.setText(this.entry.getCity());
	}
	try {
	    city.addTextListener(new ReTextField.TextListener() {
		public void setText(String s) {
		    FavoriteLocationEditer.this.entry.setCity(s.trim());
		}

		public void becameNonEmpty() {
		}

		public void becameEmpty() {
		}
	    }, false);
	} catch (java.util.TooManyListenersException ignore) {
	}

	add(city);

	add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.state")));
	final ReTextField state = new ReTextField(this, 20);
	if (this.entry.hasStateName()) {
	    state.setText(this.entry.getStateName());
	}
	try {
	    state.addTextListener(new ReTextField.TextListener() {
		public void setText(String s) {
		    FavoriteLocationEditer.this.entry.setState(s.trim());
		}

		public void becameNonEmpty() {

		}

		public void becameEmpty() {
		}
	    }, false);
	} catch (java.util.TooManyListenersException ignore) {
	}

	add(state);

	add(new JLabel(ConfigManager.getInstance().getString(
		"glopex.gui.country")));
	final ReTextField country = new ReTextField(this, 20);
	country.setText(this.entry.getCountry());
	// Only a new user location takes its country (name and code) from the text typed here.
	country.setEditable(old == null);
	try {
	    country.addTextListener(new ReTextField.TextListener() {
		public void setText(String s) {
		    // The same typed text sets both the official country name and the country code on each
		    // change.
		    FavoriteLocationEditer.this.entry.setCountry(Countries.getOfficialCountryName(s));
		    FavoriteLocationEditer.this.entry.setCountryCode(Countries.getCode(s));
		}

		public void becameNonEmpty() {
		}

		public void becameEmpty() {
		}
	    }, false);
	} catch (java.util.TooManyListenersException ignore) {
	}
	add(country);

	add(new JLabel(ConfigManager.getInstance().getString(
		"glopex.gui.currency")));
	final ReTextField currency = new ReTextField(this, 20);
	try {
	    // The second element of the lookup result is shown; any failure, such as no result for the
	    // code, leaves the field blank.
	    String[] currencyCountryArray = CurrencyForex.getCurrencyByCountryCode(this.entry.getCountryCode());
	    currency.setText(currencyCountryArray[1]);
	} catch (Exception ignore) {
	}
	currency.setEditable(false);
	add(currency);

	add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.iso")));
	final ReTextField currencyISO = new ReTextField(this, 8);
	try {
	    // Shows the entry's country code, not a value from the currency lookup.
	    currencyISO.setText(this.entry.getCountryCode());
	} catch (Exception ignore) {
	}
	currencyISO.setEditable(false);
	add(currencyISO);

	add(new JLabel(""));
	add(new JLabel(""));

	add(new JLabel(ConfigManager.getInstance().getString(
		"glopex.gui.phonePrefix")));
	final ReTextField phonePrefix = new ReTextField(this, 10);
	// al is the working entry itself, so prefix edits go into the same copy that OK saves.
	if ((this.entry instanceof AirportLocation)) {
	    final AirportLocation al = (AirportLocation) this.entry;
	    if (al.hasCountryPhonePrefix()) {
		phonePrefix.setText(al.getCountryPhonePrefix());
	    }
	    try {
		phonePrefix.addTextListener(new ReTextField.TextListener() {
		    public void setText(String s) {
			al.setCountryPhonePrefix(s.trim());
		    }

		    public void becameNonEmpty() {
		    }

		    public void becameEmpty() {
		    }
		}, false);
	    } catch (java.util.TooManyListenersException ignore) {
	    }
	} else {
	    // For other locations the prefix comes from the country code and cannot be edited; a null
	    // or failed lookup leaves it blank.
	    phonePrefix.setEditable(false);

	    try {
		String s = Countries.getPhonePrefix(this.entry.getCountryCode());
		if (s != null) {
		    phonePrefix.setText(s);
		}
	    } catch (Exception ignore) {
	    }
	}

	add(phonePrefix);

	add(new JLabel(ConfigManager.getInstance().getString(
		"glopex.gui.phoneArea")));
	final ReTextField areaCode = new ReTextField(this, 10);
	// A missing area code is filled from the state code's list, so an array of "10" and "20"
	// becomes "10,20"; it is set on the entry itself and is saved on OK even if the field is never
	// touched.
	if (!this.entry.hasAreaCode()) {
	    try {
		String[] areaCodes = Countries.getAreaCodes(this.entry.getStateCode());
		if ((areaCodes != null) && (areaCodes.length > 0)) {
		    this.entry.setAreaCode(StringHelper.join(areaCodes, ","));
		}
	    } catch (Exception ignore) {
	    }
	}
	if (this.entry.hasAreaCode()) {
	    areaCode.setText(this.entry.getAreaCode());
	}

	try {
	    areaCode.addTextListener(new ReTextField.TextListener() {
		public void setText(String s) {
		    FavoriteLocationEditer.this.entry.setAreaCode(s.trim());
		}

		public void becameNonEmpty() {
		}

		public void becameEmpty() {
		}
	    }, false);
	} catch (java.util.TooManyListenersException ignore) {
	}

	add(areaCode);

	JLabel label = new JLabel(ConfigManager.getInstance().getString(
		"glopex.gui.timeZone"));
	add(label);

	final ReTextField timeZone = new ReTextField(this, 20);
	if (this.entry.hasTimeZone()) {
	    timeZone.setText(String.valueOf(this.entry.getTimeZone()));
	} else {
	    // Without a zone on the entry the field shows the system default, which the listener
	    // below copies to the entry at once.
	    timeZone.setText(TimeZone.getDefault().getID());
	}
	try {
	    timeZone.addTextListener(new ReTextField.TextListener() {
		public void setText(String s) {
		    FavoriteLocationEditer.this.entry.setTimeZone(s.trim());
		}

		public void becameNonEmpty() {
		}

		public void becameEmpty() {
		}
	    }, true);
	} catch (java.util.TooManyListenersException ignore) {
	}
	add(timeZone);
	final JButton selectTimeZone = new JButton(ConfigManager
		.getInstance().getString("glopex.gui.selecttimeZone"));
	add(selectTimeZone);

	selectTimeZone.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		try {
		    // A ClassCastException or any other failure while selecting is reported as an error
		    // event, not thrown.
		    ZoneSelector selector = new ZoneSelector(null);
		    ZoneLocation location = (ZoneLocation) selector.showDialog();
		    // Only a selection that carries a time zone changes the field.
		    if (location != null && location.hasTimeZone()) {
			timeZone.setText(location.getTimeZone());
		    }
		} catch (Throwable e) {
		    DispatcherSupport.getInstance().fireErrorEvent(
			    "FavoriteLocationEditer unable to select time-zone",
			    e);
		}
	    }
	});

	add(new JSeparator());
	add(new JLabel(ConfigManager.getInstance().getString(
		"glopex.gui.latitudedec")));
	final ReTextField latitude = new ReTextField(this, 20);
	if (this.entry.hasLatitude()) {
	    latitude.setText(String.valueOf(this.entry.getLatitude()));
	}
	try {
	    latitude.addTextListener(new ReTextField.TextListener() {
		public void setText(String s) {
		    // Text that is not a number makes the Float constructor throw NumberFormatException
		    // before setLatitude, so the entry keeps its last valid value.
		    FavoriteLocationEditer.this.entry
			    .setLatitude(new Float(s.trim()));
		}

		public void becameNonEmpty() {
		}

		public void becameEmpty() {
		}
	    }, false);
	} catch (java.util.TooManyListenersException ignore) {
	}
	add(latitude);

	add(new JLabel(ConfigManager.getInstance().getString(
		"glopex.gui.longitudedec")));
	final ReTextField longitude = new ReTextField(this, 20);
	if (this.entry.hasLongitude()) {
	    longitude.setText(String.valueOf(this.entry.getLongitude()));
	}
	try {
	    longitude.addTextListener(new ReTextField.TextListener() {
		public void setText(String s) {
		    // As with latitude, non-numeric text throws before the entry's longitude is changed.
		    FavoriteLocationEditer.this.entry
			    .setLongitude(new Float(s.trim()));
		}

		public void becameNonEmpty() {
		}

		public void becameEmpty() {
		}
	    }, false);
	} catch (java.util.TooManyListenersException ignore) {
	}
	add(longitude);
	// Built once here; showDialog creates a fresh dialog from this pane on each call.
	this.pane = new JOptionPane(this,
		JOptionPane.PLAIN_MESSAGE,
		JOptionPane.OK_CANCEL_OPTION);
    }

    public void showDialog() {
	JDialog dialog = this.pane.createDialog(GlopexMain.getInstance()
		.getFrame(), ConfigManager.getInstance().getString(
		"glopex.gui.location"));

	dialog.setModal(true);
	dialog.pack();
	dialog.show();
	// the value is null when the dialog is closed without a button
	Object value = this.pane.getValue();
	// Only OK saves; Cancel or closing the window leaves the favorites untouched.
	if (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.OK_OPTION)
	    update();
    }

    /**
     * A new entry is added; an edited copy replaces its original. Any failure is reported as an
     * error event, not thrown to the caller.
     */
    void update() {
	try {
	    if (this.old == null)
		GlopexMain.getInstance().getFavoriteLocations().add(this.entry);
	    else
		GlopexMain.getInstance().getFavoriteLocations().update(this.old,
			this.entry);
	} catch (Throwable e) {
	    DispatcherSupport.getInstance().fireErrorEvent(
		    "FavoriteLocationEditer unable to update entry", e);
	}
    }
}
