package com.telnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Scraped country names resolve to codes (UNLoader aborts otherwise) and every country sits
 * under one of the continents of the location tree (TreeUtil.addCountries).
 */
public class CountriesTest {
    @Test
    public void namesResolveToCodes() {
        // Old or informal names go through getOfficialCountryName before the code look-up.
        assertEquals("MM", Countries.getCode(Countries.getOfficialCountryName("Burma")));
        // UNLoader drops the commas of "Korea, Republic of"
        assertEquals("KR", Countries.getCode(Countries.getOfficialCountryName("Korea Republic of")));
        // An unknown name comes back trimmed, not as null.
        assertEquals("Atlantis", Countries.getOfficialCountryName(" Atlantis "));
        // A lower-case country code is accepted.
        assertEquals("+44", Countries.getPhonePrefix("gb"));
        assertTrue(Arrays.asList(Countries.getAreaCodes("NY")).contains("212"));
    }

    @Test
    public void everyCountryHasATreeContinent() {
        // Column 0 of each row is the continent and column 1 the country, which serves as the
        // failure message.
        for (int i = 0; i < Countries.CONTINENT_COUNTRIES.length; i++)
            assertTrue(Countries.CONTINENT_COUNTRIES[i][1],
                    Arrays.asList(Countries.CONTINENTS).contains(Countries.CONTINENT_COUNTRIES[i][0]));
        assertEquals("South America", Countries.getContinent("BR"));
    }
}
