/*
 * Fetches a weather search page for a place name and cuts it down to the sections that lie between
 * known HTML comment markers. get builds the query URL, follows at most one redirect by hand, and
 * reads the page line by line. Each line has link and image markup removed with two regexes. A
 * line is kept while a BEGIN marker is in force and no END marker has been seen since. If no
 * section is found, the whole cleaned page is returned instead.
 */
package com.telnorix.iploc;

import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gets its information from Yahoo
 * 
 */
public class WeatherLoader {
    /**
     * CASE_INSENSITIVE with UNICODE_CASE makes matching ignore case for non-ASCII letters too;
     * DOTALL lets . match line terminators, though each pattern is applied to one line at a time.
     */
    public static int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE;

    public final static String TARGET = "http://search.weather.yahoo.com/search/weather2";

    /**
     * A line containing any of these markers turns capture on; the arrays are not paired by index,
     * so any END marker turns it off.
     */
    public final static String[] BEGIN = { "<!-- FORECAST HEADER-->",
            "<!-- Time/Temp-->", "<!-- CURCON-->",
            "<!-- --------------------- FORECAST ------------------------->",
            "<!-- TEXT FORECAST-->", "<!-- MORE CC-->" };

    public final static String[] END = { "<!-- ENDFORECAST HEADER-->",
            "<!-- END CURCON-->", "<!-- ENDFC-->", "<!-- ENDTEXT FORECAST-->",
            "<!-- END TIMETEMP-->", "<!-- ENDMORE CC-->" };

    /**
     * filterSpaces
     * 
     * @param s
     *            a string input
     * @return filtered string
     */
    private static String filterSpaces(String s) {
        return StringHelper.trimWhitespace(s);
    }

    /**
     * get
     * 
     * @param location
     */
    public static String get(String location) throws IOException {
        StringBuffer content = new StringBuffer();
        StringBuffer allText = new StringBuffer();
        // The place name is URL-encoded as UTF-8 into the p parameter, so "New York" becomes
        // "New+York".
        URL url = new URL(TARGET + "?p=" + URLEncoder.encode(location, "UTF8"));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setAllowUserInteraction(false);
        // setFollowRedirects is a static setting of HttpURLConnection, so this turns off automatic
        // redirects for every connection in the JVM, not just this one.
        con.setFollowRedirects(false);
        // getResponseCode sends the request and returns the status of the first response.
        int code = con.getResponseCode();
        // Redirects are not followed automatically; a non-200 response with a Location header is
        // treated as a redirect and that header is fetched once by hand. Without one, reading the
        // page below reports the HTTP error.
        if (code != 200 && con.getHeaderField("location") != null) {
            // we have the wrong location
            con.disconnect();
            GlopexMain.getInstance().debug(
                    "Weather url failed code " + code + ", location "
                            + con.getHeaderField("location"));
            // we need the right location
            url = new URL(con.getHeaderField("location"));
            con = (HttpURLConnection) url.openConnection();
            con.setAllowUserInteraction(false);
            con.setFollowRedirects(false);
        }
        // For an error status, HttpURLConnection's getInputStream throws an IOException, which get
        // passes on to its caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(con
                .getInputStream()));

        String line = null;

        // Capture state carries across lines until an END marker is seen.
        boolean inForecast = false;
        Pattern p = Pattern.compile("<a href.*</a>", FLAGS);
        Pattern p2 = Pattern.compile("<img src=http.*My\">", FLAGS);
        while ((line = reader.readLine()) != null) {
            // BEGIN is checked before END, so a line holding a BEGIN marker is captured, a line
            // holding an END marker is not, and a line holding both is dropped.
            for (int i = 0; i < BEGIN.length; i++) {
                if (line.indexOf(BEGIN[i]) != -1) {
                    inForecast = true;
                    break;
                }
            }
            for (int i = 0; i < END.length; i++) {
                if (line.indexOf(END[i]) != -1) {
                    inForecast = false;
                    break;
                }
            }
            // The greedy .* removes everything from the first "<a href" to the last "</a>" on the
            // line, including any text between two separate links.
            Matcher matcher = p.matcher(line);
            line = matcher.replaceAll("");
            matcher = p2.matcher(line);
            line = matcher.replaceAll("");
            if (inForecast) {
                content.append(line + "\n");
            }
            allText.append(line + "\n");
        }
        reader.close();
        // When no marker section was found, the empty result is logged with the whole page, and
        // the full cleaned text is returned instead.
        if (content.length() == 0) {
            GlopexMain.getInstance().debug(
                    "WeatherLoader got no content " + allText);
            return allText.toString();
        } else {

            return content.toString();
        }
    }

    /**
     * main method
     * 
     * @param argv
     */
    public static void main(String[] argv) throws Exception {
        // Prints the extracted text for the place name given as the first argument.
        System.out.println(get(argv[0]));
    }
}
