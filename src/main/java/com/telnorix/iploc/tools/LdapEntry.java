package com.telnorix.iploc.tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.LimitExceededException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * One person found in an LDAP directory (name, e-mail and telephone), and the JNDI searches that
 * find them: a plain directory search by attribute values, and the Active Directory form that
 * searches below a DN made of cn parts and the Windows domain.
 */
public class LdapEntry {
    /** Attribute names offered as search filters; each has the key glopex.gui.ldap.&lt;name&gt;. */
    public static final String[] GUI_NAMES = new String[] { "cn", "sn",
            "givenName", "mail", "telephoneNumber", "o", "ou", "l", "st", "c" };

    /** Attributes read back for each entry. */
    private static final String[] RETURN_ATTRS = new String[] { "cn", "mail",
            "telephoneNumber" };

    private String name;
    private String email;
    private String telephone;

    public LdapEntry(String name, String email, String telephone) {
        this.name = name;
        this.email = email;
        this.telephone = telephone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String toString() {
        // A missing attribute is null and prints as "null".
        return name + " <" + email + "> " + telephone;
    }

    /**
     * Splits "attr=value" at the first '=' into {attr, value}, both trimmed. Throws
     * IllegalArgumentException when either part is missing.
     */
    public static String[] parse(String filter) {
        // Splits at the first '=', so the value may contain more: "cn=a=b" gives {"cn", "a=b"}.
        int idx = filter.indexOf('=');
        if (idx == -1) {
            throw new IllegalArgumentException("Not a filter: " + filter);
        }
        String attr = filter.substring(0, idx).trim();
        String value = filter.substring(idx + 1).trim();
        if (attr.length() == 0 || value.length() == 0) {
            throw new IllegalArgumentException("Not a filter: " + filter);
        }
        return new String[] { attr, value };
    }

    /**
     * Searches the directory at url (its path is the base DN) and everything below it for entries
     * whose attributes match every attribute in match ('*' in a value is a wildcard; with no
     * attribute every entry with a cn matches). Binds anonymously when user is null, else with
     * authMechanism (e.g. "simple"). The search stops after timeLimit seconds; the entries found
     * by then are returned.
     */
    public static LdapEntry[] lookup(String authMechanism, String user,
            String password, String url, Attributes match, int timeLimit)
            throws NamingException {
        StringBuffer filter = new StringBuffer("(&");
        NamingEnumeration en = match.getAll();
        while (en.hasMore()) {
            Attribute attr = (Attribute) en.next();
            // Only the first value of each attribute goes into the filter.
            filter.append('(').append(attr.getID()).append('=')
                    .append(escape(String.valueOf(attr.get()))).append(')');
        }
        // Match cn "Jo*" and mail "x" gives "(&(cn=Jo*)(mail=x))"; with no attributes the filter
        // is "(&(cn=*))".
        filter.append(match.size() == 0 ? "(cn=*))" : ")");
        Hashtable env = environment(url, authMechanism, user, password);
        // An empty base name searches from the DN given in the URL's path.
        return search(env, "", filter.toString(), timeLimit);
    }

    /**
     * Active Directory form: binds as user@domain (anonymously when user is null) to url and
     * searches for persons below the DN "&lt;cns&gt;,dc=&lt;domain part&gt;,...", e.g. cns
     * "cn=Users" and domain "example.com" give "cn=Users,dc=example,dc=com". An empty cns
     * searches the whole domain.
     */
    public static LdapEntry[] lookupActiveDirectory(String user,
            String password, String url, String domain, String cns)
            throws NamingException {
        StringBuffer base = new StringBuffer(cns == null ? "" : cns.trim());
        if (domain != null && domain.trim().length() > 0) {
            String[] parts = domain.trim().split("\\.");
            for (int i = 0; i < parts.length; i++) {
                if (base.length() > 0) {
                    base.append(',');
                }
                base.append("dc=").append(parts[i]);
            }
        }
        if (user != null && user.indexOf('@') == -1 && user.indexOf('\\') == -1
                && domain != null && domain.trim().length() > 0) {
            user = user + '@' + domain.trim();
        }
        Hashtable env = environment(url, "simple", user, password);
        // A limit of 0 sets no search time limit and no connect or read timeouts.
        return search(env, base.toString(), "(objectClass=person)", 0);
    }

    private static Hashtable environment(String url, String authMechanism,
            String user, String password) {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        // Referrals are ignored; a server may then end the results with PartialResultException,
        // which search() catches.
        env.put(Context.REFERRAL, "ignore");
        if (user == null) {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, authMechanism);
            env.put(Context.SECURITY_PRINCIPAL, user);
            // A null password is sent as an empty one.
            env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
        }
        return env;
    }

    /** Subtree search below base; seconds = 0 means no time limit. */
    private static LdapEntry[] search(Hashtable env, String base,
            String filter, int seconds) throws NamingException {
        if (seconds > 0) {
            // The JNDI LDAP provider reads these timeouts as millisecond strings: 30 s gives
            // "30000" for both connecting and reading.
            env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(seconds * 1000));
            env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(seconds * 1000));
        }
        DirContext ctx = new InitialDirContext(env);
        List list = new ArrayList();
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(RETURN_ATTRS);
            // Milliseconds; 0 means no limit.
            controls.setTimeLimit(seconds * 1000);
            NamingEnumeration results = ctx.search(base, filter, controls);
            try {
                while (results.hasMore()) {
                    Attributes attrs = ((SearchResult) results.next()).getAttributes();
                    list.add(new LdapEntry(value(attrs, "cn"), value(attrs, "mail"),
                            value(attrs, "telephoneNumber")));
                }
            } catch (LimitExceededException e) {
                // keep what was found within the limit
            } catch (PartialResultException e) {
                // referrals to other servers are not followed
            }
        } finally {
            // Closed even if the search or reading a result throws.
            ctx.close();
        }
        return (LdapEntry[]) list.toArray(new LdapEntry[list.size()]);
    }

    private static String value(Attributes attrs, String id) throws NamingException {
        Attribute attr = attrs.get(id);
        // A multi-valued attribute yields only its first value; a missing or empty one yields
        // null.
        return attr == null || attr.size() == 0 ? null : String.valueOf(attr.get());
    }

    /** Escapes a filter value (RFC 4515), keeping '*' as the wildcard. */
    private static String escape(String value) {
        // '*' is not escaped, so a literal asterisk can't be searched for: "a(b)*" becomes
        // "a\28b\29*".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\5c");
                break;
            case '(':
                sb.append("\\28");
                break;
            case ')':
                sb.append("\\29");
                break;
            case '\0':
                sb.append("\\00");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
