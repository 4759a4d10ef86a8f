/*
 * Defines the action that opens the prayer times panel for the default favourite location. The
 * default is read afresh on each trigger, so a change to the favourites takes effect at the next
 * opening, and a new PrayersPanel is built each time.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.PrayersPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.ImageIcon;

public class PrayersAction extends GenericAction {
    /** Creates a new instance of PrayersAction */
    public PrayersAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.salatTimes"));
        setCommand("salatTimes");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.salatTimesDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.salatTimesMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/sa.gif")));
    }

    /**
     * Synchronized, so a second trigger waits until the first panel's showDialog returns.
     */
    public synchronized void actionPerformed(ActionEvent actionEvent) {
        try {
            Location location = GlopexMain.getInstance()
                    .getFavoriteLocations().getDefaultLocation();
            // A missing default, or one whose isNull() is true, becomes an IOException so the
            // single catch below reports it. For example, with no default set the panel is never
            // built, and the error event carries that exception with its message about the unset
            // location.
            if (location == null || location.isNull()) {
                throw new IOException("No default location has been set");
            }
            new PrayersPanel(location).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
