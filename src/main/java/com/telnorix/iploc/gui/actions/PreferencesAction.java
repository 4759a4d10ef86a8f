/*
 * Defines the action that opens a new preferences dialog on each trigger, with its label, tooltip
 * and mnemonic read from glopex.gui.preferences keys.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.PreferencesDialog;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PreferencesAction extends GenericAction {
    public PreferencesAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.preferences"));
        setCommand("preferences");
        // The icon comes from the toolbarButtonGraphics resource path rather than
        // /resources/images, so that resource must be on the classpath; otherwise getResource
        // returns null and the ImageIcon constructor throws.
        setIcon(new ImageIcon(getClass()
                .getResource(
                        "/toolbarButtonGraphics/general/Preferences24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.preferencesDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.preferencesMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Errors from building or showing the dialog are reported through the dispatcher's
            // error event rather than reaching the caller.
            new PreferencesDialog().showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
