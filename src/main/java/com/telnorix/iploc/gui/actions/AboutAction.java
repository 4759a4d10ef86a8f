/*
 * Action that opens the about dialog. Its label, icon, mnemonic and a tooltip holding the
 * application name and version are set once at construction.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.ApplicationI;
import com.telnorix.iploc.gui.AboutDialog;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AboutAction extends GenericAction {

	public AboutAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.about"));
		setCommand("about");
		setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/About24.gif")));
		// The configured pattern is filled with the name first and the version second.
		setToolTipText(ConfigManager.getInstance().messageFormatWithKey(
				"glopex.gui.aboutDesc", new Object[] {ApplicationI.APP_NAME, ApplicationI.APP_VERSION }));
		setMnemonic(ConfigManager.getInstance().getChar(
				"glopex.gui.aboutMnemonic"));
	}

	public void actionPerformed(ActionEvent e) {
		// Constructing AboutDialog is all this does; the action keeps no reference to it.
		new AboutDialog();
	}
}
