/*
 * Action that opens a new AstroPanel dialog on each invocation; its label, tooltip, keys and icon
 * come from configuration and bundled resources.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.AstroPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AstroAction extends GenericAction {
	public AstroAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.astro"));
		setCommand("astro");
		setToolTipText(ConfigManager.getInstance().getString("glopex.gui.astroDesc"));
		setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.astroMnemonic"));
		// Same key as the mnemonic, read from the same configuration entry.
		setAccelerator(ConfigManager.getInstance().getChar("glopex.gui.astroMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/resources/images/moonstar.gif")));
	}

	public synchronized void actionPerformed(ActionEvent e) {
        try {
            // Any error from building or showing the panel becomes an error event whose message
            // names this class.
            new AstroPanel().showDialog();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".actionPerformed failed", t);
        }
	}
}
