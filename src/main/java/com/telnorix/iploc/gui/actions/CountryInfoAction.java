/*
 * Action that opens a new CountryInfoPanel dialog on each invocation and follows network
 * connection events. An online event enables it, an offline event disables it, and any other type
 * leaves it as it is. Its starting state comes from GlopexMain.isAlive. Failures while building or
 * showing the panel become dispatcher error events.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.event.NetConnectionListener;
import com.telnorix.iploc.gui.CountryInfoPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class CountryInfoAction extends GenericAction implements NetConnectionListener {
	public CountryInfoAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.countryinfo"));
		setCommand("countryinfo");
		setIcon(new ImageIcon(
				getClass().getResource(
						"/toolbarButtonGraphics/general/Information24.gif")));
		setToolTipText(ConfigManager.getInstance().getString("glopex.gui.countryinfoDesc"));
		// Accelerator and mnemonic are read from the same configuration key, so both use the same
		// character.
		setAccelerator(ConfigManager.getInstance().getChar(
				"glopex.gui.countryinfoMnemonic"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"glopex.gui.countryinfoMnemonic"));
		DispatcherSupport.getInstance().addNetConnectionListener(this);
		// The starting state holds until the first connection event arrives through the listener
		// registered just above.
		setEnabled(GlopexMain.isAlive());
	}
	
	public void connectionChanged(NetConnectionEvent event) {
        switch(event.getType()) {
            case NetConnectionEvent.CONNECTION_ONLINE:
                setEnabled(true);
                break;
            case NetConnectionEvent.CONNECTION_OFFLINE:
                setEnabled(false);
                break;
        }
	}
	
	/**
	 * Not synchronized, unlike the alarm, appointment and astro actions, so overlapping calls are
	 * not serialised here.
	 */
	public void actionPerformed(ActionEvent e) {
        try {
            new CountryInfoPanel().showDialog();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(this.getClass().getName() + ".actionPerformed failed", t);
        }
	}
}
