/*
 * Holds application-wide constants: the status resource key, the product name, the version and
 * vendor details, and texts built from them.
 */
package com.telnorix.iploc;

/**
 * This interface defines basic constants used by Glopex Applet
 * 
 * 
 */

public interface ApplicationI {
    public static final String RESOURCE_STATUS = "glopex.gui.status";

    // product information
    public static final String APP_NAME = "Glopex";

    public static final String APP_VERSION = "5.2.6";
    /**
     * Takes the text before the first dot, so 5.2.6 gives 5. A version with no dot would make
     * substring throw while the interface initializes.
     */
    public static final String MAJOR_VERSION = APP_VERSION.substring(0,
            APP_VERSION.indexOf('.'));
    public static final String APP_AUTHORS = "Jane Doe";
    public static final String APP_VENDOR = "Acme Widgets Corp.";
    public static final String APP_VENDOR_URL = "http://www.vendor.example/software/product";
    public static final String BUY_URL = APP_VENDOR_URL;
    public static final String APP_EMAIL = "support@vendor.example";
    public static final String[] APP_VENDOR_ADDRESS = {
            "100 Example Street", "Springfield, ZZ 00000", "USA" };
    /**
     * Built at compile time from APP_NAME and APP_VENDOR, so changing either changes this text
     * too.
     */
    public static final String APP_TRADEMARKS = APP_NAME
            + " is trademark or registered trade mark of "
            + APP_VENDOR
            + ".\nThis software is protected by international copyright laws.";
    public static final String APP_COPYRIGHTS = "Copyright (C) 1998-2003 "
            + APP_VENDOR + " All rights reserved.";
}
