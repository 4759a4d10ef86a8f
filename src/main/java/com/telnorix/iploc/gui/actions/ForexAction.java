/*
 * Defines a network-dependent action that opens the ForexDialog. The constructor registers the
 * action with the dispatcher as a NetConnectionListener and sets the initial enabled state from
 * GlopexMain.isAlive(). After that, connection events switch the action on and off. Each trigger
 * builds a new dialog and passes it the same configured string that names the action.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.ForexDialog;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ForexAction extends GenericAction implements NetConnectionListener {
    public ForexAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.forex"));
        setCommand("forex");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.forexDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.forexMnemonic"));
        setAccelerator(ConfigManager.getInstance().getChar(
		"glopex.gui.forexMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/s_B_GENR.gif")));
        DispatcherSupport.getInstance().addNetConnectionListener(this);
        // This runs after registration, so events fired from here on override it, while isAlive()
        // supplies the state for the time before.
        setEnabled(GlopexMain.isAlive());
    }
    public void connectionChanged(NetConnectionEvent e) {
        // Only the online and offline types change the state; any other event type falls through
        // the switch and leaves it as it was.
        switch(e.getType()) {
            case NetConnectionEvent.CONNECTION_ONLINE:
                setEnabled(true);
                break;
            case NetConnectionEvent.CONNECTION_OFFLINE:
                setEnabled(false);
                break;
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The string is looked up again on each trigger rather than kept from the constructor.
            String forex = ConfigManager.getInstance().getString(
                    "glopex.gui.forex");

            ForexDialog forexDialog = new ForexDialog(forex);
            forexDialog.showDialog();
        } catch (Throwable ex) {
            // Failures in building or showing the dialog are reported as an error event instead of
            // propagating.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
