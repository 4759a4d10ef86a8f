/*
 * Defines an action that reads its label, tooltip and mnemonic from ConfigManager and opens a
 * fresh Registration dialog each time it is triggered.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.gui.Registration;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for registration dialog.
 */
public class RegistrationAction extends GenericAction {

    public RegistrationAction() {
        super();
        setName(ConfigManager.getInstance().getString(
                "glopex.gui.registration"));
        setCommand("registration");
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/History24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.registrationDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.registrationMnemonic"));
    }

    public void actionPerformed(ActionEvent ev) {
        // There is no try block here, unlike most sibling actions, so any exception from building
        // or showing the dialog goes back to the Swing caller instead of to DispatcherSupport.
        new Registration().showDialog();
    }
}
