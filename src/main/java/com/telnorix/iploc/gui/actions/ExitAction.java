/*
 * Defines the action that shuts the application down through GlopexMain.terminate(false), with
 * label, icon, tooltip, mnemonic and accelerator set in the constructor.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ExitAction extends GenericAction {
    public ExitAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.exit"));
        setCommand("exit");
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/exit.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.exitDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.exitMnemonic"));
        // The accelerator is read from the same config key as the mnemonic, so both use one
        // character.
        setAccelerator(ConfigManager.getInstance().getChar(
		"glopex.gui.exitMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            GlopexMain.terminate(false);
        } catch (Throwable ex) {
            // If orderly termination throws anything, the JVM is stopped directly with status 0,
            // so the exit command still ends the process.
            System.exit(0);
        }
    }
}
