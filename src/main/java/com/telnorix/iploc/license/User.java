/*
 * Reads the registered user's details from a Properties object it is given, one glopex.user.* key
 * per getter, and returns "" for any key that is missing, so a getter never returns null. The host
 * getter falls back to the local machine's name.
 */
package com.telnorix.iploc.license;

import com.telnorix.util.LocalHost;

import java.util.Properties;

/**
 * The registered user. The fields live in the license properties (glopex.user.*) that
 * LicenseManager stores, so a registration shows here at once; missing fields read as "".
 */
public class User {
    /**
     * These key names are what the stored file holds; changing one stops the matching value from
     * being read back from an existing file.
     */
    static final String TAG_NAME = "glopex.user.name";
    static final String TAG_EMAIL = "glopex.user.email";
    static final String TAG_COMPANY = "glopex.user.company";
    static final String TAG_STREET = "glopex.user.street";
    static final String TAG_PHONE = "glopex.user.phone";
    static final String TAG_CITY = "glopex.user.city";
    static final String TAG_STATE = "glopex.user.state";
    static final String TAG_ZIP = "glopex.user.zip";
    static final String TAG_COUNTRY = "glopex.user.country";
    static final String TAG_URL = "glopex.user.url";
    static final String TAG_HOST = "glopex.user.host";

    /**
     * The constructor stores the reference it is given, so later changes to that object show
     * through every getter.
     */
    private Properties properties;

    /**
     * The properties must not be null, or every getter throws NullPointerException.
     */
    User(Properties props) {
        this.properties = props;
    }

    public String getName() {
        return properties.getProperty(TAG_NAME, "");
    }

    public String getEmail() {
        return properties.getProperty(TAG_EMAIL, "");
    }

    public String getCompany() {
        return properties.getProperty(TAG_COMPANY, "");
    }

    public String getStreetAddress() {
        return properties.getProperty(TAG_STREET, "");
    }

    public String getDayPhone() {
        return properties.getProperty(TAG_PHONE, "");
    }

    public String getCity() {
        return properties.getProperty(TAG_CITY, "");
    }

    public String getState() {
        return properties.getProperty(TAG_STATE, "");
    }

    public String getZipcode() {
        return properties.getProperty(TAG_ZIP, "");
    }

    public String getCountry() {
        return properties.getProperty(TAG_COUNTRY, "");
    }

    public String getUrl() {
        return properties.getProperty(TAG_URL, "");
    }

    /** The host the license is for; this machine until one is registered. */
    public String getHost() {
        // An empty stored host counts as unset, so it returns LocalHost.getHostName() instead.
        String host = properties.getProperty(TAG_HOST, "");
        return host.length() > 0 ? host : LocalHost.getHostName();
    }
}
