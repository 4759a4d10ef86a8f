package com.telnorix.license;

/**
 * Thrown when a license key cannot be read, its signature does not verify, or it does not
 * belong to the registered user or host.
 */
public class IllegalLicenseException extends Exception {
    /**
     * For a key that decodes but does not match or verify.
     */
    public IllegalLicenseException(String message) {
        super(message);
    }

    /**
     * Keeps the decoding or parsing error as the cause.
     */
    public IllegalLicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
