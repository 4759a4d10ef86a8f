/*
 * Holds the distance and time figures for one airport pair and gets them from the web calculator
 * at TARGET. calculate() requests the page for two airport codes, finds the first line with the
 * TAG_RESULT call, collects its double-quoted values and parses them into a new instance. save(),
 * run by main(), calls calculate() for each pair of airports from LocUtil that has no file yet and
 * serializes each result to its own file. lookup() scans a bundled serialized resource for a
 * stored pair. The calcDist methods compute a great-circle distance from coordinates without the
 * network.
 */
package com.telnorix.iploc;

import com.telnorix.iploc.util.LocUtil;
import com.telnorix.util.DateUtil;
import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

/**
 * This class provides apparatus to measure distance and time between two
 * airports by retrieving the actual distance from a web site.
 */
public class AirportDistance implements Serializable {
    /**
     * calculate() keeps the text between the end of this marker and the last closing parenthesis
     * on the same line.
     */
    public static final String TAG_RESULT = "parent.body.results(";
    public static final String TARGET = "http://www.newprocessdesign.com/apps/timedistance/calculator.cfm";
    protected String departureAirport;
    protected String departureCity;
    protected String arrivalAirport;
    protected String arrivalCity;
    /**
     * blockTime, flightTime and taxiTime hold milliseconds as produced by getTime().
     */
    protected long blockTime;
    protected long flightTime;
    protected long taxiTime;
    /**
     * The six distance fields hold only the digits of the page's values, as extracted by
     * parseInt().
     */
    protected int mileage;
    protected int km;
    protected int nm;
    protected int esadMiles;
    protected int esadKm;
    protected int esadNm;

    public AirportDistance() {
    }

    /**
     * Assigns every value through its setter, so a subclass that overrides a setter sees each
     * value here too.
     */
    public AirportDistance(String departureAirport, String departureCity,
            String arrivalAirport, String arrivalCity, long blockTime,
            long flightTime, long taxiTime, int mileage, int km, int nm,
            int esadMiles, int esadKm, int esadNm) {
        super();
        this.setDepartureAirport(departureAirport);
        this.setDepartureCity(departureCity);
        this.setArrivalAirport(arrivalAirport);
        this.setArrivalCity(arrivalCity);
        this.setBlockTime(blockTime);
        this.setFlightTime(flightTime);
        this.setTaxiTime(taxiTime);
        this.setMileage(mileage);
        this.setKm(km);
        this.setNm(nm);
        this.setEsadMiles(esadMiles);
        this.setEsadKm(esadKm);
        this.setEsadNm(esadNm);
    }

    /**
     * Converts an hours:minutes:seconds text to milliseconds; for example "01:30:15" gives 3600000
     * + 1800000 + 15000 = 5415000. The sum is an int, so times above about 596 hours overflow. A
     * field that is not a number throws NumberFormatException, which calculate() catches and turns
     * into null.
     */
    protected static int getTime(String timeStr) {
        String[] parts = StringHelper.fsplit(timeStr, ":");
        return Integer.parseInt(parts[0]) * 60 * 60 * 1000
                + Integer.parseInt(parts[1]) * 60 * 1000
                + Integer.parseInt(parts[2]) * 1000;
    }

