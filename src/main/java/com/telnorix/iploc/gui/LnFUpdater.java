/*
 * Switches the Swing look and feel of the main application frame and keeps a themes menu in step,
 * with its items enabled only while Metal is active. The last applied class name is remembered,
 * starting with Metal, so a call with null or the current look and feel does nothing.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LnFUpdater {
    protected JMenu themesMenu;
    protected String lnf;

    LnFUpdater(JMenu menu) {
        themesMenu = menu;
        lnf = "javax.swing.plaf.metal.MetalLookAndFeel";
    }

    void update(String lnfClassName) {
        if (lnfClassName == null || lnfClassName.equals(lnf)) {
            return;
        }

        lnf = lnfClassName;

        for (int i = 0; i < themesMenu.getItemCount(); i++) {
            // getItem gives null for separators and other non-item components, and null never
            // passes instanceof, so those entries are skipped.
            if (themesMenu.getItem(i) instanceof JMenuItem) {
                themesMenu.getItem(i).setEnabled(
                        "javax.swing.plaf.metal.MetalLookAndFeel".equals(lnf));
            }
        }
        // applied once, whatever the number of theme items
        try {
            UIManager.setLookAndFeel(lnf);
            SwingUtilities.updateComponentTreeUI(GlopexMain.getInstance()
                    .getFrame());
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".update failed", e);
        }
    }
}
