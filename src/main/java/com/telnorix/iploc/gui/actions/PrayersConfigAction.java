/*
 * Defines the action that opens a new prayers configuration panel on each trigger. It has no icon
 * or accelerator, only a name, tooltip and mnemonic from glopex.gui.prayersConfig keys.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.PrayersConfigPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

public class PrayersConfigAction extends GenericAction {
    /** Creates a new instance of PrayersConfigAction */
    public PrayersConfigAction() {
        setName(ConfigManager.getInstance().getString(
                "glopex.gui.prayersConfig"));
        setCommand("prayersConfig");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.prayersConfigDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.prayersConfigMnemonic"));
    }

    /**
     * Not synchronized, and each trigger builds its own panel. Any Throwable from construction or
     * display is reported through the dispatcher's error event.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            new PrayersConfigPanel().showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
