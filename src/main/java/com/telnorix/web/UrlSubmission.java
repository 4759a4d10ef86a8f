package com.telnorix.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Submits an HTML form to a URL, by GET (the default; the fields go into the query string) or by
 * POST (the fields go urlencoded into the body), with extra request headers. The connection is
 * opened through URL.openConnection(), so the JVM proxy settings (http.proxyHost/http.proxyPort)
 * apply. A gzip or deflate encoded reply is decoded, so callers always read plain text.
 */
public class UrlSubmission {
    private URL target;
    private String method = "GET";
    /**
     * Insertion order is kept, so fields are encoded in the order they were added.
     */
    private List params = new ArrayList(); // String[]{name, value} in insertion order
    private List properties = new ArrayList(); // String[]{header, value}

    public UrlSubmission(URL target) throws IOException {
        this.target = target;
    }

    /** Adds a form field; empty values are sent as "name=". */
    public void addParam(String name, String value) {
        // A null value is sent as empty.
        params.add(new String[] { name, value == null ? "" : value });
    }

    /** Adds a request header. */
    public void addProperty(String header, String value) {
        // Headers are set in this order. A later value for the same header replaces an earlier
        // one.
        properties.add(new String[] { header, value });
    }

    /** "GET" or "POST". */
    public void setMethod(String method) {
        // Upper-cased, so "post" works too. Any value other than POST is sent as GET.
        this.method = method.toUpperCase();
    }

    /** The fields as application/x-www-form-urlencoded text. */
    protected String encodeParams() throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            String[] p = (String[]) params.get(i);
            if (i > 0) {
                sb.append('&');
            }
            // Form encoding in UTF-8, with '+' for a space: "a b&c" gives "a+b%26c".
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Sends the form and returns the (decoded) reply body.
     */
    public InputStream submit() throws IOException {
        String query = encodeParams();
        boolean post = "POST".equals(method);
        URL url = target;
        // A GET with no fields leaves the URL unchanged.
        if (!post && query.length() > 0) {
            String s = target.toExternalForm();
            // A target that already has a query gets '&': "…/t?x=1" plus "a=2" gives
            // "…/t?x=1&a=2".
            url = new URL(s + (s.indexOf('?') == -1 ? '?' : '&') + query);
        }
        URLConnection con = url.openConnection();
        for (int i = 0; i < properties.size(); i++) {
            String[] p = (String[]) properties.get(i);
            // Headers must be set before the connection connects. Setting one afterwards throws
            // IllegalStateException.
            con.setRequestProperty(p[0], p[1]);
        }
        if (post) {
            // Only HTTP connections have a request method. Other kinds just get the body written.
            if (con instanceof java.net.HttpURLConnection) {
                ((java.net.HttpURLConnection) con).setRequestMethod("POST");
            }
            con.setDoOutput(true);
            // Set after the caller's headers, so it replaces any Content-Type given by
            // addProperty.
            con.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // URLEncoder output is plain ASCII, so the UTF-8 bytes match its characters one for
            // one.
            byte[] body = query.getBytes("UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
        }
        // For HttpURLConnection, an error status (4xx, 5xx) throws IOException here.
        InputStream in = con.getInputStream();
        String encoding = con.getContentEncoding();
        if (encoding != null) {
            encoding = encoding.trim().toLowerCase();
            // A substring test, so "x-gzip" is decoded as gzip too.
            if (encoding.indexOf("gzip") != -1) {
                in = new GZIPInputStream(in);
            } else if (encoding.indexOf("deflate") != -1) {
                in = new InflaterInputStream(in);
            }
        }
        // The caller closes the returned stream.
        return in;
    }
}
