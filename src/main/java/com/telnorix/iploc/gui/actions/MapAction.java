/*
 * Defines the network-dependent action that asks the desktop to create the world map frame. It
 * listens for connection events from the dispatcher and starts enabled only when
 * GlopexMain.isAlive() is true. After that, its enabled state follows the connection as it goes
 * online or offline.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class MapAction extends GenericAction implements NetConnectionListener {
    public MapAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.worldmap"));
        setCommand("worldmap");
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/World.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.worldmapDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.worldmapMnemonic"));
        DispatcherSupport.getInstance().addNetConnectionListener(this);
        setEnabled(GlopexMain.isAlive());
    }
    /**
     * There is no try/catch here, so an exception from createMapFrame propagates to the caller
     * instead of becoming an error event.
     */
    public void actionPerformed(ActionEvent e) {
        GlopexMain.getInstance().getDesktop().createMapFrame();
    }
    public void connectionChanged(NetConnectionEvent e) {
        // Only online and offline events matter; other types leave the enabled state as it is.
        switch(e.getType()) {
            case NetConnectionEvent.CONNECTION_ONLINE:
                setEnabled(true);
                break;
            case NetConnectionEvent.CONNECTION_OFFLINE:
                setEnabled(false);
                break;
        }
    }
}
