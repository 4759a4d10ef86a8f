package com.telnorix.iploc;

/**
 * An airport: a location whose airport code is its IATA code, with the country's phone prefix.
 */
public class AirportLocation extends Location {
    static final long serialVersionUID = 6204937751029385147L;

    /**
     * This field represents the country's phone prefix, e.g. "44"
     */
    protected String countryPhonePrefix;

    public AirportLocation() {
    }

    /**
     * @returns city and airport code, e.g. "LONDON (LHR)"
     */
    public String getDisplayName() {
        // If getAirportCode returns null, the concatenation shows "(null)".
        return super.getDisplayName() + " (" + getAirportCode() + ")";
    }

    public boolean hasCountryPhonePrefix() {
        // An empty prefix counts as no prefix, the same as null.
        return countryPhonePrefix != null && countryPhonePrefix.length() > 0;
    }

    public String getCountryPhonePrefix() {
        return countryPhonePrefix;
    }

    public void setCountryPhonePrefix(String pPrefix) {
        countryPhonePrefix = pPrefix;
    }
}
