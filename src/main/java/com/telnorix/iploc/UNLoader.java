/*
 * Builds a table of city locations by downloading numbered HTML pages from TARGET, from MIN to
 * MAX, and scraping country heading rows and city rows that end in coordinates. get loops over the
 * pages and collects what parse extracts from each one. save writes the result with Java
 * serialization: an int count followed by that many Location objects. load reads that same format
 * back from a file, a stream or the bundled un.dat resource. saveXml re-encodes the bundled data
 * with XMLEncoder as an Integer count followed by the objects, and loadXml reads that format back.
 * In both formats the count must come first, because readers size their arrays from it.
 */
package com.telnorix.iploc;

import com.telnorix.util.Countries;
import com.telnorix.util.StringHelper;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This class downloads UN location
 * Example: java com.telnorix.iploc.UNLoader iploc2.un.dat
 *  
 */
public class UNLoader {
    /**
     * Base of each page URL; get appends a three-digit page number and ".htm".
     */
    public final static String TARGET = "http://www.un.org/Depts/unsd/demog/";

    /**
     * A line that contains this marker is treated as a country heading, and its text becomes the
     * current country for the city rows that follow.
     */
    public static final String TAG_COUNTRY = "<TD WIDTH=1 ><BR></TD><TD WIDTH=635 >";

    /**
     * A line that contains this marker is a city row; its first field is taken as the name and its
     * last two fields as latitude and longitude.
     */
    public static final String TAG_CITY = "<TD WIDTH=4 ><BR></TD><TD WIDTH=188 >";

    /**
     * Inclusive range of page numbers that get fetches, together with MAX.
     */
    public static final int MIN = 1;

