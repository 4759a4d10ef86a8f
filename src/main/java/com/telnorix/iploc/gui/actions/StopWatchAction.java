/*
 * Defines an action, labelled from ConfigManager keys, that asks the application desktop to create
 * a stopwatch each time it fires.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for enabling stopwatch application.
 */
public class StopWatchAction extends GenericAction {

    public StopWatchAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.stopwatch"));
        setCommand("stopwatch");
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/ClockStop.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.stopwatchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.stopwatchMnemonic"));
    }

    public void actionPerformed(ActionEvent ev) {
        // There is no try block, so any exception from the desktop lookup or from creating the
        // stopwatch reaches the caller.
        GlopexMain.getInstance().getDesktop().createStopWatch();
    }
}
