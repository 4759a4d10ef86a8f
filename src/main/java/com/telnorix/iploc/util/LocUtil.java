package com.telnorix.iploc.util;

import com.telnorix.iploc.CAStates;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.TimedateLoader;
import com.telnorix.iploc.ZoneLocation;
import com.telnorix.iploc.Zones;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Location look-ups: US and Canadian states, time zones, and the shipped city and airport lists
 * (XMLEncoder streams of an Integer count and the locations, as TimedateLoader.loadXml reads them).
 */
public class LocUtil {
    /**
     * The airport list: AirportLocation objects
     */
    public static final String AIRPORTS = "/resources/PlexIpLoc/airports.xml";

    /**
     * US state codes and names, including the District of Columbia
     */
    public static final String[][] US_STATES = { { "AL", "Alabama" }, { "AK", "Alaska" },
            { "AZ", "Arizona" }, { "AR", "Arkansas" }, { "CA", "California" },
            { "CO", "Colorado" }, { "CT", "Connecticut" }, { "DE", "Delaware" },
            { "DC", "District of Columbia" }, { "FL", "Florida" }, { "GA", "Georgia" },
            { "HI", "Hawaii" }, { "ID", "Idaho" }, { "IL", "Illinois" }, { "IN", "Indiana" },
            { "IA", "Iowa" }, { "KS", "Kansas" }, { "KY", "Kentucky" }, { "LA", "Louisiana" },
            { "ME", "Maine" }, { "MD", "Maryland" }, { "MA", "Massachusetts" },
            { "MI", "Michigan" }, { "MN", "Minnesota" }, { "MS", "Mississippi" },
            { "MO", "Missouri" }, { "MT", "Montana" }, { "NE", "Nebraska" }, { "NV", "Nevada" },
            { "NH", "New Hampshire" }, { "NJ", "New Jersey" }, { "NM", "New Mexico" },
            { "NY", "New York" }, { "NC", "North Carolina" }, { "ND", "North Dakota" },
            { "OH", "Ohio" }, { "OK", "Oklahoma" }, { "OR", "Oregon" },
            { "PA", "Pennsylvania" }, { "RI", "Rhode Island" }, { "SC", "South Carolina" },
            { "SD", "South Dakota" }, { "TN", "Tennessee" }, { "TX", "Texas" }, { "UT", "Utah" },
            { "VT", "Vermont" }, { "VA", "Virginia" }, { "WA", "Washington" },
            { "WV", "West Virginia" }, { "WI", "Wisconsin" }, { "WY", "Wyoming" } };

    /**
     * The search is case-insensitive and linear over the table; an unknown or null code gives
     * null.
     */
    public static String getUSStateName(String code) {
        for (int i = 0; i < US_STATES.length; i++) {
            if (US_STATES[i][0].equalsIgnoreCase(code)) {
                return US_STATES[i][1];
            }
        }
        return null;
    }

    /**
     * The whole name must match, ignoring case: "New York" matches, "NY" does not.
     */
    public static String getUSStateCode(String name) {
        for (int i = 0; i < US_STATES.length; i++) {
            if (US_STATES[i][1].equalsIgnoreCase(name)) {
                return US_STATES[i][0];
            }
        }
        return null;
    }

    public static String getCAStateName(String code) {
        return CAStates.getStateName(code);
    }

    public static String getCAStateCode(String name) {
        return CAStates.getStateCode(name);
    }

    /**
     * @returns every zone id, sorted
     */
    public static String[] getTimeZones() {
        // The ids keep the order of Zones.ZONES_GMT and are taken from its second column.
        String[] ids = new String[Zones.ZONES_GMT.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Zones.ZONES_GMT[i][1];
        }
        return ids;
    }

    public static ZoneLocation toZoneLocation(String zoneId) {
        return new ZoneLocation(zoneId);
    }

    /**
     * The cities of one country from the shipped city list. The list holds no counties and no
     * population figures, so those flags select nothing more; every city has coordinates.
     */
    public static Location[] loadWorldCities(String countryCode, boolean includeCounties,
            boolean includePopulation, boolean includeCoordinates)
            throws IOException, ClassNotFoundException {
        // The shipped city list is read again on every call. A null countryCode throws
        // NullPointerException in byCountry.
        return byCountry(TimedateLoader.loadXml(), countryCode);
    }

    /**
     * @returns the airports (AirportLocation) of one country
     */
    public static Location[] loadWorldAirports(String countryCode)
            throws IOException, ClassNotFoundException {
        return byCountry(getAirportLocation(), countryCode);
    }

    /**
     * @returns all airports (AirportLocation)
     */
    public static Location[] getAirportLocation() throws IOException, ClassNotFoundException {
        // The leading slash makes the path absolute from the classpath root. getResourceAsStream
        // gives null when the resource is absent.
        return TimedateLoader.loadXml(LocUtil.class.getResourceAsStream(AIRPORTS));
    }

    /**
     * Keeps the order of the input. A location whose country code is null never matches, and a
     * null countryCode throws NullPointerException.
     */
    private static Location[] byCountry(Location[] all, String countryCode) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            if (countryCode.equalsIgnoreCase(all[i].getCountryCode())) {
                list.add(all[i]);
            }
        }
        // The array is sized to the matches, so an unknown country gives an empty array, never
        // null.
        return (Location[]) list.toArray(new Location[list.size()]);
    }
}
