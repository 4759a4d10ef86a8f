/*
 * A Location keyed by a country name held in the inherited country field, with the country code
 * kept alongside. The name drives display, toString, ordering and equality; the code is stored but
 * never compared.
 */
package com.telnorix.iploc;

import com.telnorix.util.Countries;

public class CountryLocation extends Location {
    static final long serialVersionUID = -1234928966389711384L;

    public CountryLocation() {

    }

    /**
     * Only the code is given, so the name is looked up through Countries.
     */
    public CountryLocation(final String code) {
        this.countryCode = code;
        this.country = Countries.getCountry(code);
    }

    public CountryLocation(final String code, String country) {
        this.countryCode = code;
        this.country = country;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnorix.iploc.Location#getDisplayName()
     */
    public String getDisplayName() {
        // A missing name shows a marker plus toString, for example "NO country: null".
        if (country == null || country.length() == 0) {
            return new StringBuffer("NO country: ").append(toString())
                    .toString();
        }
        return country;
    }

    public int compareTo(Object o) {
        if (o == null) {
            return 1;
        }
        CountryLocation other = (CountryLocation) o;
        if (country == null) {
            return -1;
        } else if (other.country == null) {
            return 1;
        }
        return country.compareTo(other.country);
    }

    /**
     * Compares only the country names and accepts any Location subclass, not just CountryLocation.
     * Two locations without a name are never equal.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        Location other = (Location) o;
        if (country == null) {
            return false;
        } else if (other.country == null) {
            return false;
        }
        return country.compareTo(other.country) == 0;
    }

    public String toString() {
        return country;
    }
}
