package com.telnorix.gui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Base of the menu and toolbar actions. The setters only fill in the standard Action values, so
 * a JMenu, JPopupMenu or JToolBar builds its item from them.
 */
public abstract class GenericAction extends AbstractAction {

    public GenericAction() {
        super();
    }

    /** The menu text. */
    public void setName(String name) {
        putValue(NAME, name);
    }

    public void setCommand(String cmd) {
        putValue(ACTION_COMMAND_KEY, cmd);
    }

    public void setIcon(Icon icon) {
        putValue(SMALL_ICON, icon);
    }

    public void setToolTipText(String text) {
        putValue(SHORT_DESCRIPTION, text);
    }

    public void setMnemonic(char c) {
        // Upper-casing first makes 'a' and 'A' the same key.
        setMnemonic(keyCode(c));
    }

    public void setMnemonic(int keyCode) {
        putValue(MNEMONIC_KEY, Integer.valueOf(keyCode));
    }

    /** The key of that character together with the Ctrl modifier. */
    public void setAccelerator(char c) {
        // Ctrl is the only modifier; use the KeyStroke overload for any other.
        setAccelerator(KeyStroke.getKeyStroke(keyCode(c), InputEvent.CTRL_DOWN_MASK));
    }

    public void setAccelerator(KeyStroke ks) {
        putValue(ACCELERATOR_KEY, ks);
    }

    /** Key code of a character, e.g. KeyEvent.VK_A for 'a' and 'A'. */
    static int keyCode(char c) {
        // The extended key code also covers characters that have no VK_ constant.
        return KeyEvent.getExtendedKeyCodeForChar(Character.toUpperCase(c));
    }
}
