package com.telnorix.iploc;

import com.telnorix.util.Countries;

/**
 * StateLocation captures location for states. Locations are compared by
 * country code and state name, as state names are not unique across
 * countries.
 *
 */
public class StateLocation extends Location {
    /**
     * Serialized form identifier; changing it breaks reading previously serialized instances.
     */
    static final long serialVersionUID = -1467801490821819125L;

    public StateLocation() {
    }

    public StateLocation(final String countryCode, final String state) {
        setCountryCode(countryCode);
        setCountry(Countries.getCountry(countryCode));
        setState(state);
    }

    public String getDisplayName() {
        if (stateName == null || stateName.length() == 0) {
            return "NO stateName: [" + stateCode + "]" + toString();
        } else {
            return stateName;
        }
    }

    /**
     * Any null stateName or countryCode sorts first. Otherwise the order follows the string
     * "country.state", for example "US.Texas". Passing something that is not a StateLocation
     * throws ClassCastException.
     */
    public int compareTo(final Object object) {
        if (object == null) {
            return 1;
        }
        final StateLocation that = (StateLocation) object;
        if (this.stateName == null) {
            return -1;
        } else if (that.stateName == null) {
            return 1;
        }
        if (this.countryCode == null) {
            return -1;
        } else if (that.countryCode == null) {
            return 1;
        }
        return (this.countryCode + "." + this.stateName)
                .compareTo(that.countryCode + "." + that.stateName);
    }

    /**
     * Equal exactly when compareTo returns 0, so two locations with a null stateName are never
     * equal; anything that is not a StateLocation is not equal.
     */
    public boolean equals(final Object object) {
        if (!(object instanceof StateLocation)) {
            return false;
        }
        final StateLocation that = (StateLocation) object;
        return this.compareTo(that) == 0;
    }

    /**
     * Returns null when no state name is set.
     */
    public String toString() {
        return stateName;
    }
}
