/*
 * Defines an action, labelled from ConfigManager and shown with a bundled image, that opens a new
 * ShadowPanel dialog each time it fires and reports any failure through DispatcherSupport.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.ShadowPanel;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for approximating shadow location.
 */
public class ShadowAction extends GenericAction {

    public ShadowAction() {
        super();
        setName(ConfigManager.getInstance().getString("glopex.gui.calcshadow"));
        setCommand("calcshadow");
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.calcshadowDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "glopex.gui.calcshadowMnemonic"));
        // The image is loaded from the classpath. If it is absent, getResource returns null and
        // building the ImageIcon fails, which aborts the action's construction.
        setIcon(new ImageIcon(getClass().getResource("/resources/images/Swap.gif")));
    }

    public synchronized void actionPerformed(ActionEvent ev) {
        try {
            new ShadowPanel().showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
