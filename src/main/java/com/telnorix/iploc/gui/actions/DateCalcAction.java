/*
 * Defines the action that opens the date calculation dialog. The constructor reads the label,
 * tooltip and mnemonic from ConfigManager keys under glopex.gui.calcdate and loads an icon from
 * the classpath, and each trigger builds a fresh DateCalcDialog.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.DateCalcDialog;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DateCalcAction extends GenericAction {
    public DateCalcAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.calcdate"));
        setCommand("calcdate");
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/Calculator.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.calcdateDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.calcdateMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            new DateCalcDialog().showDialog();
        } catch (Throwable ex) {
            // Any Throwable from building or showing the dialog goes to the dispatcher's error
            // event with this class name, so it never escapes to whoever fired the action.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
