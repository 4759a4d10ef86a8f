/*
 * A Location identified only by a continent name, which also serves as its toString, display name,
 * sort key and equality key. Ordering and equality compare names with String.compareTo, so both
 * are case-sensitive.
 */
package com.telnorix.iploc;

public class ContinentLocation extends Location {
    static final long serialVersionUID = 4999589268084946631L;
    private String continent;

    public ContinentLocation() {

    }

    public ContinentLocation(final String continent) {
        this.continent = continent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnorix.iploc.Location#getDisplayName()
     */
    public String getDisplayName() {
        // An unset or empty name yields a marker prefix followed by toString, so a null continent
        // displays as "NO continent: null".
        if (continent == null || continent.length() == 0) {
            return new StringBuffer("NO continent: ").append(toString())
                    .toString();
        }
        return continent;
    }

    /**
     * A null argument ranks below this location (returns 1), and an unset continent on this side
     * ranks below the argument. Otherwise names are compared lexicographically. The cast throws
     * ClassCastException for any other Location type.
     */
    public int compareTo(Object o) {
        if (o == null) {
            return 1;
        }
        ContinentLocation other = (ContinentLocation) o;
        if (continent == null) {
            return -1;
        } else if (other.continent == null) {
            return 1;
        }
        return continent.compareTo(other.continent);
    }

    public boolean equals(Object o) {
        // Null and other types are never equal. Otherwise equality needs both names set and
        // identical.
        if (!(o instanceof ContinentLocation)) {
            return false;
        }
        ContinentLocation other = (ContinentLocation) o;
        if (continent == null) {
            return false;
        } else if (other.continent == null) {
            return false;
        }
        return continent.compareTo(other.continent) == 0;
    }

    public String toString() {
        return continent;
    }

}
