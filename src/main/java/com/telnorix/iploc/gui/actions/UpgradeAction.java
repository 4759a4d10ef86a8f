/*
 * Defines an action that starts an application upgrade through the desktop. It is disabled
 * whenever LicenseManager reports JNLP as enabled. Failures are reported as error events with the
 * fixed message "Failed to upgrade".
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

/**
 * This class is responsible for attempting upgrade of the application.
 */
public class UpgradeAction extends GenericAction {

    public UpgradeAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.upgrade"));
        setCommand("upgrade");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.upgradeDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.upgradeMnemonic"));
        // The enabled state is fixed at construction, because nothing here listens for later
        // changes to the JNLP setting.
        setEnabled(!LicenseManager.isJnlpEnabled());
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            GlopexMain.getInstance().getDesktop().upgrade(true);
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to upgrade", e);
        }
    }
}
