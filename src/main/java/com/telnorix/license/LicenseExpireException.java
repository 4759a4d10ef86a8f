package com.telnorix.license;

/**
 * Thrown when the trial period or the expiry date of a license key has passed.
 */
public class LicenseExpireException extends Exception {
    /**
     * The message is shown to the user as it is.
     */
    public LicenseExpireException(String message) {
        super(message);
    }
}
