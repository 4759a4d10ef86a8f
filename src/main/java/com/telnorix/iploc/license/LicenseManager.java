package com.telnorix.iploc.license;

import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;
import com.telnorix.license.LicenseKey;
import com.telnorix.util.LocalHost;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

/**
 * Holds the license and the registered user, both kept in one Properties file
 * (glopex.license) in the per-user data directory.
 * <p>
 * With no key stored the license is a trial that runs from the install date for
 * 2643840000 msec (License.getExpireTime). A key (see LicenseKey) is valid when the vendor's
 * signature verifies with the public key shipped as a resource, it names the registered
 * user, its host (if any) is this machine, and its expiry has not passed. Keys are made by
 * export, which needs the vendor's private key: only the vendor's machine holds it, in the
 * data directory.
 */
public class LicenseManager {
    /** The license and user properties in the data directory. */
    static final String LICENSE_FILE = "glopex.license";

    /** The vendor's public key (Base64 of X.509). */
    static final String PUBLIC_KEY_RESOURCE = "/resources/PlexIpLoc/glopex.pub";

    /**
     * Used for signing in export and for verifying, so the shipped public key and the vendor's
     * private key must both be keys of this algorithm.
     */
    static final String ALGORITHM = "Ed25519";

    /** Key type of a business license (Registration's "Business" box). */
    static final int TYPE_BUSINESS = 101;

    /**
     * Created lazily under the class lock; reload() replaces it.
     */
    private static LicenseManager instance;

    private Properties properties = new Properties();

    private License license;

    private User user;

    private PublicKey publicKey;

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /** Reads the stored license again, as a new session on the same data directory does. */
    static synchronized void reload() {
        // References taken before this call keep the old License and User objects.
        instance = new LicenseManager();
    }

    /**
     * Loads the stored properties; a missing file is a fresh install. It must not read the
     * install date here: that calls back into getInstance().
     */
    private LicenseManager() {
        try {
            InputStream in = ConfigManager.getInstance().getInputStream(
                    LICENSE_FILE);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException ex) {
            // first run: a new trial
        } catch (IOException ex) {
            // Any other read error is only printed; the license is then built from whatever
            // properties were loaded.
            ex.printStackTrace();
        }
        // User keeps this same Properties object, so fields written by update() show through
        // getUser() at once.
        license = new License(properties);
        user = new User(properties);
    }

    public User getUser() {
        return user;
    }

    public License getLicense() {
        return license;
    }

    /** The license properties, the user's fields included. */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Throws IllegalLicenseException for a stored key that is not valid, and
     * LicenseExpireException when the trial or the key has expired. It changes nothing but
     * the install date of a fresh install, so it may be called again.
     */
    public void checkLicense() throws IllegalLicenseException,
            LicenseExpireException {
        boolean valid = false;
        boolean business = false;
        try {
            String key = license.getLicenseKey();
            long expires;
            // No key means a trial, whose end comes from the install date.
            if (key.length() == 0) {
                expires = license.getExpireTime();
            } else {
                LicenseKey licenseKey = checkKey(key);
                expires = licenseKey.getExpiry();
                // Set before the expiry check, so an expired business key fires the event with
                // valid false and business true.
                business = licenseKey.getType() == TYPE_BUSINESS;
            }
            // Milliseconds since the epoch; a time equal to expires still counts as valid.
            if (System.currentTimeMillis() > expires) {
                throw new LicenseExpireException("License expired on "
                        + new Date(expires));
            }
            valid = true;
        } finally {
            // Fires for every outcome, with valid false on any exception, unchecked ones included.
            DispatcherSupport.getInstance().fireLicenseEvent(valid, business);
        }
    }

    /** True unless a valid, unexpired key is stored. Evaluated on every call. */
    public static boolean isDemoLicense() {
        LicenseManager mgr = getInstance();
        String key = mgr.license.getLicenseKey();
        if (key.length() == 0) {
            return true;
        }
        try {
            // Verifies the signature again on each call and fires no license event, unlike
            // checkLicense.
            return System.currentTimeMillis() > mgr.checkKey(key).getExpiry();
        } catch (IllegalLicenseException ex) {
            return true;
        }
    }

    /** True when running under Java Web Start, which does the upgrades itself. */
    public static boolean isJnlpEnabled() {
        return System.getProperty("jnlpx.jvm") != null;
    }

    /** The vendor may be contacted once the user has registered a name and email. */
    public boolean canSendRegistration() {
        return user.getName().length() > 0 && user.getEmail().length() > 0;
    }

    /** Whom the license is issued to, and the trial's end on a demo. */
    public String getLicenseInfo() {
        StringBuffer sb = new StringBuffer("<html>").append(user.getName());
        if (user.getCompany().length() > 0) {
            sb.append("<br>").append(user.getCompany());
        }
        if (isDemoLicense()) {
            sb.append("<br>Demo, expires ").append(
                    new Date(license.getExpireTime()));
        }
        return sb.append("</html>").toString();
    }

