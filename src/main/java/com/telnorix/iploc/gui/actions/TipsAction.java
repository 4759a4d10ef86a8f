/*
 * Defines an action with a fixed 'T' accelerator that constructs a TipsDialog when fired and sends
 * any Throwable to DispatcherSupport.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.TipsDialog;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for displaying tips of the day.
 */
public class TipsAction extends GenericAction {

    public TipsAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.tips"));
        setCommand("tips");
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/TipOfTheDay24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.tipsDesc"));
        setMnemonic(ConfigManager.getInstance()
                .getChar("glopex.gui.tipsMnemonic"));
        // The label and mnemonic come from ConfigManager, but the accelerator is a hard-coded
        // character.
        setAccelerator('T');
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            // The dialog is built but not stored, and nothing else is called on it here. Each
            // trigger creates a new one.
            new TipsDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
