/*
 * Opens the default-location panel and caches the most recent location seen on the event
 * dispatcher. The constructor registers the action as a LocationListener, so locationChanged
 * overwrites the cached location whenever a location event is fired. actionPerformed fills that
 * cache from the favourite locations' default only while it is still null, then opens a new
 * DefaultLocationPanel.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.LocationEvent;
import com.telnorix.iploc.event.LocationListener;
import com.telnorix.iploc.gui.DefaultLocationPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DefaultLocationAction extends GenericAction implements
        LocationListener {
    /**
     * Holds the last location received from an event, or the default favourite loaded on first
     * use, and stays null until one of those happens.
     */
    Location location;

    public DefaultLocationAction() {
        setName(ConfigManager.getInstance()
                .getString("glopex.gui.defaultloc"));
        setCommand("defaultloc");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.defaultlocDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.defaultlocMnemonic"));
        // The icon comes from the toolbarButtonGraphics resource path, so that resource must be on
        // the classpath; otherwise getResource returns null and the ImageIcon constructor throws.
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/Bookmarks24.gif")));
        // Registration happens before any action event can arrive, so location events fired after
        // construction already update the cached field.
        DispatcherSupport.getInstance().addLocationListener(this);
    }

    public synchronized void actionPerformed(ActionEvent e) {
        try {
            // The lookup runs only while nothing is cached, so a value already set by
            // locationChanged takes precedence over the stored default.
            if (location == null) {
                location = GlopexMain.getInstance().getFavoriteLocations()
                        .getDefaultLocation();
            }
        } catch (Throwable ex) {
        }

        // Failures in the lookup above are discarded, so the panel still opens when no default can
        // be read; only errors from the panel itself reach the error event.
        try {
            new DefaultLocationPanel().showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }

    /**
     * Replaces the cached location with the one carried by the event, so the next trigger skips
     * the default lookup unless the event carried null.
     */
    public void locationChanged(LocationEvent e) {
        this.location = e.location;
    }
}
