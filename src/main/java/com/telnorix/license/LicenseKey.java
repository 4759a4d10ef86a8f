package com.telnorix.license;

import com.telnorix.iploc.license.LicenseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Properties;

/**
 * A license key and the registration it belongs to.
 * <p>
 * The key string is the URL-safe Base64 (no padding) of the signed part: organization, name,
 * email and host (modified UTF-8 strings), expiry (long, msec) and type (int, 101 = business),
 * followed by the vendor's signature of those bytes. Only the vendor's private key can sign one
 * (LicenseManager.export); LicenseManager verifies it with the vendor's public key.
 * <p>
 * A key file is a Properties XML file holding the registration fields and the key string.
 */
public class LicenseKey {
    private String product;
    private String organization;
    private String name;
    private String email;
    private String street;
    private String phone;
    private String state;
    private String zip;
    private String city;
    private String country;
    private String host;
    private String licKey;
    private long expiry;
    private int type;

    /**
     * Decodes and verifies a key string. Throws when it cannot be read or its signature does
     * not verify.
     */
    public LicenseKey(LicenseManager mgr, String licenseKey)
            throws IllegalLicenseException {
        try {
            // Surrounding whitespace is dropped before decoding. The URL-safe decoder rejects '+'
            // and '/', so a key in standard Base64 ends up as unreadable. Unpadded input is
            // accepted.
            byte[] bytes = Base64.getUrlDecoder().decode(licenseKey.trim());
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            DataInputStream in = new DataInputStream(bin);
            // Must read in the same order signedPart writes. A key that is too short fails here
            // with an EOFException, which is reported as unreadable.
            organization = in.readUTF();
            name = in.readUTF();
            email = in.readUTF();
            host = in.readUTF();
            expiry = in.readLong();
            type = in.readInt();
            // Everything read so far is the signed part and the rest is the signature. For
            // example, with one-letter organization, name, email and host, each readUTF takes 2+1
            // bytes, so 12 + 8 + 4 = 24 bytes are signed.
            int signed = bytes.length - bin.available();
            byte[] data = new byte[signed];
            byte[] signature = new byte[bin.available()];
            System.arraycopy(bytes, 0, data, 0, signed);
            System.arraycopy(bytes, signed, signature, 0, signature.length);
            if (!mgr.verify(data, signature)) {
                throw new IllegalLicenseException("License key signature does not verify");
            }
        } catch (IllegalLicenseException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalLicenseException("Unreadable license key", ex);
        }
        // Set only once the signature verifies, and stored trimmed.
        this.licKey = licenseKey.trim();
    }

    /** Reads a key file written by save(File). Missing entries give null getters. */
    public LicenseKey(LicenseManager mgr, File file) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        // The stream is closed even when the XML cannot be parsed.
        try {
            props.loadFromXML(in);
        } finally {
            in.close();
        }
        product = props.getProperty("product");
        organization = props.getProperty("organization");
        name = props.getProperty("name");
        email = props.getProperty("email");
        street = props.getProperty("street");
        phone = props.getProperty("phone");
        state = props.getProperty("state");
        zip = props.getProperty("zip");
        city = props.getProperty("city");
        country = props.getProperty("country");
        host = props.getProperty("host");
        licKey = props.getProperty("key");
    }

    /** Holds the registration fields as given, to be written with save(File). */
    public LicenseKey(LicenseManager mgr, String product, String organization,
            String name, String email, String street, String phone,
            String state, String zip, String city, String country,
            String host, String licKey) {
        this.product = product;
        this.organization = organization;
        this.name = name;
        this.email = email;
        this.street = street;
        this.phone = phone;
        this.state = state;
        this.zip = zip;
        this.city = city;
        this.country = country;
        this.host = host;
        this.licKey = licKey;
    }

    /** The signed part of a key, in the order the key string holds it. */
    public static byte[] signedPart(String organization, String name,
            String email, String host, long expiry, int type) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        // Null and blank map to "" and every string is trimmed, so the signed bytes match what the
        // decoding constructor reads back. writeUTF fails on a string over 65535 encoded bytes.
        out.writeUTF(organization == null ? "" : organization.trim());
        out.writeUTF(name == null ? "" : name.trim());
        out.writeUTF(email == null ? "" : email.trim());
        out.writeUTF(host == null ? "" : host.trim());
        // Written after the four strings. Changing this order breaks every key already issued.
        out.writeLong(expiry);
        out.writeInt(type);
        out.flush();
        return bout.toByteArray();
    }

    /** The key string of a signed part and its signature. */
    public static String encode(byte[] data, byte[] signature) {
        // Data first, then signature: the split the decoding constructor makes at the end of the
        // signed part.
        byte[] bytes = new byte[data.length + signature.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        System.arraycopy(signature, 0, bytes, data.length, signature.length);
        // Unpadded. getUrlDecoder accepts this with or without padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** Writes the fields (null ones left out) as a Properties XML file. */
    public void save(File file) throws IOException {
        Properties props = new Properties();
        String[][] pairs = { { "product", product },
                { "organization", organization }, { "name", name },
                { "email", email }, { "street", street }, { "phone", phone },
                { "state", state }, { "zip", zip }, { "city", city },
                { "country", country }, { "host", host }, { "key", licKey } };
        for (int i = 0; i < pairs.length; i++) {
            // A null value cannot go into Properties, so null fields are left out and read back as
            // null.
            if (pairs[i][1] != null) {
                props.setProperty(pairs[i][0], pairs[i][1]);
            }
        }
        // Replaces any existing file.
        OutputStream out = new FileOutputStream(file);
        try {
            props.storeToXML(out, "Glopex license");
        } finally {
            out.close();
        }
    }

    public String getOrganization() {
        return organization;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getStreet() {
        return street;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHost() {
        return host;
    }

    public String getLicKey() {
        return licKey;
    }

    /** Expiry time in msec; 0 unless read from a key string. */
    public long getExpiry() {
        return expiry;
    }

    /** 101 for a business license, 0 otherwise. */
    public int getType() {
        return type;
    }
}
