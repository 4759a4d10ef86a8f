/*
 * Defines an action that lets the user choose a time zone in a ZoneSelector and adds a clock for
 * the result to the desktop. It keeps only ZoneLocation values: the saved location from
 * ConfigManager and later location events are stored when they are zones, and otherwise yield
 * null. The selector is created once, on the first trigger, from the field's value at that time.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.ZoneLocation;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;
import com.telnorix.iploc.gui.ZoneSelector;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for getting current time given time zone location.
 */
public class WorldTimeByTimeZoneAction extends GenericAction implements
        LocationListener {

    ZoneLocation location;

    ZoneSelector selector;

    public WorldTimeByTimeZoneAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.timebyzone"));
        setCommand("timebyzone");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.timebyzoneDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.timebyzoneMnemonic"));
        setAccelerator(ConfigManager.getInstance().getChar(
                "glopex.gui.timebyzoneMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/Clock.gif")));
        DispatcherSupport.getInstance().addLocationListener(this);

        // If the saved location is not a ZoneLocation, or is null, the field keeps its default
        // null, and the selector may later be built with null.
        Location savedLocation = ConfigManager.getInstance().getLocation();
        if (savedLocation instanceof ZoneLocation) {
            this.location = (ZoneLocation) savedLocation;
        }
    }

    public synchronized void actionPerformed(ActionEvent ev) {
        try {
            if (selector == null) {
                selector = new ZoneSelector(location);
            }
            // The cast throws ClassCastException if the selector returns a value that is not a
            // zone, and the catch below turns that into an error event.
            location = (ZoneLocation) selector.showDialog();
            if (location != null) {
                GlopexMain.getInstance().getDesktop().addClock(location);
            }
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }

    public void locationChanged(LocationEvent ev) {
        if (ev.location instanceof ZoneLocation) {
            this.location = (ZoneLocation) ev.location;
        } else {
            this.location = null;
        }
    }
}
