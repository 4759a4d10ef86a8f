package com.telnorix.xml;

import com.telnorix.util.PersistLayerI;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A small XML document held as a tree of tagged values (Attribute), read from a reader and
 * saved under a name of a PersistLayerI. The root element is normally &lt;metadata&gt;.
 */
public class XmlMetaData {
    public static final String ROOT = "metadata";

    private String name;
    private PersistLayerI store;
    private Attribute root;

    /**
     * An element: a tag, its text value and its child elements.
     */
    public static class Attribute {
        private String tag;
        private String value;
        /**
         * Kept in insertion or document order, and written in that order.
         */
        private List children = new ArrayList();

        /**
         * @param value the text of the element; null for none
         */
        public Attribute(String tag, String value) {
            this.tag = tag;
            // A null value and the empty string are written differently: a null value with no
            // children gives <tag/>, "" gives <tag></tag>.
            this.value = value;
        }

        public void addAttribute(Attribute child) {
            children.add(child);
        }

        /**
         * Removes this very child (not an equal one).
         */
        public boolean removeAttribute(Attribute child) {
            for (int i = 0; i < children.size(); i++) {
                // Compares identity, so one of two equal-looking children can be removed alone.
                if (children.get(i) == child) {
                    children.remove(i);
                    return true;
                }
            }
            return false;
        }

        /**
         * @return the first child with this tag, or null
         */
        public Attribute getAttribute(String tag) {
            // Linear scan, so the earliest matching child wins.
            for (int i = 0; i < children.size(); i++) {
                Attribute a = (Attribute) children.get(i);
                if (a.tag.equals(tag))
                    return a;
            }
            return null;
        }

        /**
         * @return all children with this tag, in document order; never null
         */
        public Attribute[] getAttributes(String tag) {
            List l = new ArrayList();
            for (int i = 0; i < children.size(); i++) {
                Attribute a = (Attribute) children.get(i);
                if (a.tag.equals(tag))
                    l.add(a);
            }
            return (Attribute[]) l.toArray(new Attribute[l.size()]);
        }

        /**
         * @return the text of the first child with this tag, or null when there is none
         */
        public String getString(String tag) {
            Attribute a = getAttribute(tag);
            return a == null ? null : a.value;
        }

        /**
         * @return the texts of all children with this tag
         */
        public String[] getStrings(String tag) {
            Attribute[] as = getAttributes(tag);
            String[] s = new String[as.length];
            for (int i = 0; i < as.length; i++)
                s[i] = as[i].value;
            return s;
        }

        /** Throws NumberFormatException when the child is missing or not a number. */
        public int getInteger(String tag) {
            // The text is trimmed first, so " 42 " parses.
            return Integer.parseInt(number(tag));
        }

        public long getLong(String tag) {
            return Long.parseLong(number(tag));
        }

        public float getFloat(String tag) {
            return Float.parseFloat(number(tag));
        }

        public boolean getBoolean(String tag) {
            // Any text other than "true" in any case gives false. A missing child still throws.
            return Boolean.valueOf(number(tag)).booleanValue();
        }

        private String number(String tag) {
            String s = getString(tag);
            if (s == null)
                throw new NumberFormatException("no " + tag + " in " + this.tag);
            return s.trim();
        }

        /**
         * @return the element as XML on one line
         */
        public String toString() {
            return toString(0);
        }

        /**
         * @param indent spaces per nesting level; 0 writes everything on one line
         */
        public String toString(int indent) {
            StringBuffer sb = new StringBuffer();
            write(sb, indent, 0);
            return sb.toString();
        }

