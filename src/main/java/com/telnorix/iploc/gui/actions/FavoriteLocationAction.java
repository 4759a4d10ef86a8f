/*
 * Defines the action that opens a new favourite locations panel on each trigger. It is configured
 * from glopex.gui.favLocs keys, and the same configured character serves as both mnemonic and
 * accelerator.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.FavoriteLocationPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class FavoriteLocationAction extends GenericAction {
    public FavoriteLocationAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.favLocs"));
        setCommand("favLocs");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.favLocsDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.favLocsMnemonic"));
        setAccelerator(ConfigManager.getInstance().getChar(
		"glopex.gui.favLocsMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/Favorite.gif")));
    }

    /**
     * Synchronized, so overlapping triggers show their panels one at a time. A fresh panel is
     * built on each call, so no panel instance carries over between openings, and any Throwable is
     * reported through the dispatcher's error event.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        try {
            new FavoriteLocationPanel().showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
