package com.telnorix.util;

import java.net.InetAddress;

/**
 * The name of this machine.
 */
public class LocalHost {
    /**
     * @return the local host name, or "localhost" when it cannot be resolved
     */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // Any failure to resolve gives the fallback, so callers never see an exception.
            return "localhost";
        }
    }
}
