/*
 * Round-trips XmlMetaData through a PersistLayerI backed by a temporary folder. One instance saves
 * a Stock entry whose text needs escaping and a two-line Tip; a second instance reads the file
 * back, and the values, a missing attribute and a removal are checked. Malformed input must make
 * the constructor throw SAXException.
 */
package com.telnorix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnorix.iploc.Tip;
import com.telnorix.util.PersistLayerI;
import com.telnorix.xml.XmlMetaData.Attribute;

import java.io.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * The managers' files (glopex.stocks, glopex.app): saved, read back, and a broken one reported
 * as SAXException so that the manager rewrites it.
 */
public class XmlMetaDataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Maps each name to a file in the temporary folder; readers and writers use UTF-8 so the
     * accented character survives.
     */
    PersistLayerI store = new PersistLayerI() {
        public InputStream getInputStream(String name) throws IOException {
            return new FileInputStream(new File(tmp.getRoot(), name));
        }

        public OutputStream getOutputStream(String name) throws IOException {
            return new FileOutputStream(new File(tmp.getRoot(), name));
        }

        public Reader getReader(String name) throws IOException {
            return new InputStreamReader(getInputStream(name), "UTF-8");
        }

        public Writer getWriter(String name) throws IOException {
            return new OutputStreamWriter(getOutputStream(name), "UTF-8");
        }
    };

    @Test
    public void savedEntriesReadBack() throws Exception {
        // A null reader starts an empty document instead of reading one.
        XmlMetaData x = new XmlMetaData("glopex.stocks", null, store);
        Attribute stk = new Attribute("Stock", "");
        stk.addAttribute(new Attribute("Symbol", "T"));
        // The ampersand and angle brackets must be escaped on save and restored on reading, along
        // with the non-ASCII character.
        stk.addAttribute(new Attribute("Company", "AT&T <Corp> \u00e9"));
        stk.addAttribute(new Attribute("Date", "1104537600000"));
        x.addAttribute(stk);
        // The CR LF line break inside the description must come back unchanged.
        x.addAttribute(new Tip("Line one\r\nline two").toXml());
        x.save();

        XmlMetaData y = new XmlMetaData("glopex.stocks", store.getReader("glopex.stocks"), store);
        Attribute[] s = y.getRoot().getAttributes("Stock");
        assertEquals(1, s.length);
        assertEquals("AT&T <Corp> \u00e9", s[0].getString("Company"));
        assertEquals(1104537600000L, s[0].getLong("Date"));
        // An attribute that was never set reads as null.
        assertNull(s[0].getString("Url"));
        assertEquals("Line one\r\nline two", Tip.newTip(y.getAttributes("Tip")[0]).getDescription());
        // StockManager.save removes the stored entries before adding the current ones
        assertTrue(y.removeAttribute(s[0]));
        assertEquals(0, y.getRoot().getAttributes("Stock").length);
    }

    @Test(expected = SAXException.class)
    public void brokenFileThrowsSAXException() throws Exception {
        // Unclosed elements make the parse in the constructor fail.
        new XmlMetaData("glopex.app", new StringReader("<metadata><Appointment>"), store);
    }
}
