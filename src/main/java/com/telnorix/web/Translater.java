package com.telnorix.web;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Locale;

/**
 * Translates text through a translation web service.
 * <p>
 * Protocol (one form GET per chunk of at most MAX_WORDS words):
 * <pre>
 *   GET http://translate.example/translate?from=&lt;src&gt;&amp;to=&lt;dst&gt;&amp;text=&lt;text&gt;
 * </pre>
 * where src and dst are the two-letter ISO 639 language codes (Locale.getLanguage(), e.g. "en",
 * "fr") of one of SRC_LOCALES and one of DST_LOCALES, and text is the chunk, UTF-8 URL-encoded
 * (form encoding: '+' for space). The reply is 200 with Content-Type "text/plain; charset=UTF-8"
 * whose whole body is the translated text and nothing else. A language pair or request the
 * service does not serve is answered with an HTTP error status (4xx), which the client reports as
 * an IOException.
 * <p>
 * The request goes through UrlSubmission, so the JVM proxy settings apply.
 */
public class Translater {
    /** Address of the translation service. */
    public static final String SERVICE_URL = "http://translate.example/translate";

    /** Largest number of words the service takes in one request. */
    public static final int MAX_WORDS = 150;

    /**
     * The JDK has no Locale constants for Spanish and Portuguese, hence the codes.
     */
    public static final Locale[] SRC_LOCALES = new Locale[] { Locale.ENGLISH,
            Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, new Locale("es"),
            new Locale("pt") };

    /**
     * The same array, so every source language is also a target.
     */
    public static final Locale[] DST_LOCALES = SRC_LOCALES;

    /**
     * Translates a text of at most MAX_WORDS words in one request.
     */
    public static String translate(Locale src, Locale dst, String text)
            throws IOException {
        // A new submission per call, sent by GET, so the text goes into the query string.
        UrlSubmission submission = new UrlSubmission(new URL(SERVICE_URL));
        submission.addParam("from", src.getLanguage());
        submission.addParam("to", dst.getLanguage());
        submission.addParam("text", text);
        // Decoded as UTF-8, which matches the reply's stated charset.
        Reader reader = new InputStreamReader(submission.submit(), "UTF-8");
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) != -1;) {
            sb.append(buf, 0, n);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Translates a text of any length: it is cut into chunks of MAX_WORDS words, each chunk is
     * translated on its own, and the white space that stood between two chunks is kept between
     * their translations.
     */
    public static String translateBig(Locale src, Locale dst, String text)
            throws IOException {
        StringBuffer result = new StringBuffer();
        int len = text.length();
        int i = 0;
        while (i < len) {
            // white space before the chunk is copied as it is
            int start = i;
            // White space before a chunk is never sent to the service.
            while (i < len && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            result.append(text.substring(start, i));
            start = i;
            int end = i;
            // Each round passes the white space before one word and then that word. end stays at
            // the end of the last whole word.
            for (int words = 0; words < MAX_WORDS && i < len; words++) {
                while (i < len && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                // Only white space is left: the chunk ends without another word.
                if (i == len) {
                    break;
                }
                while (i < len && !Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                end = i;
            }
            // end equals start only when nothing but white space remained, so no request is sent.
            // An empty text gives "".
            if (end > start) {
                result.append(translate(src, dst, text.substring(start, end)));
            }
            // Goes back to the end of the last word, so the white space after a chunk is copied as
            // it is. "a b" with MAX_WORDS 1 gives translate("a"), " ", translate("b").
            i = end;
        }
        return result.toString();
    }
}
