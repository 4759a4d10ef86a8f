/*
 * Action that builds a new AlarmPanel and shows its dialog each time it fires. Any Throwable from
 * creating or showing it becomes a dispatcher error event instead of reaching the event source.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.AlarmPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AlarmAction extends GenericAction {
	public AlarmAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.alarms"));
		setCommand("alarms");
		setToolTipText(ConfigManager.getInstance().getString("glopex.gui.alarmsDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"glopex.gui.alarmsMnemonic"));
		// The accelerator reuses the character configured for the mnemonic.
		setAccelerator(ConfigManager.getInstance().getChar("glopex.gui.alarmsMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/resources/images/DataExtract.gif")));
	}

	/**
	 * Synchronized on the action, so overlapping invocations run one at a time.
	 */
	public synchronized void actionPerformed(ActionEvent e) {
		try {
			AlarmPanel panel = new AlarmPanel();
			panel.showDialog();
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					this.getClass().getName() + ".actionPerformed failed", t);
		}
	}
}