    /**
     * Drops every non-digit character before parsing, so "1,234 mi" gives 1234, "12.5" gives 125
     * and a minus sign is lost. A text with no digits throws NumberFormatException.
     */
    protected static int parseInt(String str) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                buf.append(str.charAt(i));
            }
        }
        return Integer.parseInt(buf.toString());
    }

    /**
     * Returns null when the page has no result line, when it has fewer than 16 quoted values, or
     * when a value fails to parse. Network errors propagate as IOException.
     */
    public static AirportDistance calculate(String fromAirport,
            String toAirport) throws IOException {
        URL url = new URL(TARGET + "?p=1&td_depart_val=" + fromAirport
                + "&td_destin_val=" + toAirport + "&td_aircraft_val=aircraft_jet");
       BufferedReader reader = new BufferedReader(new InputStreamReader(url
                .openStream()));
        String line = null;
        String departureCity = null, arrivalCity = null, departureAirport = null, arrivalAirport = null;
        long blockTime = 0, flightTime = 0, taxiTime = 0;
        int mileage = 0, km = 0, nm = 0, esadMiles = 0, esadKm = 0, esadNm = 0;
        // These preset codes are replaced by the codes the page reports at results[2] and
        // results[5].
        departureAirport = fromAirport;
        arrivalAirport = toAirport;
        while ((line = reader.readLine()) != null) {
            int index = 0;
            if ((index = line.indexOf(TAG_RESULT)) != -1) {
                // The cut runs to the last ) on the line, so a parenthesis inside a quoted value
                // before it is kept.
                line = line.substring(index + TAG_RESULT.length(), line
                        .lastIndexOf(")"));
                ArrayList list = new ArrayList();
                int start = 0;
                int mstart = 0;
                int mend = 0;
                // collect every double-quoted value of the result call
                while (start < line.length()) {
                    // Each pass takes one quoted value and resumes after its closing quote. Text
                    // between values, such as commas, is skipped, and an empty pair "" adds an
                    // empty string.
                    mstart = line.indexOf("\"", start);
                    if (mstart == -1) {
                        break;
                    }
                    mend = line.indexOf("\"", mstart + 1);
                    list.add(line.substring(mstart + 1, mend));
                    start = mend + 1;
                }
                String[] results = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    results[i] = (String) list.get(i);
                }
                // Sixteen values are read below (indexes 0 to 15); any extra values are ignored.
                if (results.length < 16) {
                    System.out
                            .println("Unable to find distance between "
                                    + fromAirport + " and " + toAirport
                                    + ", tokens " + results.length + ", line "
                                    + line);
                    return null;
                }
                try {
                    // Values come in a fixed order: departure city parts at 0-1 and departure code
                    // at 2, arrival city parts at 3-4 and arrival code at 5, then index 6 held in
                    // toSea. Times in h:m:s follow at 7-9, then mileage, km and nm at 10-12 and
                    // the esad miles, km and nm at 13-15.
                    departureCity = results[0] + ", " + results[1];
                    departureAirport = results[2];
                    arrivalCity = results[3] + ", " + results[4];
                    arrivalAirport = results[5];
                    String toSea = results[6];
                    blockTime = getTime(results[7]);
                    flightTime = getTime(results[8]);
                    taxiTime = getTime(results[9]);
                    mileage = parseInt(results[10]);
                    km = parseInt(results[11]);
                    nm = parseInt(results[12]);
                    esadMiles = parseInt(results[13]);
                    esadKm = parseInt(results[14]);
                    esadNm = parseInt(results[15]);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    System.out.println("Unable to find distance between "
                            + fromAirport + " and " + toAirport + ", tokens "
                            + results.length + ", line " + line);
                    return null;
                }
                // Only the first result line is used; the rest of the page is not read.
                break;
            }
        }
        // The reader is not closed when an early return or exception happens.
        reader.close();
        // No result line, e.g. an error page, gives no distance, as an unparsable one does.
        if (departureCity == null) {
            return null;
        }
        return new AirportDistance(departureAirport, departureCity,
                arrivalAirport, arrivalCity, blockTime, flightTime, taxiTime,
                mileage, km, nm, esadMiles, esadKm, esadNm);
    }

    /**
     * @return Returns the arrivalAirport.
     */
    public String getArrivalAirport() {
        return arrivalAirport;
    }

    /**
     * @param arrivalAirport
     *            The arrivalAirport to set.
     */
    public void setArrivalAirport(String arrivalAirport) {
        this.arrivalAirport = arrivalAirport;
    }

    /**
     * @return Returns the arrivalCity.
     */
    public String getArrivalCity() {
        return arrivalCity;
    }

    /**
     * @param arrivalCity
     *            The arrivalCity to set.
     */
    public void setArrivalCity(String arrivalCity) {
        this.arrivalCity = arrivalCity;
    }

    /**
     * @return Returns the blockTime.
     */
    public long getBlockTime() {
        return blockTime;
    }

    /**
     * @param blockTime
     *            The blockTime to set.
     */
    public void setBlockTime(long blockTime) {
        this.blockTime = blockTime;
    }

    /**
     * @return Returns the departureAirport.
     */
    public String getDepartureAirport() {
        return departureAirport;
    }

    /**
     * @param departureAirport
     *            The departureAirport to set.
     */
    public void setDepartureAirport(String departureAirport) {
        this.departureAirport = departureAirport;
    }

    /**
     * @return Returns the departureCity.
     */
    public String getDepartureCity() {
        return departureCity;
    }

    /**
     * @param departureCity
     *            The departureCity to set.
     */
    public void setDepartureCity(String departureCity) {
        this.departureCity = departureCity;
    }

    /**
     * @return Returns the esadKm.
     */
    public int getEsadKm() {
        return esadKm;
    }

    /**
     * @param esadKm
     *            The esadKm to set.
     */
    public void setEsadKm(int esadKm) {
        this.esadKm = esadKm;
    }

    /**
     * @return Returns the esadMiles.
     */
    public int getEsadMiles() {
        return esadMiles;
    }

    /**
     * @param esadMiles
     *            The esadMiles to set.
     */
    public void setEsadMiles(int esadMiles) {
        this.esadMiles = esadMiles;
    }

    /**
     * @return Returns the esadNm.
     */
    public int getEsadNm() {
        return esadNm;
    }

    /**
     * @param esadNm
     *            The esadNm to set.
     */
    public void setEsadNm(int esadNm) {
        this.esadNm = esadNm;
    }

    /**
     * @return Returns the flightTime.
     */
    public long getFlightTime() {
        return flightTime;
    }

    /**
     * @param flightTime
     *            The flightTime to set.
     */
    public void setFlightTime(long flightTime) {
        this.flightTime = flightTime;
    }

    /**
     * @return Returns the km.
     */
    public int getKm() {
        return km;
    }

    /**
     * @param km
     *            The km to set.
     */
    public void setKm(int km) {
        this.km = km;
    }

    /**
     * @return Returns the mileage.
     */
    public int getMileage() {
        return mileage;
    }

    /**
     * @param mileage
     *            The mileage to set.
     */
    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    /**
     * @return Returns the nm.
     */
    public int getNm() {
        return nm;
    }

    /**
     * @param nm
     *            The nm to set.
     */
    public void setNm(int nm) {
        this.nm = nm;
    }

    /**
     * @return Returns the taxiTime.
     */
    public long getTaxiTime() {
        return taxiTime;
    }

    /**
     * @param taxiTime
     *            The taxiTime to set.
     */
    public void setTaxiTime(long taxiTime) {
        this.taxiTime = taxiTime;
    }

    /**
     * Starts with Object's default class-and-hash text, then appends each field as name=value.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(",departureAirport=").append(departureAirport);
        buf.append(",departureCity=").append(departureCity);
        buf.append(",arrivalAirport=").append(arrivalAirport);
        buf.append(",arrivalCity=").append(arrivalCity);
        buf.append(",blockTime=").append(blockTime);
        buf.append(",flightTime=").append(flightTime);
        buf.append(",taxiTime=").append(taxiTime);
        buf.append(",mileage=").append(mileage);
        buf.append(",km=").append(km);
        buf.append(",nm=").append(nm);
        buf.append(",esadMiles=").append(esadMiles);
        buf.append(",esadNKm=").append(esadKm);
        buf.append(",esadNm=").append(esadNm);
        return buf.toString();
    }

    /**
     * For each airport i the inner loop visits every other airport j, so n airports give n*(n-1)
     * candidate pairs. A pair is skipped when its file exists in either order: once
     * a_b_airdist.dat is written, the later visit from b to a is skipped, so a stored pair is not
     * fetched again. Files go to the working directory and use the lowercased codes.
     */
    public static void save() throws Exception {
        Location[] airportLocs = LocUtil.getAirportLocation();
        long start = 0;
        for (int i = 0; i < airportLocs.length; i++) {
            start = System.currentTimeMillis();
            for (int j = 0; j < airportLocs.length; j++) {
                if (i == j)
                    continue;
                File file1 = new File(airportLocs[i].getAirportCode()
                        .toLowerCase()
                        + "_"
                        + airportLocs[j].getAirportCode().toLowerCase()
                        + "_airdist.dat");
                File file2 = new File(airportLocs[j].getAirportCode()
                        .toLowerCase()
                        + "_"
                        + airportLocs[i].getAirportCode().toLowerCase()
                        + "_airdist.dat");
                if (file1.exists() || file2.exists())
                    continue;
                AirportDistance ad = calculate(airportLocs[i]
                        .getAirportCode(), airportLocs[j].getAirportCode());
                // A null result writes no file, so that pair is requested again on the next run.
                if (ad != null) {
                    FileOutputStream fout = new FileOutputStream(file1);
                    ObjectOutputStream oout = new ObjectOutputStream(fout);
                    oout.writeObject(ad);
                    oout.flush();
                    fout.close();
                }
            }
            // Progress shows the zero-based row index and the time spent on that row's requests.
            long elapsed = System.currentTimeMillis() - start;
            System.out.println(i + "/" + airportLocs.length + " in "
                    + DateUtil.toElapsedString(elapsed));
            System.out.flush();
        }
    }
    /**
     * Reads the bundled resource through the class object cached in airportDistanceClass. The
     * stream must start with an int count written by writeInt, followed by that many serialized
     * instances. Matching ignores case but not direction, so a stored A-to-B entry does not answer
     * B to A. Null comes back after all entries are read without a match.
     */
    public static AirportDistance lookup(String fromAirport, String toAirport)  throws IOException, ClassNotFoundException {
        InputStream is = (airportDistanceClass == null ? airportDistanceClass = classForName("com.telnorix.iploc.AirportDistance") : airportDistanceClass).getResourceAsStream("/resources/PlexIpLoc/airdist.dat");
        ObjectInputStream oin = new ObjectInputStream(is);
        int length = oin.readInt();

        for (int i = 0; i < length; i++) {
            AirportDistance ad  = (AirportDistance) oin.readObject();
            if (fromAirport.equalsIgnoreCase(ad.departureAirport) && toAirport.equalsIgnoreCase(ad.arrivalAirport)) {
                oin.close();
                return ad;
            }
        }
        oin.close();
        return null;
    }

    /**
     * Computes the arc cosine with atan2: acos(0) = atan2(1, 0) = pi/2 and acos(1) = atan2(0, 1) =
     * 0. For x outside -1..1 the square root is NaN, so the result is NaN.
     */
    public static double acos(double x) {
        return Math.atan2(Math.sqrt(1.0 - Math.pow(x, 2.0)), x);
    }

    /**
     * Returns the three units in index order: [0] miles, [1] nautical miles, [2] kilometres.
     */
    public static double[] calcDistAll(double lat, double lon, double lat2,
            double lon2) {
        return new double[] { calcDist(lat, lon, lat2, lon2, 0),
                calcDist(lat, lon, lat2, lon2, 1),
                calcDist(lat, lon, lat2, lon2, 2) };
    }

    /**
     * 
     * @param lat
     *            origin lat in degrees
     * @param lon
     *            origin long in degrees
     * @param lat2
     *            destination lat in degrees
     * @param lon2
     *            destination long in degrees
     * @param unit
     *            0 = miles, 1 = NM, 2= killometers
     * @return distance
     */
    public static double calcDist(double lat, double lon, double lat2,
            double lon2, int unit) {
        // convert it to rad
        return calcDistRad(Math.toRadians(lat), Math.toRadians(lon), Math
                .toRadians(lat2), Math.toRadians(lon2), unit);
    }

    /**
     * 
     * @param lat
     *            origin lat in radians
     * @param lon
     *            origin long in radians
     * @param lat2
     *            destination lat in radians
     * @param lon2
     *            destination long in radians
     * @param unit
     *            0 = miles, 1 = NM, 2= killometers
     * @return distance
     */
    public static double calcDistRad(double lat, double lon, double lat2,
            double lon2, int unit) {
        final double radmiles = 3963.1;// **radius of earth in statute miles
        final double radnm = 3443.9;// **radius of earth in nautical miles
        final double radkm = 6378.0;// **radius of earth in kilometers
        double dist = 0;

        // Each branch applies the spherical law of cosines and scales the central angle by the
        // radius of the chosen unit; cos(lon)cos(lon2) + sin(lon)sin(lon2) equals cos(lon - lon2).
        // Any unit other than 0 or 1 gives kilometres.
        if (unit == 0) {
            // For example, lat = lat2 = 0, lon = 0 and lon2 = pi/2 give an argument of 0 and an
            // angle of pi/2, so 3963.1 * 1.5708 is about 6225 miles. For identical points,
            // rounding may push the argument just past 1, and Math.acos then returns NaN.
            dist = radmiles * Math.acos(Math.cos(lat) * Math.cos(lon)
                    * Math.cos(lat2) * Math.cos(lon2) + Math.cos(lat)
                    * Math.sin(lon) * Math.cos(lat2) * Math.sin(lon2)
                    + Math.sin(lat) * Math.sin(lat2));
        } else if (unit == 1) {
            dist = radnm * Math.acos(Math.cos(lat) * Math.cos(lon) * Math.cos(lat2)
                    * Math.cos(lon2) + Math.cos(lat) * Math.sin(lon)
                    * Math.cos(lat2) * Math.sin(lon2) + Math.sin(lat)
                    * Math.sin(lat2));
        } else {
            dist = radkm * Math.acos(Math.cos(lat) * Math.cos(lon) * Math.cos(lat2)
                    * Math.cos(lon2) + Math.cos(lat) * Math.sin(lon)
                    * Math.cos(lat2) * Math.sin(lon2) + Math.sin(lat)
                    * Math.sin(lat2));
        }
        return dist;
    }

    public static void main(String[] args) throws Exception {
        save();
    }
    // Class util methods.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Class fields.
   static Class airportDistanceClass;
}
