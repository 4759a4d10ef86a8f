package com.telnorix.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Popup menu that shows itself over its invoker on the platform popup trigger (right click),
 * as long as it holds any item.
 */
public class GenericPopup extends JPopupMenu {

    public GenericPopup(final JComponent invoker) {
        setInvoker(invoker);
        invoker.addMouseListener(new MouseAdapter() {
            // Both press and release are checked because platforms differ in which one is the
            // popup trigger.
            public void mousePressed(MouseEvent e) {
                maybeShow(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShow(e);
            }

            private void maybeShow(MouseEvent e) {
                // An empty popup is never shown.
                if (e.isPopupTrigger() && getComponentCount() > 0) {
                    show(invoker, e.getX(), e.getY());
                }
            }
        });
    }
}
