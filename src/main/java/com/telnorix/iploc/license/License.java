/*
 * Keeps the state of one installed license as string entries in a caller-supplied Properties
 * object, with typed getters and setters over fixed keys. Numeric getters fall back to 0 when a
 * value is absent or does not parse. A zero install date is replaced with the current time and
 * stored on first read. update() records one session: it adds one to the usage count, adds the
 * time since construction to the total duration, and records the current host and the set of hosts
 * seen.
 */
package com.telnorix.iploc.license;

import com.telnorix.util.LocalHost;
import com.telnorix.util.StringHelper;

import java.util.Properties;

public class License {
    public static final String TAG_REGISTRATION_MAIL_DATE = "glopex.license.registrationMailDate";
    public static final String TAG_INSTALLED = "glopex.license.installed";
    public static final String TAG_LICENSE_KEY = "glopex.license.key";
    public static final String TAG_NODE_LOCK = "glopex.license.nodeLock";
    public static final String TAG_INSTALL_DATE = "glopex.license.installDate";
    public static final String TAG_UNINSTALL_DATE = "glopex.license.uninstallDate";
    public static final String TAG_EXPIRES  = "glopex.license.expires";
    public static final String TAG_MAX_USAGE  = "glopex.license.maxUsage";
    public static final String TAG_USAGE_COUNT  = "glopex.license.usageCount";
    public static final String TAG_LAST_USAGE_DATE  = "glopex.license.lastUsageDate";
    public static final String TAG_TOTAL_USAGE_DURATION  = "glopex.license.totalUsageDuration";
    public static final String TAG_LAST_HOST = "glopex.license.lastHost";
    public static final String TAG_USAGE_HOSTS = "glopex.license.usageHosts";

    /**
     * Construction time in milliseconds, set by init(); update() measures session length and
     * records the last-usage date from it.
     */
    private long startDate;
    /**
     * Holds every license value. Setters write to it directly and getters read from it, so the
     * caller's object reflects all changes.
     */
    private Properties properties;

    public License(final Properties props) {
        this.properties = props;
        init();
    }

    public boolean isInstalled() {
        // Boolean parsing of a String is true only for "true" in any case. Absent or other values
        // give false.
        return new Boolean(fetchProperty(TAG_INSTALLED, "false"));
    }

    public void setInstalled(final boolean flag) {
        properties.setProperty(TAG_INSTALLED, String.valueOf(flag));
    }
    
    public Properties getProperties() {
        return properties;
    }
    
    public String getLicenseKey() {
        return fetchProperty(TAG_LICENSE_KEY, "");
    }

    public void setLicenseKey(String licenseKey) {
        properties.setProperty(TAG_LICENSE_KEY, licenseKey);
    }

    /**
     * Returns the stored install date, or stores and returns the current time if none is set. For
     * that reason this getter never returns 0.
     */
    public long getInstallDate() {
        long dt = 0;
        try {
            // An absent key yields the default "0L", which Long.parseLong rejects because of the
            // suffix, so the catch sets 0. The other long getters reach 0 the same way.
            dt = Long.parseLong(fetchProperty(TAG_INSTALL_DATE, "0L"));
        } catch (NumberFormatException ex) {
            dt = 0;
        }
        if (dt == 0) {
            dt = System.currentTimeMillis();
            properties.setProperty(TAG_INSTALL_DATE, String.valueOf(dt));
            // Any failure from the manager update is swallowed, so the new install date stays in
            // the properties even if that call fails.
            try {
            LicenseManager.getInstance().update();
            }
            catch (Exception ex) {
            	
            }
        }
        return dt;
    }

    public void setInstallDate(long millis) {
        properties.setProperty(TAG_INSTALL_DATE, String.valueOf(millis));
    }

