/*
 * Defines an action that opens a new WeatherPanel dialog on each trigger and is enabled only while
 * the network is available. It registers with DispatcherSupport for connection events and takes
 * its starting state from GlopexMain.isAlive(). Exceptions while opening the panel become error
 * events.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.WeatherPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for retrieving weather information.
 */
public class WeatherAction extends GenericAction implements NetConnectionListener {

    public WeatherAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.weather"));
        setCommand("weather");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.weatherDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.weatherMnemonic"));
        // The accelerator and the mnemonic come from the same config key.
        setAccelerator(ConfigManager.getInstance().getChar(
                "glopex.gui.weatherMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/Therm.gif")));
        DispatcherSupport.getInstance().addNetConnectionListener(this);
        setEnabled(GlopexMain.isAlive());
    }

    /**
     * Only the online and offline types change whether the action is enabled. Any other type falls
     * to the default branch and does nothing.
     */
    public void connectionChanged(NetConnectionEvent ev) {
        switch (ev.getType()) {
        case NetConnectionEvent.CONNECTION_ONLINE:
            setEnabled(true);
            break;
        case NetConnectionEvent.CONNECTION_OFFLINE:
            setEnabled(false);
            break;
        default:
            break;
        }
    }

    /**
     * The method is synchronized on the action instance, so concurrent triggers run one after
     * another. A new panel is still built each time.
     */
    public synchronized void actionPerformed(ActionEvent ev) {
        try {
            new WeatherPanel().showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
