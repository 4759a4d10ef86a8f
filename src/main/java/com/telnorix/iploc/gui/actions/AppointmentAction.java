/*
 * Action that builds a fresh AppointmentPanel on each invocation and shows its dialog. Any
 * Throwable is reported through the dispatcher instead of reaching whoever fired the action.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.AppointmentPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AppointmentAction extends GenericAction {
	public AppointmentAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.appts"));
		setCommand("appts");
		setToolTipText(ConfigManager.getInstance().getString("glopex.gui.apptsDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"glopex.gui.apptsMnemonic"));
		// Accelerator and mnemonic share one configured character.
		setAccelerator(ConfigManager.getInstance().getChar("glopex.gui.apptsMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/resources/images/Memory.gif")));
	}

	/**
	 * Locked on the action instance, so concurrent invocations do not build panels at the same
	 * time.
	 */
	public synchronized void actionPerformed(ActionEvent e) {
        try {
            AppointmentPanel panel = new AppointmentPanel();
            panel.showDialog();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(this.getClass().getName() + ".actionPerformed failed", t);
        }
	}
}
