/*
 * Action that asks the main window's desktop to create a calendar frame; any Throwable from that
 * call becomes a dispatcher error event.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class CalendarAction extends GenericAction {
	public CalendarAction() {
		super();
		setName(ConfigManager.getInstance().getString("glopex.gui.calendar"));
		setCommand("calendar");
		setToolTipText(ConfigManager.getInstance().getString("glopex.gui.calendarDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"glopex.gui.calendarMnemonic"));
		// The accelerator reuses the mnemonic character from the same configuration key.
		setAccelerator(ConfigManager.getInstance().getChar("glopex.gui.calendarMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/resources/images/SearchRow.gif")));
	}

	/**
	 * Synchronized on the action, so overlapping invocations reach createCalendarFrame one at a
	 * time.
	 */
	public synchronized void actionPerformed(ActionEvent e) {
		try {
			// Each invocation calls createCalendarFrame again; the action keeps no record of
			// earlier frames.
			GlopexMain.getInstance().getDesktop().createCalendarFrame();
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					this.getClass().getName() + ".actionPerformed failed", t);
		}
	}
}