    public long getUninstallDate() {
        try {
            return Long.parseLong(fetchProperty(TAG_UNINSTALL_DATE, "0L"));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setUninstallDate(long millis) {
        properties.setProperty(TAG_UNINSTALL_DATE, String.valueOf(millis));
    }

    /**
     * A stored nonzero value wins. When the value is zero, absent or unparsable, the result is the
     * install date plus a fixed offset, which may itself store an install date.
     */
    public long getExpireTime() {
        try {
            long value = Long.parseLong(fetchProperty(TAG_EXPIRES, "0L"));
            if (value == 0) {
                return getInstallDate() + 2643840000L;
            }
            return value;
        } catch (NumberFormatException ex) {
            return getInstallDate() + 2643840000L;
        }
    }

    public void setExpireTime(long millis) {
        properties.setProperty(TAG_EXPIRES, String.valueOf(millis));
    }

    public long getRegistrationMailDate() {
        try {
            return Long.parseLong(fetchProperty(TAG_REGISTRATION_MAIL_DATE, "0L"));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setRegistrationMailDate(long date) {
        properties.setProperty(TAG_REGISTRATION_MAIL_DATE, String.valueOf(date));
    }

    public int getMaxUsage() {
        try {
            return Integer.parseInt(fetchProperty(TAG_MAX_USAGE, "0"));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setMaxUsage(int usage) {
        properties.setProperty(TAG_MAX_USAGE, String.valueOf(usage));
    }

    public int getUsageCount() {
        try {
            return Integer.parseInt(fetchProperty(TAG_USAGE_COUNT, "0"));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setUsageCount(int v) {
        properties.setProperty(TAG_USAGE_COUNT, String.valueOf(v));
    }

    public long getLastUsageDate() {
        try {
            return Long.parseLong(fetchProperty(TAG_LAST_USAGE_DATE, "0L"));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setLastUsageDate(long millis) {
        properties.setProperty(TAG_LAST_USAGE_DATE, String.valueOf(millis));
    }

    public long getTotalUsage() {
        try {
            return Long.parseLong(fetchProperty(TAG_TOTAL_USAGE_DURATION, "0L"));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setTotalUsage(long duration) {
        properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(duration));
    }

    public String getNodeLock() {
        return fetchProperty(TAG_NODE_LOCK, "");
    }

    public void setNodeLock(String nodeName) {
        properties.setProperty(TAG_NODE_LOCK, nodeName);
    }

    public String getLastHost() {
        return fetchProperty(TAG_LAST_HOST, "");
    }

    public void setLastHost(String host) {
        properties.setProperty(TAG_LAST_HOST, host);
    }

    public String[] getUsageHosts() {
        // Reads the raw value without fetchProperty, which would keep only the first token.
        // Splitting on space, tab, comma, semicolon or colon reads back both the comma-joined form
        // and the semicolon-joined form.
        return StringHelper.split(properties.getProperty(TAG_USAGE_HOSTS, ""), " \t,;:");
    }

    public void setUsageHosts(String[] hosts) {
        properties.setProperty(TAG_USAGE_HOSTS, StringHelper.join(hosts, ","));
    }

    /** utility method to specify pre-serialized hosts */
    public void setUsageHosts(String hosts) {
        properties.setProperty(TAG_USAGE_HOSTS, hosts);
    }

    /**
     * Meant to run once per session. Each call adds the full time since construction to the total,
     * so calling it twice in one session counts the earlier span again.
     */
    public void update() {
        try {
            if (getInstallDate() == 0) {
                setInstallDate(System.currentTimeMillis());
            }
        } catch (Throwable t) {
            setInstallDate(System.currentTimeMillis());
        }
        // Example: started at 1000 and updated at 6000 gives a duration of 5000, which is added to
        // the stored total.
        long duration = System.currentTimeMillis() - startDate;
        try {
            int count = getUsageCount() + 1;
            properties.setProperty(TAG_USAGE_COUNT, String.valueOf(count));
        } catch (Throwable t) {
            properties.setProperty(TAG_USAGE_COUNT, String.valueOf(0));
        }

        try {
            long totalUsage = getTotalUsage() + duration;
            properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(totalUsage));
        } catch (Throwable t) {
            properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(0));
        }

        try {
            // The last-usage date is the session start, not the moment of this update.
            properties.setProperty(TAG_LAST_USAGE_DATE, String.valueOf(startDate));
        } catch (Throwable t) {}

        String host = LocalHost.getHostName();
        properties.setProperty(TAG_LAST_HOST, host);
        try {
            String[] hosts = getUsageHosts();
            if (hosts == null) {
                hosts = new String[0];
            }
            boolean found = false;
            // Hosts compare without regard to case, so "Node1" and "node1" count as one entry and
            // the list never gets a duplicate that differs only in case.
            for (int i = 0; hosts != null && i < hosts.length; i++) {
                if (hosts[i].equalsIgnoreCase(host)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                String[] tmp = new String[hosts.length + 1];
                System.arraycopy(hosts, 0, tmp, 0, hosts.length);
                tmp[hosts.length] = host;
                hosts = tmp;
            }
            // Joined with ";" here, whereas setUsageHosts(String[]) joins with ",". The split in
            // getUsageHosts accepts both.
            properties.setProperty(TAG_USAGE_HOSTS, StringHelper.join(hosts, ";"));
        } catch (Throwable t) {
            properties.setProperty(TAG_USAGE_HOSTS, "");
        }
    }

    /**
     * Returns only the first element that StringHelper.split gives for the stored value. A null
     * value or an empty split result gives the default instead.
     */
    protected String fetchProperty(String name, String dfault) {
        String value = properties.getProperty(name);
        if (value == null) {
            return dfault;
        }
        String[] values = StringHelper.split(value);
        if (values == null || values.length == 0) {
            return dfault;
        }
        return values[0];
    }

    private void init() {
        // Called only from the constructor, so the session clock starts when this object is
        // created.
        this.startDate = System.currentTimeMillis();
    }

}
