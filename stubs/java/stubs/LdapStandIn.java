package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * Stand-in for the outside LDAP directories of the LDAP search panel (LdapSearchPanel, through
 * com.telnorix.iploc.tools.LdapEntry): an in-memory directory server (UnboundID LDAP SDK) on
 * 127.0.0.1, base DN dc=example,dc=com, loaded from stubs/directory.ldif. Anonymous binds are
 * allowed. On port 389 the panel reaches it through its listed "Active Directory" entry
 * (ldap://localhost:389, Windows domain example.com) or a typed URL such as
 * ldap://localhost:389/dc=example,dc=com.
 */
public class LdapStandIn {
    public static final String BASE_DN = "dc=example,dc=com";
    public static final String LDIF = "stubs/directory.ldif";

    /** Starts the server on the port (0: any free port, see getListenPort()) loaded from ldif. */
    public static InMemoryDirectoryServer start(int port, String ldif) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), port, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, ldif);
        server.startListening();
        return server;
    }
}
