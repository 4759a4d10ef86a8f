/*
 * Defines an action that opens a translation dialog and tracks network availability. Its enabled
 * state starts from GlopexMain.isAlive() and is then driven by online and offline events from
 * DispatcherSupport, where the action registers itself. Each trigger builds a new TranslateDialog,
 * and errors become DispatcherSupport error events.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.TranslateDialog;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for launching translate application.
 */
public class TranslateAction extends GenericAction implements
        NetConnectionListener {

    public TranslateAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.translate"));
        setCommand("translate");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.translateDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.translateMnemonic"));
        // This is the same icon path that RegistrationAction uses.
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/History24.gif")));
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
        // Other connection event types leave the enabled flag as it is.
        default:
            break;
        }
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            // frameName is read from the same key as the action's name, so it matches the menu
            // label.
            String frameName = ConfigManager.getInstance().getString(
                    "glopex.gui.translate");
            new TranslateDialog(frameName, "").showDialog();
        } catch (Throwable e) {
            // Failures while reading config or showing the dialog are reported as the class name
            // plus ".actionPerformed failed", for example
            // "com.telnorix.iploc.gui.actions.TranslateAction.actionPerformed failed".
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
