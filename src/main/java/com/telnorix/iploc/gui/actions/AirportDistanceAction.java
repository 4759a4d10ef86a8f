/*
 * Action that opens the airport distance dialog for the current location. It starts from the
 * configured location and then follows dispatcher location events, keeping ZoneLocation values and
 * storing null for any other kind. It also follows connection events: online enables it and
 * offline disables it, starting from GlopexMain.isAlive. Failures while building or showing the
 * dialog become error events.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.ZoneLocation;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.AirportDistancePanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AirportDistanceAction extends GenericAction implements
		LocationListener, NetConnectionListener {
	Location location;

	public AirportDistanceAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.airportDistance"));
		setCommand("airportDistance");
		setToolTipText(ConfigManager.getInstance().getString("glopex.gui.airportDistanceDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"glopex.gui.airportDistanceMnemonic"));
		setIcon(new ImageIcon(getClass().getResource(
				"/resources/images/Airplane.gif")));
		DispatcherSupport.getInstance().addLocationListener(this);
		// The starting location is taken as configured, without the ZoneLocation check that later
		// events go through.
		location = ConfigManager.getInstance().getLocation();
		DispatcherSupport.getInstance().addNetConnectionListener(this);
		// The enabled state comes from isAlive until the first connection event changes it.
		setEnabled(GlopexMain.isAlive());
	}
	
	public void connectionChanged(NetConnectionEvent event) {
        // 101 and 102 are the online and offline codes named on each case; any other type
        // leaves the enabled state unchanged.
        switch(event.getType()) {
            case NetConnectionEvent.CONNECTION_ONLINE:
                setEnabled(true);
                break;
            case NetConnectionEvent.CONNECTION_OFFLINE:
                setEnabled(false);
                break;
        }
	}

	/**
	 * Synchronized on the action, so overlapping invocations run one after another.
	 */
	public synchronized void actionPerformed(ActionEvent e) {
		try {
			// location may be null here, after an event that carried a location that is not a
			// ZoneLocation.
			AirportDistancePanel panel = new AirportDistancePanel(location);
			panel.showDialog();
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					this.getClass().getName() + ".actionPerformed failed", t);
		}
	}

	public void locationChanged(LocationEvent e) {
		if (e.location instanceof ZoneLocation) {
			this.location = e.location;
		} else {
			this.location = null;
		}
	}
}
