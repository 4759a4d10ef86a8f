/*
 * Action that hands a fixed store address to ConfigManager.showDocument; any failure is reported
 * as an error event about launching a browser.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class BuyAction extends GenericAction {
	public BuyAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.buy"));
		setCommand("buy");
		setToolTipText(ConfigManager.getInstance().getString("glopex.gui.buyDesc"));
		setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.buyMnemonic"));
		// Only a mnemonic is set here, with no accelerator.
		setIcon(new ImageIcon(getClass().getResource("/resources/images/shoppingcart.gif")));
	}

	public void actionPerformed(ActionEvent e) {
		try {
			ConfigManager.showDocument("http://www.vendor.example/software/store");
		} catch (Throwable t) {
			// Every Throwable, errors included, is caught, so a failed launch does not propagate
			// to the event source.
			DispatcherSupport.getInstance().fireErrorEvent("Failed to launch browser", t);
		}
	}
}