    /**
     * Stores the user's fields and the key, and saves them. A key that is not valid for these
     * fields is refused (the key stored before stays) and reported as an error.
     */
    public void update(String licenseKey, String organization, String name,
            String email, String url, String phone, String street,
            String city, String state, String zip, String country,
            String host) {
        String[][] fields = { { User.TAG_COMPANY, organization },
                { User.TAG_NAME, name }, { User.TAG_EMAIL, email },
                { User.TAG_URL, url }, { User.TAG_PHONE, phone },
                { User.TAG_STREET, street }, { User.TAG_CITY, city },
                { User.TAG_STATE, state }, { User.TAG_ZIP, zip },
                { User.TAG_COUNTRY, country }, { User.TAG_HOST, host } };
        for (int i = 0; i < fields.length; i++) {
            // Properties rejects null values, so a null field is stored as "".
            properties.setProperty(fields[i][0], fields[i][1] == null ? ""
                    : fields[i][1].trim());
        }
        String key = licenseKey == null ? "" : licenseKey.trim();
        try {
            if (key.length() > 0) {
                // The fields are written first, so the key is checked against the new company,
                // name and email. The fields stay stored even if the key is refused.
                checkKey(key);
            }
            // An empty key is stored as given, which turns the license back into a trial.
            license.setLicenseKey(key);
        } catch (IllegalLicenseException ex) {
            DispatcherSupport.getInstance().fireErrorEvent(ex.getMessage(), ex);
        }
        // Saved in every case, including when a key is refused.
        update();
    }

    /** Saves the license properties. */
    public synchronized void update() {
        try {
            OutputStream out = ConfigManager.getInstance().getOutputStream(
                    LICENSE_FILE);
            try {
                properties.store(out, "Glopex license");
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes a key signed with the vendor's private key. Throws FileNotFoundException except on
     * the vendor's machine.
     */
    public String export(String organization, String name, String email,
            String host, long expiry, int type) throws Exception {
        // the vendor's private key, Base64 of PKCS#8
        InputStream in = ConfigManager.getInstance().getInputStream(
                ConfigManager.PRIVATE_KEY);
        PrivateKey privateKey;
        try {
            privateKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(
                    new PKCS8EncodedKeySpec(decode(in)));
        } finally {
            in.close();
        }
        byte[] data = LicenseKey.signedPart(organization, name, email, host,
                expiry, type);
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign(privateKey);
        signature.update(data);
        // The key carries data, the exact bytes that were signed, so these same bytes can be
        // checked against the signature.
        return LicenseKey.encode(data, signature.sign());
    }

    /** Verifies a signature with the vendor's public key. */
    public boolean verify(byte[] data, byte[] signature)
            throws GeneralSecurityException, IOException {
        // Loaded on first use and cached for the life of this manager.
        if (publicKey == null) {
            InputStream in = getClass().getResourceAsStream(PUBLIC_KEY_RESOURCE);
            try {
                publicKey = KeyFactory.getInstance(ALGORITHM).generatePublic(
                        new X509EncodedKeySpec(decode(in)));
            } finally {
                in.close();
            }
        }
        // A Signature object keeps state between calls, so each verification gets a new one.
        Signature sig = Signature.getInstance(ALGORITHM);
        sig.initVerify(publicKey);
        sig.update(data);
        return sig.verify(signature);
    }

    /** Decodes a key and checks that it is for the registered user on this host. */
    LicenseKey checkKey(String key) throws IllegalLicenseException {
        LicenseKey licenseKey = new LicenseKey(this, key);
        if (!same(licenseKey.getOrganization(), user.getCompany())
                || !same(licenseKey.getName(), user.getName())
                || !same(licenseKey.getEmail(), user.getEmail())
                || (licenseKey.getHost().length() > 0 && !same(licenseKey
                        .getHost(), LocalHost.getHostName()))) {
            throw new IllegalLicenseException("License key is not for "
                    + user.getName() + " on " + LocalHost.getHostName());
        }
        return licenseKey;
    }

    private static boolean same(String a, String b) {
        // null and "" count as equal; trimmed and case-insensitive, so " X " matches "x".
        return (a == null ? "" : a.trim()).equalsIgnoreCase(b == null ? "" : b
                .trim());
    }

    private static byte[] decode(InputStream in) throws IOException {
        // The file holds Base64 text. Only surrounding whitespace is trimmed; the basic decoder
        // throws IllegalArgumentException on a line break inside the text.
        return Base64.getDecoder().decode(new String(in.readAllBytes(), "US-ASCII").trim());
    }
}
