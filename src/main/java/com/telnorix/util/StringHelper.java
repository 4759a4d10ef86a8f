package com.telnorix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String utilities used by the page parsers and the settings readers.
 */
public class StringHelper {
    /**
     * Splits s at any character of delims; empty tokens are dropped, so "1,15,6,9:30" with
     * delimiters ",:" gives 1, 15, 6, 9, 30.
     */
    public static String[] split(String s, String delims) {
        StringTokenizer st = new StringTokenizer(s, delims);
        // Sized exactly by counting first. An empty string, or one made only of delimiters, gives
        // an empty array.
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++)
            tokens[i] = st.nextToken();
        return tokens;
    }

    /**
     * Splits s on white space.
     */
    public static String[] split(String s) {
        return split(s, " \t\r\n\f");
    }

    /**
     * Splits s at each occurrence of the separator sep, keeping empty fields: "1::3" gives 1, "",
     * 3.
     */
    public static String[] fsplit(String s, String sep) {
        List parts = new ArrayList();
        int from = 0, p;
        // sep must not be empty, since an empty one would be found at from every time.
        while ((p = s.indexOf(sep, from)) != -1) {
            parts.add(s.substring(from, p));
            from = p + sep.length();
        }
        // The text after the last separator is always added, so "" gives one empty field and "a:"
        // gives "a" and "".
        parts.add(s.substring(from));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /**
     * With the same separator this reverses fsplit.
     */
    public static String join(String[] parts, String sep) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append(sep);
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Removes every HTML tag, keeping the text between them; a tag left open at the end of the
     * string is dropped too. Entities are kept as they are.
     */
    public static String stripHTML(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        boolean inTag = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A '<' always opens a tag. A '>' outside a tag is kept as text, so "a > b" stays.
            if (c == '<')
                inTag = true;
            else if (c == '>' && inTag)
                inTag = false;
            else if (!inTag)
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Tags removed and the markup entities (&amp;lt; &amp;gt; &amp;quot; &amp;amp;) decoded. Other
     * entities such as &amp;nbsp; stay, since callers cut the text at them.
     */
    public static String html2text(String s) {
        // Tags are stripped before decoding, so decoded "&lt;b&gt;" is kept as text, not removed
        // as a tag.
        return unfilterHtmlTags(stripHTML(s));
    }

    /**
     * Decodes &amp;lt; &amp;gt; &amp;quot; &amp;#39; and &amp;amp;.
     */
    public static String unfilterHtmlTags(String s) {
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;", not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * Trims s and turns every run of white space inside it into one space.
     */
    public static String trimWhitespace(String s) {
        // An empty or all-blank string gives "".
        return join(split(s), " ");
    }
}
