/*
 * Defines an action that shows a web search panel, bound to Ctrl+F3 and enabled only while online.
 * The panel is built on the first trigger and reused after that. Connection events from
 * DispatcherSupport toggle the enabled state after the initial GlopexMain.isAlive() check.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.YahooSearchPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * This class is responsible for searching yahoo.
 */
public class YahooSearchAction extends GenericAction implements
        NetConnectionListener {

    /**
     * This field is null until the first successful creation. A constructor failure leaves it
     * null, so the next trigger tries again.
     */
    YahooSearchPanel panel;

    public YahooSearchAction() {
        super();
        setName(ConfigManager.getInstance().getString(
                "glopex.gui.yahoosearch"));
        setCommand("yahoosearch");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.yahoosearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.yahoosearchMnemonic"));
        // Ctrl+F3 is used here, distinct from the Shift+F3 used by the newsgroup search action.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3,
                Event.CTRL_MASK));
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Find24.gif")));
        DispatcherSupport.getInstance().addNetConnectionListener(this);
        setEnabled(GlopexMain.isAlive());
    }

    /**
     * Online enables the action, offline disables it, and other types are ignored.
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
     * The method is synchronized, so two calls cannot race past the null check and build separate
     * panels.
     */
    public synchronized void actionPerformed(ActionEvent ev) {
        try {
            if (panel == null) {
                panel = new YahooSearchPanel();
            }
            panel.showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
