package com.telnorix.iploc.tools;

import static org.junit.Assert.assertEquals;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.LdapStandIn;

/** The LDAP search panel's two lookups against the directory stand-in. */
public class LdapLookupTest {
    static InMemoryDirectoryServer server;
    static String host;

    @BeforeClass
    public static void start() throws Exception {
        server = LdapStandIn.start(0, LdapStandIn.LDIF);
        host = "ldap://localhost:" + server.getListenPort();
    }

    @AfterClass
    public static void stop() {
        server.shutDown(true);
    }

    /** A typed URL with a base DN and a filter line, searched anonymously as the panel does. */
    @Test
    public void searchesByFilterLine() throws Exception {
        // The spaces around the name and the value are trimmed.
        String[] attr = LdapEntry.parse(" sn = Smith ");
        // true makes the attribute IDs case-insensitive.
        Attributes match = new BasicAttributes(true);
        match.put(new BasicAttribute(attr[0], attr[1]));
        // The simple method with no name or password searches anonymously.
        LdapEntry[] found = LdapEntry.lookup("simple", null, null,
                host + "/dc=example,dc=com", match, 5);
        assertEquals(2, found.length);
        // The order of the results is not fixed, so Alice is picked by name.
        LdapEntry alice = found[0].getName().startsWith("Alice") ? found[0] : found[1];
        assertEquals("Alice Smith", alice.getName());
        assertEquals("alice.smith@example.com", alice.getEmail());
        assertEquals("+1 512 555 0101", alice.getTelephone());
    }

    /** Active Directory form: cn filters as a DN fragment below the Windows domain. */
    @Test
    public void searchesActiveDirectoryByDomain() throws Exception {
        // The cn filter is applied below the DN built from the domain example.com.
        LdapEntry[] found = LdapEntry.lookupActiveDirectory(null, null, host,
                "example.com", "cn=Hans Weber");
        assertEquals(1, found.length);
        assertEquals("hans.weber@example.de", found[0].getEmail());
    }
}
