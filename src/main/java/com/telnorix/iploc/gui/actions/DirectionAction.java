/*
 * Defines the action that opens a new DirectionPanel on each trigger, with label, tooltip,
 * mnemonic and icon configured in the constructor from glopex.gui.finddir keys and a classpath
 * image.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.DirectionPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DirectionAction extends GenericAction {
    public DirectionAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.finddir"));
        setCommand("finddir");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.finddirDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.finddirMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/up.gif")));
    }

    /**
     * Synchronized on the action, so a second trigger cannot enter until the first call's
     * showDialog has returned. Any failure is reported through the dispatcher's error event.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        try {
            new DirectionPanel().showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