    public static final int MAX = 716;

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
     * Zero-pads to three digits: 7 becomes "007", 42 becomes "042", and 716 stays "716"; values of
     * 1000 or more are left unpadded.
     */
    private static String num(int i) {
        if (i < 10) {
            return "00" + i;
        } else if (i < 100) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * Puts ",< " in place of each '<' so there is a comma and space before every tag, which gives
     * split on " ," a separator between the text of neighbouring cells; null input gives "".
     */
    private static String fixHtm(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; s != null && i < s.length(); i++) {
            if (s.charAt(i) == '<') {
                sb.append(",< ");
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    private static Location[] get() throws IOException {
        List list = new ArrayList();
        // Pages are fetched one after another, and the locations from every page are gathered in
        // list in page order.
        for (int id = MIN; id <= MAX; id++) {
            URL url = new URL(TARGET + num(id) + ".htm");
            System.out.println("Loading " + TARGET + num(id) + ".htm, size "
                    + list.size());
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(url.openStream()));
                Location[] loc;
                // closed here too, as parse closes it only when it gets to the end
                try {
                    loc = parse(reader);
                } finally {
                    reader.close();
                }
                if (loc != null) {
                    for (int i = 0; i < loc.length; i++) {
                        // Adds this page's locations to the running list.
                        list.add(loc[i]);
                    }
                }
            } catch (FileNotFoundException ex) {
                // ignore to search
            } catch (SocketException ex) {
                try {
                    // On a SocketException the thread waits one second, and the decrement below
                    // cancels the loop's increment so the same page is fetched again.
                    Thread.currentThread().sleep(1000);
                } catch (Exception iex) {
                }
                id--; // try again
            } catch (IOException ex) {
                // Any other IOException, including one thrown by parse, stops the whole download,
                // and the locations gathered so far are not returned.
                System.out.println("Error processing " + TARGET + id);
                throw ex;
            }
        }
        Location[] loc = new Location[list.size()];
        for (int i = 0; i < list.size(); i++) {
            loc[i] = (Location) list.get(i);
        }
        return loc;
    }

    /**
     * parse
     * 
     * @param reader
     */
    protected static Location[] parse(BufferedReader reader) throws IOException {

        // country carries over from row to row: each city uses the latest heading seen earlier in
        // the same page.
        String country = null, code = null;

        String line = null;

        List list = new ArrayList();
        while ((line = reader.readLine()) != null) {
            if (line.indexOf(TAG_COUNTRY) != -1) {
                String[] text = StringHelper.split(
                        StringHelper.stripHTML(fixHtm(line)).trim(), " ,");

                country = StringHelper.join(text, " ");
                continue;
            } else if (line.indexOf(TAG_CITY) != -1) {
                String[] text = StringHelper.split(
                        StringHelper.stripHTML(fixHtm(line)).trim(), " ,");

                // Only the first field is used as the name and the last two as coordinates; any
                // fields in between are ignored.
                String name = filterSpaces(text[0]);
                float lat = 0;
                float longx = 0;
                try {
                    // A row whose last two fields are not numbers is logged and skipped rather
                    // than aborting the page.
                    lat = new Float(text[text.length - 2]).floatValue();
                    longx = new Float(text[text.length - 1]).floatValue();
                } catch (NumberFormatException ex) {
                    System.out.println("Unable to parse lat/long "
                            + StringHelper.join(text, ";"));
                    continue;
                }
                // The official name is written back into country, so later rows on the page start
                // from the normalized name; a name with no country code aborts the page with an
                // IOException.
                country = Countries.getOfficialCountryName(country);
                code = Countries.getCode(country);
                System.out.println("country " + country);
                if (code == null) {
                    throw new IOException("Unable to find country-code for "
                            + country);
                }
                // Only name, country, latitude and longitude are filled in; every other field gets
                // null, zero or false.
                Location l = new Location(name, null, null, country, null,
                        null, lat, longx, 0, false, null, false, 0, 0, 0L, 0L);

                // Coordinates of exactly 0,0 are treated as a parse failure, as is a missing name
                // or country.
                if (country == null || name == null
                        || (lat == 0 && longx == 0)) {
                    throw new IOException("Unable to parse location: "
                            + StringHelper.join(text, ";") + "\n\t" + l);
                }
                list.add(l);
            }
        }
        // Closes the reader once the end is reached; get closes it again in its finally block for
        // the case where parse throws earlier.
        reader.close();
        Location[] loc = new Location[list.size()];
        for (int i = 0; i < list.size(); i++) {
            loc[i] = (Location) list.get(i);
        }
        return loc;
    }

    /**
     * Reads the bundled serialized resource through load() and writes it out in XMLEncoder form;
     * file names only the output.
     */
    public static void saveXml(String file) throws IOException,
            ClassNotFoundException {
        XMLEncoder xe = new XMLEncoder(new BufferedOutputStream(
                new FileOutputStream(file)));
        Location[] locs = load();
        // The count goes first so that loadXml can size its array before it reads the objects.
        xe.writeObject(new Integer(locs.length));
        for (int i = 0; i < locs.length; i++) {
            xe.writeObject(locs[i]);
        }
        xe.flush();
        xe.close();
    }

    public static Location[] loadXml(File file) throws IOException,
            ClassNotFoundException {

        return loadXml(new BufferedInputStream(new FileInputStream(file)));
    }

    public static Location[] loadXml() throws IOException,
            ClassNotFoundException {

        return loadXml(Location.class.getResourceAsStream("/resources/PlexIpLoc/un.xml"));
    }

    public static Location[] loadXml(InputStream in) throws IOException,
            ClassNotFoundException {

        XMLDecoder xd = new XMLDecoder(new BufferedInputStream(in));
        // Expects an Integer count followed by exactly that many Location objects, the layout that
        // saveXml writes.
        Integer in2 = (Integer) xd.readObject();
        Location[] locs = new Location[in2.intValue()];
        for (int i = 0; i < in2.intValue(); i++) {
            locs[i] = (Location) xd.readObject();
        }
        xd.close();
        return locs;
    }

    public static Location[] load(File file) throws IOException,
            ClassNotFoundException {

        return load(new BufferedInputStream(new FileInputStream(file)));
    }

    public static Location[] load() throws IOException, ClassNotFoundException {

        return load(UNLoader.class.getResourceAsStream("/resources/PlexIpLoc/un.dat"));
    }

    public static Location[] load(InputStream in) throws IOException,
            ClassNotFoundException {

        // Mirrors save: reads an int count first, then that many serialized Location objects.
        ObjectInputStream is = new ObjectInputStream(in);
        int n = is.readInt();
        Location[] locations = new Location[n];
        for (int i = 0; i < n; i++) {
            locations[i] = (Location) is.readObject();
        }
        is.close();
        return locations;
    }

    public static void save(String file) throws IOException {
        // The output file is created before the download begins, so a failed download leaves an
        // empty or partial file behind.
        FileOutputStream fout = new FileOutputStream(file);
        ObjectOutputStream os = new ObjectOutputStream(fout);
        Location[] locs = get();
        System.out.println("Saving " + locs.length + " locations");
        // The count is written before the objects, as load expects.
        os.writeInt(locs.length);
        for (int i = 0; i < locs.length; i++) {
            os.writeObject(locs[i]);
        }
        os.flush();
        fout.close();
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the path of the serialized output file.
        save(args[0]);
    }
}
