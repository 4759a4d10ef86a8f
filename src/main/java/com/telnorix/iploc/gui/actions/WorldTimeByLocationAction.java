/*
 * Defines an action that lets the user pick a location in a LocationWizard and adds a clock for it
 * to the desktop. The current location is seeded from ConfigManager and kept up to date by
 * location events from DispatcherSupport. The wizard is built once, on the first trigger, from
 * whatever location the field holds at that moment.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;
import com.telnorix.iploc.gui.LocationWizard;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for getting current time given location.
 */
public class WorldTimeByLocationAction extends GenericAction implements
        LocationListener {

    /**
     * This value seeds the wizard on first use. After that it is overwritten both by location
     * events and by each wizard result, including null.
     */
    Location location;

    LocationWizard wizard;

    public WorldTimeByLocationAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.timebyloc"));
        setCommand("timebyloc");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.timebylocDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.timebylocMnemonic"));
        setAccelerator(ConfigManager.getInstance().getChar(
                "glopex.gui.timebylocMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/NewBook.gif")));
        DispatcherSupport.getInstance().addLocationListener(this);

        this.location = ConfigManager.getInstance().getLocation();
    }

    public synchronized void actionPerformed(ActionEvent ev) {
        try {
            if (wizard == null) {
                wizard = new LocationWizard(location, true, false);
            }
            // The wizard's result replaces the stored location. A null result skips the clock and
            // leaves the field null until the next location event or choice.
            location = wizard.showDialog(null, false);
            if (location != null) {
                GlopexMain.getInstance().getDesktop().addClock(location);
            }
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }

    public void locationChanged(LocationEvent ev) {
        this.location = ev.location;
    }
}
