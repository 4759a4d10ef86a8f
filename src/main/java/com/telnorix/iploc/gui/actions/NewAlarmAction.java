/*
 * Defines the action that opens a new AlarmEditer on each trigger, configured from
 * glopex.gui.newalarm keys, with the mnemonic character reused as the accelerator.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.AlarmEditer;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class NewAlarmAction extends GenericAction {
    public NewAlarmAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.newalarm"));
        setCommand("newalarm");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.newalarmDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.newalarmMnemonic"));
        setAccelerator(ConfigManager.getInstance().getChar(
		"glopex.gui.newalarmMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/TreePlus.gif")));
    }

    /**
     * Synchronized, so a second trigger waits until the first editor's showDialog returns.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        try {
            // The editor is constructed with null rather than an existing object, and this action
            // keeps no alarm state of its own.
            new AlarmEditer(null).showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
