/*
 * Defines an action that asks the desktop to create a ticker frame and is enabled only while the
 * network is reachable. Its initial state comes from GlopexMain.isAlive(). It then listens on
 * DispatcherSupport so that online and offline events toggle it.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

/**
 * This class is responsible for turning ticker application.
 */
public class TickerAction extends GenericAction implements NetConnectionListener {

    public TickerAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.ticker"));
        setCommand("ticker");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.tickerDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.tickerMnemonic"));
        DispatcherSupport.getInstance().addNetConnectionListener(this);
        setEnabled(GlopexMain.isAlive());
    }

    /**
     * Online enables the action and offline disables it. Any other event type is ignored and keeps
     * the current state.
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

    public void actionPerformed(ActionEvent ev) {
        // There is no try block, so a failure here propagates to the caller instead of becoming an
        // error event.
        GlopexMain.getInstance().getDesktop().createTickerFrame();
    }
}
