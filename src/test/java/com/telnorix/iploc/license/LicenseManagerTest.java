/*
 * Drives LicenseManager through its static reload and getInstance against a TemporaryFolder set as
 * glopex.home, so each test starts from an empty data directory. Tests write the licence file with
 * Properties and reload to begin a new session on it. The checks cover the demo trial and its end,
 * rejection of malformed and foreign-signed keys, and registration details kept across a reload.
 * The After method restores the property and reloads so the singleton no longer points at the
 * removed folder.
 */
package com.telnorix.iploc.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;
import com.telnorix.license.LicenseKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Trial, expiry, key check and registration, each in a fresh data directory of its own. */
public class LicenseManagerTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Null when the property was unset; restoreHome then clears it instead.
     */
    private String savedHome;

    @Before
    public void freshHome() {
        savedHome = System.getProperty("glopex.home");
        System.setProperty("glopex.home", home.getRoot().getPath());
        // Reloaded after the switch so getInstance reads the new directory rather than a licence
        // held from before.
        LicenseManager.reload();
    }

    @After
    public void restoreHome() {
        if (savedHome == null) {
            System.clearProperty("glopex.home");
        } else {
            System.setProperty("glopex.home", savedHome);
        }
        LicenseManager.reload();
    }

    /** Stores one licence property, then starts a new session on it. */
    private void store(String key, String value) throws Exception {
        Properties props = new Properties();
        props.setProperty(key, value);
        // Overwrites the whole file, so the stored property is the only one.
        OutputStream out = new FileOutputStream(new File(home.getRoot(), LicenseManager.LICENSE_FILE));
        props.store(out, null);
        out.close();
        LicenseManager.reload();
    }

    /**
     * A rejected key must throw IllegalLicenseException and leave the program in demo mode.
     */
    private void assertIllegal() throws Exception {
        try {
            LicenseManager.getInstance().checkLicense();
            fail("key accepted");
        } catch (IllegalLicenseException expected) {
        }
        assertTrue(LicenseManager.isDemoLicense());
    }

    @Test
    public void freshInstallIsADemoTrialFromItsInstallDate() throws Exception {
        LicenseManager mgr = LicenseManager.getInstance();
        // Checked twice: a repeated check on a fresh trial must not throw.
        mgr.checkLicense();
        mgr.checkLicense();
        assertTrue(LicenseManager.isDemoLicense());
        assertTrue(mgr.getLicenseInfo().contains("Demo"));
        long installed = mgr.getLicense().getInstallDate();
        assertEquals(installed + 2643840000L, mgr.getLicense().getExpireTime());
        // The install date must survive a reload, so restarting does not start a new trial.
        LicenseManager.reload();
        assertEquals(installed, LicenseManager.getInstance().getLicense().getInstallDate());
    }

    @Test(expected = LicenseExpireException.class)
    public void trialPastItsEndExpires() throws Exception {
        // An install date 60 seconds further back than the trial length, so the check sees a trial
        // already over.
        store(License.TAG_INSTALL_DATE, String.valueOf(System.currentTimeMillis() - 2643840000L - 60000));
        LicenseManager.getInstance().checkLicense();
    }

    @Test
    public void malformedKeyIsIllegal() throws Exception {
        store(License.TAG_LICENSE_KEY, "not-a-license-key");
        assertIllegal();
    }

    @Test
    public void keyNotSignedByTheVendorIsIllegal() throws Exception {
        // A well-formed key, with an expiry of Long.MAX_VALUE, signed with a freshly generated
        // Ed25519 key pair, so only the signature check can reject it.
        byte[] data = LicenseKey.signedPart("", "", "", "", Long.MAX_VALUE, 0);
        Signature sig = Signature.getInstance("Ed25519");
        sig.initSign(KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPrivate());
        sig.update(data);
        store(License.TAG_LICENSE_KEY, LicenseKey.encode(data, sig.sign()));
        assertIllegal();
    }

    @Test
    public void registrationSurvivesARestartAndRefusesABadKey() throws Exception {
        LicenseManager.getInstance().update("bogus", "Acme", "Ann Lee", "ann@example.org", "",
                "555 0100", "1 Main St", "Springfield", "IL", "62701", "USA", "box");
        LicenseManager.reload();
        LicenseManager mgr = LicenseManager.getInstance();
        assertEquals("Ann Lee", mgr.getUser().getName());
        assertEquals("ann@example.org", mgr.getUser().getEmail());
        assertEquals("Springfield", mgr.getUser().getCity());
        // The bad key is not kept, while the user details given with it are.
        assertEquals("", mgr.getLicense().getLicenseKey());
        assertTrue(mgr.canSendRegistration());
        mgr.checkLicense();
        assertTrue(LicenseManager.isDemoLicense());
    }
}
