package com.telnorix.iploc;

/**
 * A location that is only a time zone id, such as "America/New_York"; it backs the "time by zone"
 * tree. Its identity (id, hash, equality, order) is the zone id.
 */
public class ZoneLocation extends Location {
    static final long serialVersionUID = -2841637405538512794L;

    public ZoneLocation() {
    }

    /**
     * @param timeZoneId an ICU/Olson zone id
     */
    public ZoneLocation(String timeZoneId) {
        setTimeZone(timeZoneId);
        // fills the offset and DST flag from Zones.ZONES_GMT
        setGmtOffset(0);
    }

    /**
     * @returns the zone id
     */
    public String getDisplayName() {
        return getTimeZoneString();
    }

    /**
     * @returns the zone id
     */
    public String getDisplayLocation() {
        return getTimeZoneString();
    }

    /**
     * The id (and so hashCode and equals) depends on the zone alone.
     */
    public String getID() {
        // For example "ZONE.America/New_York".
        return "ZONE." + getTimeZoneString();
    }

    /**
     * Null sorts before every zone. Any other Location is compared by its zone string alone, so a
     * non-Location argument throws ClassCastException.
     */
    public int compareTo(Object o) {
        if (o == null) {
            return 1;
        }
        return getTimeZoneString().compareTo(((Location) o).getTimeZoneString());
    }
}
