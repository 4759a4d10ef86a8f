/*
 * Defines an action that opens a new StocksPanel dialog and whose enabled state follows network
 * connectivity. It starts enabled only if GlopexMain.isAlive() is true. It then registers with the
 * DispatcherSupport singleton so that connectionChanged switches it on or off as online and
 * offline events arrive. Failures while opening the panel become error events, not exceptions.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.StocksPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for retrieving stocks information.
 */
public class StocksAction extends GenericAction implements NetConnectionListener {

    public StocksAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.portfolio"));
        setCommand("portfolio");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.portfolioDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.portfolioMnemonic"));
        // The accelerator reuses the mnemonic key's character, so both come from one config entry.
        setAccelerator(ConfigManager.getInstance().getChar(
                "glopex.gui.portfolioMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/MoneyFolder.gif")));
        DispatcherSupport.getInstance().addNetConnectionListener(this);
        setEnabled(GlopexMain.isAlive());
    }

    public void connectionChanged(NetConnectionEvent ev) {
        switch (ev.getType()) {
        case NetConnectionEvent.CONNECTION_ONLINE:
            setEnabled(true);
            break;
        case NetConnectionEvent.CONNECTION_OFFLINE:
            setEnabled(false);
            break;
        // Event types other than online and offline leave the enabled state unchanged.
        default:
            break;
        }
    }

    /**
     * This method is synchronized on the action, so overlapping calls run one after another while
     * panels are built.
     */
    public synchronized void actionPerformed(ActionEvent ev) {
        try {
            new StocksPanel().showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
