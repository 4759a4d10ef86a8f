/*
 * Defines the action that opens a new KaabaPanel on each trigger. Its label, tooltip and icon come
 * from glopex.gui.kaaba keys and a classpath image, and one configured character serves as both
 * mnemonic and accelerator.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.KaabaPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class KaabaFinderAction extends GenericAction {
    public KaabaFinderAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.kaaba"));
        setCommand("kaaba");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.kaabaDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.kaabaMnemonic"));
        setAccelerator(ConfigManager.getInstance().getChar(
		"glopex.gui.kaabaMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/masjid.gif")));
    }

    /**
     * Synchronized, so two triggers cannot build or show panels at the same time. Any Throwable,
     * including one from the panel constructor, is reported through the dispatcher's error event
     * with this class name rather than reaching the caller.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        try {
            new KaabaPanel().showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
