package com.telnorix.web;

import com.telnorix.util.PersistLayerI;
import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the cookies of the program's web requests across runs: installs a java.net cookie
 * handler for all URL connections and stores its cookies in the store under a name, one cookie
 * a line (uri, name, value, domain, path, expiry in ms since 1970, tab-separated).
 */
public class CookieManager {
    private String name;
    private PersistLayerI store;
    private java.net.CookieManager manager = new java.net.CookieManager();

    /**
     * Loads the cookies stored under name (a store that cannot be read gives none) and installs
     * the handler.
     */
    public CookieManager(String name, PersistLayerI store) {
        this.name = name;
        this.store = store;
        CookieStore cookies = manager.getCookieStore();
        try {
            // The whole stored list is read into the handler's store before the handler is
            // installed.
            BufferedReader in = new BufferedReader(store.getReader(name));
            String line;
            while ((line = in.readLine()) != null) {
                // fsplit keeps empty fields, so an empty domain or path keeps the later columns in
                // place.
                String[] f = StringHelper.fsplit(line, "\t");
                if (f.length < 6)
                    continue;
                HttpCookie c = new HttpCookie(f[1], f[2]);
                c.setDomain(f[3].length() > 0 ? f[3] : null);
                c.setPath(f[4].length() > 0 ? f[4] : null);
                // The stored absolute expiry becomes seconds left: an expiry 90000 ms ahead gives
                // max age 90.
                c.setMaxAge((Long.parseLong(f[5]) - System.currentTimeMillis()) / 1000);
                if (!c.hasExpired())
                    cookies.add(URI.create(f[0]), c);
            }
            in.close();
        } catch (IOException e) {
            // none stored yet, or unreadable: start without cookies
        }
        // Every URL connection in the JVM uses this handler from now on, replacing any earlier
        // default.
        CookieHandler.setDefault(manager);
        // Saves on normal JVM exit. Errors here are dropped, since nothing is left to report them
        // to.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    save();
                } catch (IOException e) {
                }
            }
        });
    }

    /**
     * Writes the cookies that are still valid to the store; session cookies (no max age) are
     * not kept. The expiry is counted from now, as the creation time of a cookie is not known.
     */
    public synchronized void save() throws IOException {
        // Synchronized because the shutdown hook and other callers may save at the same time.
        CookieStore cookies = manager.getCookieStore();
        // Each save rewrites the whole list.
        PrintWriter out = new PrintWriter(store.getWriter(name));
        for (Iterator u = cookies.getURIs().iterator(); u.hasNext();) {
            URI uri = (URI) u.next();
            List l = cookies.get(uri);
            for (int i = 0; i < l.size(); i++) {
                HttpCookie c = (HttpCookie) l.get(i);
                // HttpCookie gives -1 for a session cookie.
                long age = c.getMaxAge();
                if (age < 0)
                    continue;
                // The expiry is stored as an absolute time, so a later load can compute what is
                // left. Max age 3600 saved at time T gives T + 3600000.
                out.println(uri + "\t" + c.getName() + "\t" + c.getValue() + "\t"
                        + (c.getDomain() == null ? "" : c.getDomain()) + "\t"
                        + (c.getPath() == null ? "" : c.getPath()) + "\t"
                        + (System.currentTimeMillis() + age * 1000));
            }
        }
        // Closing flushes the lines. PrintWriter does not throw on write errors; only opening the
        // writer does.
        out.close();
    }
}
