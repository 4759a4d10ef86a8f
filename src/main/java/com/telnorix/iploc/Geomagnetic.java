/*
 * Asks an online geomagnetic calculator for values at a latitude and longitude for the current
 * year, and returns the text fields it finds in the HTML reply. calculate is the only entry point,
 * and main runs it from the command line.
 */
package com.telnorix.iploc;

import com.ibm.icu.util.Calendar;
import com.telnorix.util.StringHelper;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

public class Geomagnetic {
    public static final String TARGET = "http://www.geolab.nrcan.gc.ca/cgi-bin/geomag/MIRP/run_mirp";
    public static final String TAG_SEARCH = "<H3><CENTER>";

    /*
     * Posts the position to TARGET and splits the text following TAG_SEARCH
     * in the reply; returns null if the reply has no such line.
     */
    public static String[] calculate(int latDegrees, int latMinutes, int longDegrees,
            int longMinutes) throws IOException {
        // The year field comes from the ICU Calendar at the current date. Latitude is sent
        // unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Flips the sign of the longitude: -75/-30 is sent as 75/30 and 10/5 as -10/-5. The
        // minutes always take the sign that longDegrees had, not their own.
        if (longDegrees < 0) {
            longDegrees = Math.abs(longDegrees);
            longMinutes = Math.abs(longMinutes);
        } else {
            longDegrees = 0 - Math.abs(longDegrees);
            longMinutes = 0 - Math.abs(longMinutes);
        }
        UrlSubmission submission = new UrlSubmission(new URL(TARGET));
        submission.setMethod("POST");
        submission.addParam("year", String.valueOf(cal.get(Calendar.YEAR)));
        submission.addParam("latitude", String.valueOf(latDegrees));
        submission.addParam("lat_min", String.valueOf(latMinutes));
        submission.addParam("longitude", String.valueOf(longDegrees));
        submission.addParam("long_min", String.valueOf(longMinutes));
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                submission.submit()));
        // Only the first line containing TAG_SEARCH is used. Its text runs from just after the tag
        // to the next "<" or the end of the line, so "<H3><CENTER>12 34' W</H3>" gives "12 34' W".
        // That text goes to StringHelper.split with space, colon, degree sign, masculine ordinal
        // indicator and apostrophe as separators.
        for (String line = null; (line = reader.readLine()) != null;) {
            int idx = line.indexOf(TAG_SEARCH);
            if(idx == -1) continue;
            idx += TAG_SEARCH.length();
            int idx2 = line.indexOf("<", idx);
            if(idx2 == -1) idx2 = line.length();
            String value = line.substring(idx, idx2);
            return StringHelper.split(value, " :\u00b0\u00ba'");
        }
        return null;
    }

    /**
     * Arguments are latitude degrees and minutes, then longitude degrees and minutes. Each
     * returned field is printed on its own line.
     */
    public static void main(String[] args) throws Exception {
    	String[] values = calculate(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Integer.parseInt(args[2]), Integer.parseInt(args[3]));
    	for(int i=0;i<values.length;i++)
    		System.out.println(values[i]);
    }
}