        void write(StringBuffer sb, int indent, int level) {
            // indent times level spaces; with indent 0 nothing is added.
            for (int i = 0; i < indent * level; i++)
                sb.append(' ');
            sb.append('<').append(tag);
            // An element with neither text nor children is written self-closing.
            if (value == null && children.isEmpty()) {
                sb.append("/>");
            } else {
                sb.append('>');
                if (value != null)
                    escape(sb, value);
                if (!children.isEmpty()) {
                    for (int i = 0; i < children.size(); i++) {
                        // With indent > 0, every child and the closing tag start a new line. With
                        // indent 2 a root with one child a is written as "<metadata>", "
                        // <a>1</a>", "</metadata>".
                        if (indent > 0)
                            sb.append('\n');
                        ((Attribute) children.get(i)).write(sb, indent, level + 1);
                    }
                    if (indent > 0) {
                        sb.append('\n');
                        for (int i = 0; i < indent * level; i++)
                            sb.append(' ');
                    }
                }
                sb.append("</").append(tag).append('>');
            }
        }
    }

    /**
     * Escapes markup characters and keeps carriage returns; characters that XML 1.0 cannot hold
     * are left out.
     */
    static void escape(StringBuffer sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            // Written as a character reference because an XML parser turns a raw carriage return
            // into a line feed. The reference keeps it.
            case '\r':
                sb.append("&#13;");
                break;
            default:
                // Other control characters below 0x20 cannot appear in XML 1.0 and are dropped, so
                // such text does not come back unchanged.
                if (c >= 0x20 || c == '\t' || c == '\n')
                    sb.append(c);
            }
        }
    }

    /**
     * Reads a document that is never saved.
     */
    public XmlMetaData(Reader in) throws SAXException, IOException {
        // With no name and no store, save does nothing.
        this(null, in, null);
    }

    /**
     * @param name the name the document is saved under in store
     * @param in the document; null starts an empty &lt;metadata&gt;
     * @throws SAXException when the document is not well-formed XML
     */
    public XmlMetaData(String name, Reader in, PersistLayerI store) throws SAXException,
            IOException {
        this.name = name;
        this.store = store;
        if (in == null) {
            // Written back as <metadata></metadata>, since the value is "" rather than null.
            root = new Attribute(ROOT, "");
            return;
        }
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Recoverable errors also stop the parse, not only fatal ones; warnings are ignored.
            db.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }

                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }

                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            // Only elements, text and CDATA are kept. XML attributes, comments and processing
            // instructions are lost.
            root = toAttribute(db.parse(new InputSource(in)).getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            // in is closed in every case, including a parse failure.
            in.close();
        }
    }

    /**
     * The text of an element with child elements is trimmed (it is only layout); the text of a
     * leaf is kept as it is.
     */
    private static Attribute toAttribute(Element e) {
        StringBuffer text = new StringBuffer();
        List kids = new ArrayList();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // The recursion is as deep as the document is nested.
            if (n.getNodeType() == Node.ELEMENT_NODE)
                kids.add(toAttribute((Element) n));
            else if (n.getNodeType() == Node.TEXT_NODE
                    || n.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(n.getNodeValue());
        }
        // Trimming removes the line breaks and indentation that write adds, so an indented
        // document reads back with the same values. Leaf text is left alone, so spaces in a value
        // survive.
        Attribute a = new Attribute(e.getTagName(), kids.isEmpty() ? text.toString() : text
                .toString().trim());
        // The list built above replaces the empty one made by the constructor.
        a.children = kids;
        return a;
    }

    public Attribute getRoot() {
        return root;
    }

    /**
     * @return the root's children with this tag
     */
    public Attribute[] getAttributes(String tag) {
        return root.getAttributes(tag);
    }

    /**
     * Adds a child to the root.
     */
    public void addAttribute(Attribute a) {
        root.addAttribute(a);
    }

    public boolean removeAttribute(Attribute a) {
        return root.removeAttribute(a);
    }

    /**
     * Writes the document to the store under its name; a document read without a store is not
     * saved.
     */
    public synchronized void save() throws IOException {
        // Nothing is written for a document that has no store.
        if (store == null)
            return;
        Writer out = store.getWriter(name);
        try {
            // The whole document is written in one go, replacing what was stored under the name.
            out.write(toString());
        } finally {
            out.close();
        }
    }

    /**
     * @return the whole document with its XML declaration
     */
    public String toString() {
        // Indented by 2 spaces per level. The declaration names no encoding, so the store's Writer
        // decides the bytes.
        return "<?xml version=\"1.0\"?>\n" + root.toString(2) + "\n";
    }
}
