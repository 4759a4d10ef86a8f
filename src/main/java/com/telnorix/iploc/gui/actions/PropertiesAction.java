/*
 * Builds a menu or toolbar action whose label, tooltip and mnemonic are all read from one
 * ConfigManager key, and which opens the property editor when triggered. Any Throwable raised
 * while creating the editor goes to the shared DispatcherSupport error channel, not to the caller.
 */
package com.telnorix.iploc.gui.actions;

import com.telnorix.gui.GenericAction;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.PropertyEditer;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class is responsible for launcing properties editor.
 */
public class PropertiesAction extends GenericAction {

    public PropertiesAction() {
        super();
        setName(ConfigManager.getInstance().getString(
                "glopex.gui.properties"));
        setCommand("properties");
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/table/ColumnInsertAfter24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "glopex.gui.properties"));
        setMnemonic(ConfigManager.getInstance()
                .getChar("glopex.gui.properties"));
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            // Constructing the editor is the whole action. The instance is not kept, so every
            // trigger builds a new one.
            new PropertyEditer();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}
