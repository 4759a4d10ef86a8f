package com.telnorix.gui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu whose items are built anew each time it opens: every selection empties it and calls
 * populateMenu().
 */
public abstract class DynamicMenu extends GenericMenu {

    public DynamicMenu(String text) {
        super(text);
        // removeAll runs before populateMenu, so items from the last opening never remain.
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                removeAll();
                populateMenu();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    /** Adds the current items; the menu is empty when this is called. */
    protected abstract void populateMenu();
}
