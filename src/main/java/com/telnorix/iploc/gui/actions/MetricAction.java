/*
 * Defines the action that shows the metric conversion panel. It is configured from
 * glopex.gui.metricconv keys, and the mnemonic character is reused as the accelerator.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.MetricPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class MetricAction extends GenericAction {
    /**
     * Built on the first trigger and reused afterwards, so every later trigger shows the same
     * instance.
     */
    MetricPanel panel;

    public MetricAction() {
        setName(ConfigManager.getInstance().getString("glopex.gui.metricconv"));
        setCommand("metricconv");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.metricconvDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.metricconvMnemonic"));
        setAccelerator(ConfigManager.getInstance().getChar(
		"glopex.gui.metricconvMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/LineGraph.gif")));
    }

    /**
     * Synchronized, so concurrent triggers cannot create two panels. If the constructor throws,
     * the error is reported and the field stays null, so the next trigger retries.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        try {
            if (panel == null)
                panel = new MetricPanel();
            panel.showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}
