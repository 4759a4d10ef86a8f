/*
 * Action that asks the main window's desktop to create the console frame; its label, icon, tooltip
 * and mnemonic come from configuration and bundled resources.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ConsoleAction extends GenericAction {
	public ConsoleAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.console"));
		setCommand("console");
		setIcon(new ImageIcon(getClass().getResource(
				"/resources/images/Frame.gif")));
		setToolTipText(ConfigManager.getInstance().getString("glopex.gui.consoleDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"glopex.gui.consoleMnemonic"));
	}

	public void actionPerformed(ActionEvent e) {
		// Nothing is caught here, unlike the calendar action, so a failure propagates to whoever
		// fired the action.
		GlopexMain.getInstance().getDesktop().createConsoleFrame();
	}
}
