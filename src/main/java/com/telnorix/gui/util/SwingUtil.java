package com.telnorix.gui.util;

import javax.swing.UIManager;

/**
 * Tells which look and feels this JVM offers on this platform.
 */
public class SwingUtil {

    private SwingUtil() {
    }

    public static boolean isMetalAvailable() {
        return isInstalled("javax.swing.plaf.metal.MetalLookAndFeel");
    }

    public static boolean isMacAvailable() {
        return isInstalled("com.sun.java.swing.plaf.mac.MacLookAndFeel");
    }

    public static boolean isMotifAvailable() {
        return isInstalled("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
    }

    public static boolean isWindowsAvailable() {
        return isInstalled("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }

    /** True when the class is among the look and feels installed on this platform. */
    private static boolean isInstalled(String className) {
        // Any error while asking UIManager counts as not installed, so these checks never throw.
        try {
            UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
            for (int i = 0; i < infos.length; i++) {
                // Only an exact class name counts; a subclass or another name for the same look
                // does not.
                if (infos[i].getClassName().equals(className)) {
                    return true;
                }
            }
        } catch (Throwable t) {
        }
        return false;
    }
}
