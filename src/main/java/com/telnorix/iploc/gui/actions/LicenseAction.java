/*
 * Defines the action that asks the application desktop to create the license frame; it sets no
 * icon or accelerator.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

public class LicenseAction extends GenericAction {
    public LicenseAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.license"));
        setCommand("license");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.licenseDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.licenseMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        // No exception is caught here, so anything thrown while creating the frame propagates to
        // whoever fired the action.
        GlopexMain.getInstance().getDesktop().createLicenseFrame();
    }
}
