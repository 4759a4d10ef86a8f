/*
 * Defines the network-dependent action that shows the NTP panel. The constructor registers the
 * action with the dispatcher as a connection listener and starts it enabled only if
 * GlopexMain.isAlive() is true. After that, online and offline events set its state. The panel is
 * created once on first use and reused.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.NtpPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class NtpAction extends GenericAction implements NetConnectionListener {
    /**
     * Null until the first trigger that constructs it without error, then reused for the rest of
     * the action's life.
     */
    NtpPanel panel;

    public NtpAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.ntp"));
        setCommand("ntp");
        setToolTipText(ConfigManager.getInstance()
                .getString("glopex.gui.ntpDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.ntpMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/timeat.gif")));
        DispatcherSupport.getInstance().addNetConnectionListener(this);
        // This is read after registering, so later connection events override this initial value.
        setEnabled(GlopexMain.isAlive());
    }

    public void connectionChanged(NetConnectionEvent e) {
        // Other event types fall through without changing the enabled state.
        switch (e.getType()) {
        case NetConnectionEvent.CONNECTION_ONLINE:
            setEnabled(true);
            break;
        case NetConnectionEvent.CONNECTION_OFFLINE:
            setEnabled(false);
            break;
        }
    }

    /**
     * Synchronized, so two overlapping triggers cannot both see a null panel and build two. A
     * failed construction leaves the field null for a retry.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        try {
            if (panel == null)
                panel = new NtpPanel();
            panel.showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
