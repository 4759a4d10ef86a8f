/*
 * Defines the action that builds a new LicenseFrame and adds it to the application desktop as an
 * internal frame, reporting any failure through the dispatcher's error event.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.LicenseFrame;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

public class LicensePropertiesAction extends GenericAction {
    public LicensePropertiesAction() {
        // The name, tooltip and mnemonic are all read from the single key
        // glopex.gui.license_properties, so one configured value feeds all three.
        setName(ConfigManager.getInstance().getString(
                "glopex.gui.license_properties"));
        setCommand("license_properties");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.license_properties"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.license_properties"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // A fresh frame is constructed on each trigger before the desktop receives it, so if
            // the constructor fails nothing is added.
            LicenseFrame frame = new LicenseFrame();
            GlopexMain.getInstance().getDesktop().addInternalFrame(frame);
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
