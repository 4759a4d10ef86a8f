/*
 * Defines the network-dependent action that shows the LDAP search panel. The constructor registers
 * the action with the dispatcher as a connection listener and takes its initial enabled state from
 * GlopexMain.isAlive(). Online and offline events then turn it on and off. The panel is created on
 * first use and the same instance is shown again on later triggers, so whatever it holds survives
 * between openings.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.LdapSearchPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class LdapSearchAction extends GenericAction implements
        NetConnectionListener {
    /**
     * Null until a trigger constructs the panel without error, then kept for the life of the
     * action.
     */
    LdapSearchPanel panel;

    public LdapSearchAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.ldapsearch"));
        setCommand("ldapsearch");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.ldapsearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.ldapsearchMnemonic"));
        // The accelerator is the F3 key with no modifiers, fixed in code rather than read from
        // configuration like the other properties.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/UserMagnify.gif")));
        DispatcherSupport.getInstance().addNetConnectionListener(this);
        setEnabled(GlopexMain.isAlive());
    }

    public void connectionChanged(NetConnectionEvent e) {
        // Event types other than online and offline leave the enabled state unchanged.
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
     * Synchronized, so two overlapping triggers cannot both see a null panel and build two.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        try {
            // If the constructor throws, the field stays null and the next trigger tries again.
            if (panel == null)
                panel = new LdapSearchPanel();
            panel.showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
