/*
 * Defines an action without an icon, configured from ConfigManager keys, that hands bug reporting
 * to GlopexMain when triggered and routes any Throwable to DispatcherSupport as an error event.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

/**
 * This class is responsible for reporting a bug.
 */
public class ReportBugAction extends GenericAction {

    public ReportBugAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.reportBug"));
        setCommand("reportBug");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.reportBugDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.reportBugMnemonic"));
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            // The instance is fetched before the static reportBug call, and a failure in either
            // lands in the catch below. The error message is the class name plus ".actionPerformed
            // failed", for example "com.telnorix.iploc.gui.actions.ReportBugAction.actionPerformed
            // failed".
            GlopexMain.getInstance();
            GlopexMain.reportBug();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
