/*
 * Defines an action that shows a newsgroup search panel, bound to Shift+F3 and enabled only while
 * online. The panel is created on first use and kept in a field, so later triggers reuse the same
 * instance. The initial enabled state comes from GlopexMain.isAlive(), and after that
 * connectionChanged responds to online and offline events from DispatcherSupport.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.UsenetSearchPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * This class is responsible for searching newsgroups.
 */
public class UsenetSearchAction extends GenericAction implements
        NetConnectionListener {

    /**
     * This field is null until the first successful construction. It stays null if
     * UsenetSearchPanel's constructor throws, so the next trigger retries.
     */
    UsenetSearchPanel panel;

    public UsenetSearchAction() {
        super();
        setName(ConfigManager.getInstance().getString(
                "glopex.gui.usenetsearch"));
        setCommand("usenetsearch");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.usenetsearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.usenetsearchMnemonic"));
        // Unlike most sibling actions, the accelerator is a fixed KeyStroke, Shift+F3, not a
        // config value.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, Event.SHIFT_MASK));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/SearchRow.gif")));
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
        default:
            break;
        }
    }

    /**
     * The method is synchronized so that overlapping calls cannot both see a null panel and create
     * two instances.
     */
    public synchronized void actionPerformed(ActionEvent ev) {
        try {
            if (panel == null) {
                panel = new UsenetSearchPanel();
            }
            panel.showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
