/*
 * Converts Java source into HTML one line at a time by scanning each line left to right and
 * picking, at each position, one of: a block comment carried over, a line comment, a block
 * comment, a quoted literal, an identifier, or a single character. The inComment flag carries an
 * unclosed block comment into the next call, so lines must be passed in order, with one instance
 * per source. Span text and stray characters go through escape.
 */
package com.telnorix.gui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns Java source, one line at a time, into HTML for a pre block: keywords in bold, comments
 * in green, string and character literals in blue. A block comment may span lines.
 */
public class CodeViewer {
    private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[] { "abstract",
            "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue",
            "default", "do", "double", "else", "extends", "false", "final", "finally", "float",
            "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
            "native", "new", "null", "package", "private", "protected", "public", "return",
            "short", "static", "super", "switch", "synchronized", "this", "throw", "throws",
            "transient", "true", "try", "void", "volatile", "while" }));

    /** Inside a block comment at the end of the last line. */
    private boolean inComment;

    public CodeViewer() {
    }

    public String syntaxHighlight(String line) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        int n = line.length();
        while (i < n) {
            if (inComment) {
                int end = line.indexOf("*/", i);
                int stop = end < 0 ? n : end + 2;
                inComment = end < 0;
                span(out, "green", line.substring(i, stop));
                i = stop;
            } else if (line.startsWith("//", i)) {
                span(out, "green", line.substring(i));
                i = n;
            } else if (line.startsWith("/*", i)) {
                int end = line.indexOf("*/", i + 2);
                int stop = end < 0 ? n : end + 2;
                inComment = end < 0;
                span(out, "green", line.substring(i, stop));
                i = stop;
            } else if (line.charAt(i) == '"' || line.charAt(i) == '\'') {
                char quote = line.charAt(i);
                int j = i + 1;
                while (j < n && line.charAt(j) != quote) {
                    // A backslash skips the next character, so an escaped quote such as \" does
                    // not end the literal. This step can push j to n + 1, which the min below
                    // absorbs.
                    j += line.charAt(j) == '\\' ? 2 : 1;
                }
                // A literal with no closing quote runs to the end of the line.
                int stop = Math.min(j + 1, n);
                span(out, "blue", line.substring(i, stop));
                i = stop;
            } else if (Character.isJavaIdentifierStart(line.charAt(i))) {
                int j = i;
                while (j < n && Character.isJavaIdentifierPart(line.charAt(j))) {
                    j++;
                }
                String word = line.substring(i, j);
                // Only exact matches are bolded, so "Integer" or "iff" stay plain. Identifier
                // characters never include <, > or &, so no escaping is needed.
                out.append(KEYWORDS.contains(word) ? "<b>" + word + "</b>" : word);
                i = j;
            } else {
                escape(out, line.substring(i, i + 1));
                i++;
            }
        }
        return out.toString();
    }

    private static void span(StringBuffer out, String color, String text) {
        out.append("<font color=\"").append(color).append("\">");
        escape(out, text);
        out.append("</font>");
    }

    /**
     * Only <, > and & are replaced; every other character passes unchanged.
     */
    private static void escape(StringBuffer out, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else {
                out.append(c);
            }
        }
    }
}
