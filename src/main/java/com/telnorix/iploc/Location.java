package com.telnorix.iploc;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.iploc.util.LocUtil;
import com.telnorix.util.Countries;
import com.telnorix.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;


/**
 * This class represents location
 */
public class Location  implements Serializable, Comparable, Cloneable {
    static final long serialVersionUID = 399346871682659216L;
        


    /**
     * This function compares city names ignoring state and country names
     */
    public static class CityCmp  implements java.util.Comparator {
        /**
         * The country codes are normalized but never used; only upper-cased city names decide the
         * order.
         */
        public int compare(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null && o2 != null) {
                return -1;
            }
            if (o1 != null && o2 == null) {
                return 1;
            }
            Location s1 = (Location) o1;
            Location s2 = (Location) o2;

            String c1 = s1.getCountryCode();
            String c2 = s2.getCountryCode();

            if (c1 == null) {
                c1 = "";
            } else {
                c1 = c1.toUpperCase();
            }

            if (c2 == null) {
                c2 = "";
            } else {
                c2 = c2.toUpperCase();
            }

            String city1 = s1.getCity();
            String city2 = s2.getCity();

            if (city1 == null) {
                city1 = "";
            } else {
                city1 = city1.toUpperCase();
            }

            if (city2 == null) {
                city2 = "";
            } else {
                city2 = city2.toUpperCase();
            }
            return city1.compareTo(city2);
            
             
        }
    }
    /**
     * This function compares country names
     */
    public static class CountryCmp  implements java.util.Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null && o2 != null) {
                return -1;
            }
            if (o1 != null && o2 == null) {
                return 1;
            }
            Location s1 = (Location) o1;
            Location s2 = (Location) o2;
            if (s1.country == null && s2.country == null) {
                return 0;
            } else if (s1.country == null && s2.country != null) {
                return -1;
            } else if (s1.country != null && s2.country == null) {
                return 1;
            } else {
                return s1.country.toUpperCase().compareTo(
                        s2.country.toUpperCase());
            }

        }
    }

    /**
     * This function compares state code
     */
    public static class StateCodeCmp  implements java.util.Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null && o2 != null) {
                return -1;
            }
            if (o1 != null && o2 == null) {
                return 1;
            }
            Location s1 = (Location) o1;
            Location s2 = (Location) o2;
            // stateCode may be null after setState; a null code sorts first.
            if (s1.stateCode == null) {
                return s2.stateCode == null ? 0 : -1;
            } else if (s2.stateCode == null) {
                return 1;
            }
            return s1.stateCode.compareTo(s2.stateCode);
        }
    }

    /**
     * This function compares state name
     */
    public static class StateNameCmp  implements java.util.Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null && o2 != null) {
                return -1;
            }
            if (o1 != null && o2 == null) {
                return 1;
            }
            Location s1 = (Location) o1;
            Location s2 = (Location) o2;
            if (s1.stateName == null) {
                return s2.stateName == null ? 0 : -1;
            } else if (s2.stateName == null) {
                return 1;
            }
            return s1.stateName.compareTo(s2.stateName);
        }
    }

    /**
     * This function compares time zones
     */
    public static class TimeZoneCmp  implements java.util.Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null && o2 != null) {
                return -1;
            }
            if (o1 != null && o2 == null) {
                return 1;
            }
            Location s1 = (Location) o1;
            Location s2 = (Location) o2;
            // A null zone on s1 returns -1 even when both zones are null, so this ordering is not
            // symmetric.
            if (s1.timeZone == null) {
                return -1;
            } else if (s2.timeZone == null) {
                return 1;
            } else
                return s1.timeZone.compareTo(s2.timeZone);
        }
    }

    /**
     * This function compares location id
     */
    public static class IDCmp  implements java.util.Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null && o2 != null) {
                return -1;
            }
            if (o1 != null && o2 == null) {
                return 1;
            }
            Location s1 = (Location) o1;
            // Only o2 is type-checked; a non-Location o1 throws ClassCastException.
            if (!(o2 instanceof Location)) {
                GlopexMain
                        .getInstance()
                        .log(
                                "IDcmp found invalid o2 " + o2 + ", type "
                                        + o2.getClass().getName());
                return -1;
            }
            Location s2 = (Location) o2;
            return s1.getID().compareTo(s2.getID());
        }
    }

    /**
     * This function compares country names
     */
    public static CountryCmp COUNTRY_CMP = new CountryCmp();

    /**
     * This function compares state codes
     */
    public static StateCodeCmp STATE_CODE_CMP = new StateCodeCmp();

    /**
     * This function compares state names
     */
    public static StateNameCmp STATE_NAME_CMP = new StateNameCmp();

    /**
     * This function compares city names
     */
    public static CityCmp CITY_CMP = new CityCmp();

    /**
     * This function compares ids
     */
    public static IDCmp ID_CMP = new IDCmp();

    /**
     * This function compares time zones
     */
    public static TimeZoneCmp TZ_CMP = new TimeZoneCmp();

    /**
     * This field represents name of city
     */
    protected String city;

    /**
     * This field represents code of country
     */
    protected String countryCode;

    /**
     * This field represents name of country
     */
    protected String country;

    /**
     * This field represents airport code
     */
    protected String airportCode;

    /**
     * This field represents time zone
     */
    protected String timeZone;

    /**
     * This field represents latitude
     */
    protected float latitude;

    /**
     * This field represents longitude
     */
    protected float longitude;

    /**
     * This field represents altitude
     */
    protected float altitude;

    /**
     * This field represents state name
     */
    protected String stateName;

    /**
     * This field represents state code
     */
    protected String stateCode;

    /**
     * This field represents whether daylight savings
     */
    protected boolean dst;

    /**
     * This field represents area code
     */
    protected String areaCode;

    /**
     * This field represents whether the location is capital
     */
    protected boolean capital;

    /**
     * This field represents GMT offset
     */
    protected float gmtOffset;

    /**
     * This field represents DST offset
     */
    protected float dstAdjustment;

    /**
     * This field represents time when daylight savings starts
     */
    protected long dstStart;

    /**
     * This field represents time when daylight savings ends
     */
    protected long dstEnd;

    /**
     * This field represents the time zone instance
     */
    protected transient TimeZone tz;

    /**
     * This field represents the calendar
     */
    protected transient Calendar calendar;

    /**
     * This field represents locale
     */
    protected transient Locale locale;

    /**
     * This constructor creates an instance of Location object
     */
    public Location() {
    }

    /**
     * This constructor creates an instance of Location object
     * 
     * @param city -
     *            city name
     * @param country -
     *            country
     * @param timeZone -
     *            time zone like America/New_York or PST or MST etc
     * @param lat -
     *            latitude
     * @param lng -
     *            longitude
     */
    public Location(String city, String stateName, String cc, String country,
            String airportCode, String timeZone, float lat, float lng,
            float alt, boolean dst, String areaCode, boolean capital,
            float gmtOffset, float dstAdjustment, long dstStart, long dstEnd) {
        // The steps are ordered: country fields come before setTimeZone and setState, because
        // those read countryCode. setGmtOffset and setTimeZone run twice so each can use the value
        // the other filled in.
        setCity(city);
        // Country name and code are looked up from each other only when one of them is missing or
        // empty.
        if (country == null || country.length() == 0 || cc == null
                || cc.length() == 0) {
            country = Countries.getOfficialCountryName(country);
            // The code is derived when cc is null or empty.
            if ((cc == null || cc.length() == 0) && country != null) {
                cc = Countries.getCode(country);
            }
            if (country == null && cc != null) {
                country = Countries.getCountry(cc);
            }
        }
        setCountryCode(cc);
        setCountry(country);
        setAirportCode(airportCode);
        setLatitude(lat);
        setLongitude(lng);
        setAltitude(alt);
        setDst(dst);
        setAreaCode(areaCode);
        setCapital(capital);
        setGmtOffset(gmtOffset);
        setDstAdjustment(dstAdjustment);
        setDstStart(dstStart);
        setDstEnd(dstEnd);
        setTimeZone(timeZone); 

        setGmtOffset(gmtOffset);
        setTimeZone(timeZone); 
        // The state goes last so that the US/CA lookup in setState sees the final country code.
        setState(stateName);
    }

    /**
     * This method returns the name to be displayed
     */
    public String getDisplayName() {
        if (city != null && city.length() != 0) {
            return city;
        }
        return "NO city: " + this.toString();
    }

    /**
     * This method returns the location to be displayed
     */
    public String getDisplayLocation() {
        String cityState = getCityState();
        if (cityState != null && cityState.length() > 0) {
            return cityState + " " + getCountry();
        }
        return getCountry();
    }

    /**
     * This method returns the internal id of the location so that a name can be
     * mapped to it
     */
    public String getID() {
        // The id has the form COUNTRY.STATE.CITY. with placeholders for missing parts. For
        // example, US, NY and NEW YORK give "US.NY.NEW YORK.".
        StringBuffer b = new StringBuffer();
        if (countryCode != null && countryCode.length() != 0) {
            b.append(countryCode + ".");
        } else {
            b.append("CC.");
        }
        if (stateCode != null && stateCode.length() != 0) {
            b.append(stateCode + ".");
        } else {
            b.append("STATE.");
        }

        if (city != null && city.length() != 0) {
            b.append(city + ".");
        } else {
            b.append("CITY.");
        }
        return b.toString();
    }

    /**
     * This method returns hash code
     */
    public int hashCode() {
        // The hash comes from the id only, so locations with the same country code, state code and
        // city hash alike whatever their other fields.
        return getID().hashCode();
    }

    /**
     * This method determines whether this location equals to a given object
     */
    public boolean equals(Object o) {
        // Equality compares hash codes only, so different ids with colliding hashes, or
        // non-Location objects, can compare equal.
        if (o == null) {
            return false;
        }
        return hashCode() == o.hashCode();
    }

    /**
     * This method returns a string representating Location instance for use
     * with salat
     */
    public String getSummaryForSalat() {
        StringBuffer b = new StringBuffer();
        b.append(getCityState());
        if (hasCountry()) {
            if (b.length() > 0) {
                b.append(" ");
            }
            b.append(country);
        }
        if (b.length() > 0) {
            b.append(" " + getLatitudeString() + "/" + getLongitudeString());
        }
        return b.toString();
    }

    /**
     * @returns a string representing Location instance
     */
    public String getNameForJList() {
        StringBuffer b = new StringBuffer();
        b.append(getCityState());
        if (hasCountry()) {
            if (b.length() > 0) {
                b.append(" ");
            }
            b.append(country);
        }
        if (hasTimeZone()) {
            if (b.length() > 0) {
                b.append(" - ");
            }
            b.append(timeZone);
        }
        if (b.length() > 0) {
            b.append(" " + getLatitudeString() + "/" + getLongitudeString());
        }
        return b.toString();
    }

    /**
     * @returns a string representing City/State
     */
    public String getCityState() {
        StringBuffer b = new StringBuffer();
        if (hasCity()) {
            b.append(city);
        }
        if (hasStateName()) {
            if (b.length() > 0) {
                b.append('/');
            }
            b.append(stateName);
        }
        return b.toString();
    }

    /**
     * @returns a string representing City/State Country
     */
    public String getCityStateCountry() {
        StringBuffer b = new StringBuffer();
        if (hasCity()) {
            b.append(city);
        }
        if (hasStateName()) {
            if (b.length() > 0) {
                b.append('/');
            }
            b.append(stateName);
        }
        if (hasCountry()) {
            b.append(" " + country);
        }
        return b.toString();
    }

    /**
     * @returns name of city
     */
    public String getCity() {
        return city;
    }

    /**
     * @returns whether this location has city name
     */
    public boolean hasCity() {
        return city != null && city.length() > 0;
    }

    /**
     * This sets city name
     */
    public void setCity(String pCity) {
        // City names are stored in upper case, so ids and comparisons are case-insensitive for
        // cities.
        city = (pCity == null ? pCity : pCity.toUpperCase());
    }

    /**
     * @returns code of country
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @returns whether this location has country code
     */
    public boolean hasCountryCode() {
        return countryCode != null && countryCode.length() > 0;
    }

    /**
     * This sets country code
     */
    public void setCountryCode(String pCountryCode) {
        countryCode = pCountryCode;
    }

    /**
     * @returns name of country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @returns whether country name exists
     */
    public boolean hasCountry() {
        return country != null && country.length() > 0;
    }

    /**
     * This method sets country name
     */
    public void setCountry(String pCountry) {
        country = pCountry;
    }

    /**
     * @returns airport code
     */
    public String getAirportCode() {
        return airportCode;
    }

    /**
     * This sets airport code
     */
    public void setAirportCode(String pAirportCode) {
        airportCode = pAirportCode;
    }

    /**
     * @returns true if location has airport code
     */
    public boolean hasAirportCode() {
        return airportCode != null && airportCode.length() > 0;
    }

    /**
     * @returns locale for this location
     */
    public synchronized Locale getLocale() {
        // Falls back to the configured application locale when the country code has no locale
        // mapping.
        if (locale == null) {
            locale = Countries.getLocale(countryCode);
        }
        if (locale == null) {
            locale = ConfigManager.getInstance().getLocale();
        }
        return locale;
    }

    /**
     * This method returns gregorian calendar for given location
     */
    public GregorianCalendar newGregorianCalendar() {
        return new GregorianCalendar(getTz(), getLocale());
    }

    /**
     * This method returns gregorian calendar for given location
     */
    public GregorianCalendar newGregorianCalendar(Locale theLocale) {
        return new GregorianCalendar(getTz(), theLocale);
    }

    /**
     * This method returns hebrew calendar for given location
     */
    public HebrewCalendar newHebrewCalendar() {
        return new HebrewCalendar(getTz(), getLocale());
    }

    /**
     * This method returns buddist calendar for given location
     */
    public BuddhistCalendar newBuddhistCalendar() {
        return new BuddhistCalendar(getTz(), getLocale());
    }

    /**
     * This method returns japanese calendar for given location
     */
    public JapaneseCalendar newJapaneseCalendar() {
        return new JapaneseCalendar(getTz(), getLocale());
    }

    /**
     * This method returns chinese calendar for given location
     */
    public ChineseCalendar newChineseCalendar() {
        return new ChineseCalendar(getTz(), getLocale());
    }

    /**
     * This method returns islamic calendar for given location
     */
    public IslamicCalendar newIslamicCalendar() {
        IslamicCalendar c = new IslamicCalendar(getTz(), getLocale());
        // setCivil(false) selects the religious Islamic calendar rather than the arithmetic civil
        // one.
        c.setCivil(false);
        return c;
    }

    public int getRawOffset() {
        return getTz().getRawOffset();
    }

    /**
     * Both the era and the fields come from the calendar's current time, so the result follows
     * whatever date the calendar holds, DST included.
     */
    public static int getOffset(TimeZone timeZone, Calendar calendar) {
        // offset of the zone for the date currently held by the calendar
        return timeZone.getOffset(calendar.get(Calendar.ERA), calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
                calendar.get(Calendar.MILLISECONDS_IN_DAY));
    }

    public int getOffset() {
        return getOffset(getTz(), getCalendar());
    }

    /**
     * This method returns the offset for this location using its time zone
     */
    public int _getOffset() {
        Location.this.getCalendar().setTimeZone(getTz());
        System.out.println("Location: tz " + Location.this.getTz().getID()
                + ", gmt offset " + getCalendar().get(Calendar.ZONE_OFFSET)
                + ", dst offset " + getCalendar().get(Calendar.DST_OFFSET)
                + " " + getCalendar().getClass().getName() + " "
                + getTz().getClass().getName() + ", time "
                + getCalendar().getTime());
 
        // Reads tz and calendar fields directly; the getter calls above have already initialized
        // both.
        if (tz.useDaylightTime()) {
            return calendar.get(Calendar.ZONE_OFFSET)
                    + calendar.get(Calendar.DST_OFFSET);
                                                  
        } 
        return calendar.get(Calendar.ZONE_OFFSET);
    }

    /**
     * This method returns calendar for given location
     */
    public synchronized Calendar getCalendar() {
        // The calendar is created once and then shared, so setTime and setTimeZone calls from
        // other methods change the state that every caller sees.
        if (calendar == null) {
            TimeZone theTz = getTz();
            Locale theLocale = getLocale();
            try {
                calendar = Calendar.getInstance(theTz, theLocale);
            } catch (java.lang.RuntimeException e) {
                GlopexMain
                        .getInstance()
                        .log(
                                "Failed to create calendar for time zone "
                                        + theTz + ", locale " + theLocale);
            }
            // If Calendar.getInstance threw, calendar is still null here and this line throws
            // NullPointerException after the log entry.
            calendar.setTimeZone(getTz());
            // Overwrites the stored gmtOffset and dstAdjustment with the calendar's values, in
            // hours as the constructor received them.
            gmtOffset = calendar.get(Calendar.ZONE_OFFSET) / 3600000f;
            dstAdjustment = calendar.get(Calendar.DST_OFFSET) / 3600000f;
        }
        return calendar;
    }

    /**
     * This method returns time zone for given location
     */
    public synchronized TimeZone getTz() {
        // The zone is resolved lazily and cached in the transient tz field, so after
        // deserialization it is rebuilt from the timeZone string on first use.
        if (tz == null) {
            // Without a zone id, the country code must map to exactly one zone name longer than
            // three characters; zero or several matches throw IllegalArgumentException.
            if (timeZone == null || timeZone.length() <= 0) {
                if (!hasCountryCode()) {
                    throw new IllegalArgumentException(
                            "No country-code and time-zone " + this);
                }
                // just look up country code
                String zones[] = TimeZone
                        .getAvailableIDs(countryCode);
                if (zones == null || zones.length == 0) {
                    throw new IllegalArgumentException(
                            "Unable to find time-zone for country "
                                    + countryCode + ":" + country);
                }
                ArrayList<String> valid = new ArrayList<String>();
                for (int i = 0; i < zones.length; i++) {
                    // Three-letter ids such as EST are dropped before counting, so a country is
                    // not treated as having several zones only because of those aliases.
                    if (zones[i].length() == 3) { // skip for 3 letter timezone
                        // names
                        continue;
                    }
                    valid.add(zones[i]);
                }
                zones = new String[valid.size()];
                for (int i = 0; i < valid.size(); i++) {
                    zones[i] = valid.get(i);
                }
                if (zones.length > 1) {
                    throw new IllegalArgumentException(
                            "Multiple time-zone " + StringHelper.join(zones, ";") +
                            " for country " + countryCode + ":" + country + " ==> " + this);                    
                } 
                // Writing timeZone here caches the derived id, so later getTimeZone and
                // hasTimeZone calls see it.
                timeZone = zones[0];
                tz = ZoneInfo.forId(timeZone);
            } else {
                tz = ZoneInfo.forId(timeZone);
            }

            // the id was not resolved as given, so load it as ZoneInfo
            if (!tz.getID().equalsIgnoreCase(timeZone)) {
                try {
                    tz = new ZoneInfo(timeZone);
                } catch (Exception e) {
                    GlopexMain.getInstance().log(
                            "Location.getTz() failed to load time zone "
                                    + timeZone, e);
                }
            }
        }
        // Falls back to the JVM default zone if loading left tz null.
        return (tz == null ? TimeZone.getDefault() : tz);
    }

    public long currentTimeMillis() {
        // Shifts the current instant by the difference between this location's offset and the
        // local zone offset. For example, local at UTC-5 and this location at UTC+1 gives now + 1h
        // + 5h, a value 6 hours ahead.
        return System.currentTimeMillis() - LOCAL_LOCATION.getOffset()
                + this.getOffset();
    }

    /**
     * This method returns time in this location
     */
    public Date _getTime() {
        return getCalendar().getTime();
    }

    /**
     * This method returns GMT time in this location
     */
    public static Date getGmtTime() {
        return GMT_LOCATION.getTime();
    }

    /**
     * This method returns local time in this location
     */
    public Date getLocalTime() {
        return new Date();
    }

    /**
     * This method sets time in this location
     */
    public void setTime(Date pDate) {
        getCalendar().setTime(pDate);
    }

    /**
     * This method updates time in this location to now
     */
    public void updateTime() {
        getCalendar().setTime( new Date());
    }

    /**
     * This method returns the current time
     */
    public Date getTime() {
        return new Date();
    }

    /**
     * This method formats time for this location using its time zone
     */
    public String formatDate() {
        return formatDate(getCalendar(), getTz(), getTime());
    }

    /**
     * This method formats time for this location using its time zone
     */
    public String formatDate(long pTime) {
        return formatDate(getCalendar(), getTz(), new Date(pTime));
    }

    /**
     * This method formats time for this location using its time zone
     */
    public String formatDate(Date pDate) {
        return formatDate(getCalendar(), getTz(), pDate);
    }

    /**
     * This method returns date format object
     */
    public static DateFormat getDateFormat(Calendar c) {
        // With no calendar this returns a format built from ConfigManager's locale and pattern.
        // The ChineseCalendar test is always false on this branch, because c is null.
        if (c == null) {
            DateFormat df = DateFormat
                    .getDateTimeInstance(DateFormat.SHORT,
                            DateFormat.SHORT, ConfigManager.getInstance()
                                    .getLocale());
            String format = ((c instanceof ChineseCalendar) ? "E, MMMMMl dd, yyyy G hh:mm:ssa z"
                    : ConfigManager.getInstance().getDateFormat());
            ((SimpleDateFormat) df).applyPattern(format);
            return df;
        }

        DateFormat df = DateFormat.getDateTimeInstance(c, DateFormat.SHORT,
                DateFormat.SHORT, ConfigManager.getInstance().getLocale());
        // Chinese calendars get a fixed pattern because of their lunar month and cycle-year
        // fields; every other calendar uses the configured pattern.
        String format = ((c instanceof ChineseCalendar) ? "E, MMMMMl dd, yyyy G hh:mm:ssa z"
                : ConfigManager.getInstance().getDateFormat());
        ((SimpleDateFormat) df).applyPattern(format);
        df.setCalendar(c);
        return df;
    }

    public static boolean isLocalTimeZone(TimeZone timeZone) {
        if (timeZone == null) {
            return false;
        }
        return TimeZone.getDefault().hasSameRules(timeZone);
    }

    /**
     * This method formats date string for given calendar, time zone, date
     * object
     */
    public static String formatDate(Calendar c, TimeZone timeZone,
            Date pDate) {
        // Dates in the JVM's own zone use a calendar-less format; other dates first move the
        // shared calendar to the target zone.
        if (isLocalTimeZone(timeZone)) {
            return getDateFormat(null).format(pDate);
        }
        // This mutates the caller's calendar, which for instance methods is this location's cached
        // calendar.
        c.setTimeZone(timeZone);
        return getDateFormat(c).format(pDate);
    }

    /**
     * @returns the time zone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * @returns the time zone
     */
    public String getTimeZoneString() {
        return timeZone == null ? "" : timeZone;
    }

    /**
     * @returns if time zone is available
     */
    public boolean hasTimeZone() {
        return timeZone != null && timeZone.length() > 0;
    }

    /**
     * This sets locations time zone
     */
    public void setTimeZone(String pTimeZone) {
        // derive a time zone from the GMT offset
        if (pTimeZone == null && gmtOffset != 0.0f) {
            if (dst && dstStart != 0 && dstEnd != 0) {
            }
            pTimeZone = toTimeZone( gmtOffset);
        }

        // As a last resort the first ZONES_INFO row for the country is used, and this sets tz and
        // dst too. For example, "US" gives America/Detroit, the first US row.
        if ((pTimeZone == null || pTimeZone.length() == 0) && countryCode != null) {
            // use the default zone listed for the country
            for (int i = 0; i < ZONES_INFO.length; i++) {
                if (countryCode.equalsIgnoreCase(ZONES_INFO[i][0])) {
                    pTimeZone = ZONES_INFO[i][2];
                    tz = ZoneInfo.forId(pTimeZone);
                    dst = tz.useDaylightTime();
                    break;
                }
            }
        }
        timeZone = pTimeZone;
    }

    /**
     * @returns latitude
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * @returns latitude str
     */
    public String getLatitudeString() {
        String d = getLatitudeDirection();
        int ll[] = toDegMinutes(latitude);
        // The sign comes from any negative part, so a value between -1 and 0, with degrees 0,
        // still shows " - ".
        String sign = (ll[0] < 0 || ll[1] < 0 || ll[2] < 0) ? " - " : "";
        return d + sign + Math.abs(ll[0]) + "\u00B0 " + Math.abs(ll[1])
                + "' " + Math.abs(ll[2]) + "\"";
    }

    public boolean hasLatitude() {
        return latitude != 0;
    }

    public boolean hasLongitude() {
        return longitude != 0;
    }

    /**
     * This sets latitude
     */
    public void setLatitude(float pLat) {
        latitude = pLat;
    }

    /**
     * @returns latitude direction
     */
    public String getLatitudeDirection() {
        return latitude < 0 ? "S" : "N";
    }

    /**
     * @returns longitude
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * This sets longitude
     */
    public void setLongitude(float pLng) {
        longitude = pLng;
    }

    public String getLongitudeDirection() {
        return longitude < 0 ? "W" : "E";
    }

    public String getLongitudeString() {
        String d = getLongitudeDirection();
        int ll[] = toDegMinutes(longitude);
        String sign = (ll[0] < 0 || ll[1] < 0 || ll[2] < 0) ? " - " : "";

        return d + sign + Math.abs(ll[0]) + "\u00B0 " + Math.abs(ll[1])
                + "' " + Math.abs(ll[2]) + "\"";
    }

    public boolean hasGeo() {
        return latitude != 0 && longitude != 0;
    }

    /**
     * @returns code of state
     */
    public String getStateCode() {
        return stateCode;
    }

    /**
     * setState clears and recomputes both state fields, so the stored stateCode is replaced by the
     * derived one.
     */
    public void setStateCode(String pStateCode) {
        stateCode = pStateCode;
        setState(stateCode);
    }

    /**
     * @returns whether this location has state code
     */
    public boolean hasStateCode() {
        return stateCode != null && stateCode.length() > 0;
    }

    /**
     * @returns name of state
     */
    public String getStateName() {
        return stateName;
    }

    public void setStateName(String pStateName) {
        stateName = pStateName;
        setState(stateName);
    }

    /**
     * @returns whether this location has state name
     */
    public boolean hasStateName() {
        return stateName != null && stateName.length() > 0;
    }

    /**
     * This sets state name
     */
    public void setState(String pStateName) {
        // A two-letter value is treated as a code and the full name is looked up. Anything longer
        // is a name, and its code is looked up. The lookup is for US, or when no country is set,
        // and for CA; other countries keep only what was given.
        stateCode = null;
        stateName = pStateName;
        if (pStateName == null) {
            return;
        }
        if (pStateName.length() == 2) {
            stateCode = pStateName.toUpperCase();
            if (countryCode == null || countryCode.equalsIgnoreCase("US")) {
                stateName = LocUtil.getUSStateName(pStateName);
            } else if (countryCode.equalsIgnoreCase("CA")) {
                stateName = LocUtil.getCAStateName(pStateName);
            }
        } else {
            stateName = pStateName;
            if (countryCode == null || countryCode.equalsIgnoreCase("US")) {
                stateCode = LocUtil.getUSStateCode(pStateName);
            } else if (countryCode.equalsIgnoreCase("CA")) {
                stateCode = LocUtil.getCAStateCode(pStateName);
            }
        }
    }

    /**
     * @returns true if daylight saving
     */
    public boolean isDst() {
        return dst;
    }

    /**
     * This sets whether daylight saving
     */
    public void setDst(boolean pDst) {
        dst = pDst;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public boolean hasAreaCode() {
        return areaCode != null && areaCode.length() > 0;
    }

    /**
     * This sets area-code
     */
    public void setAreaCode(String pAreaCode) {
        areaCode = pAreaCode;
    }

    /**
     * @returns whether this location is capital
     */
    public boolean isCapital() {
        return capital;
    }

    /**
     * This method sets capital
     */
    public void setCapital(boolean pCapital) {
        capital = pCapital;
    }

    /**
     * @returns gmt offset
     */
    public float getGmtOffset() {
        return gmtOffset;
    }

    public boolean hasGmtOffset() {
        return gmtOffset != 0;
    }

    /**
     * This method sets gmt offset
     */
    public void setGmtOffset(float pGmtOffset) {
        // A zero offset is treated as unknown and is looked up by zone id in Zones.ZONES_GMT,
        // which also overwrites dst. If no row matches, zero is stored.
        if (pGmtOffset != 0.0f) {
            gmtOffset = pGmtOffset;
            return;
        }
        if (timeZone != null && timeZone.length() > 0) {
            for (int i = 0; i < Zones.ZONES_GMT.length; i++) {
                if (Zones.ZONES_GMT[i][1].equalsIgnoreCase(timeZone)) {
                    pGmtOffset = new Float(Zones.ZONES_GMT[i][0])
                            .floatValue();
                    dst = new Boolean(Zones.ZONES_GMT[i][2]).booleanValue();
                    break;
                }
            }
        }
        gmtOffset = pGmtOffset;
    }

    /**
     * @returns daylight savings offset
     */
    public float getDstAdjustment() {
        return dstAdjustment;
    }

    /**
     * This method sets daylight savings offset
     */
    public void setDstAdjustment(float pDstAdjustment) {
        dstAdjustment = pDstAdjustment;
    }

    /**
     * @returns time when daylight savings begins
     */
    public long getDstStart() {
        return dstStart;
    }

    /**
     * This method sets time when daylight savings begins
     */
    public void setDstStart(long pDstStart) {
        dstStart = pDstStart;
    }

    /**
     * @returns time when daylight savings ends
     */
    public long getDstEnd() {
        return dstEnd;
    }

    public boolean isTimeZoneMatched(String tz) {
        if (timeZone == null || tz == null) {
            return false;
        }
        return timeZone.equalsIgnoreCase(tz);
    }

    /**
     * This method sets time when daylight savings ends
     */
    public void setDstEnd(long pDstEnd) {
        dstEnd = pDstEnd;
    }

    /**
     * This method copies from given location to this location
     */
    public void copy(Location l) {
        // Fills only fields that are empty or zero from the other location; fields already set are
        // never overwritten.
        if (city == null || city.length() == 0) {
            city = l.city;
        }
        if (countryCode == null || countryCode.length() == 0) {
            countryCode = l.countryCode;
        }
        if (country == null || country.length() == 0) {
            country = l.country;
        }
        if (airportCode == null || airportCode.length() == 0) {
            airportCode = l.airportCode;
        }
        if (timeZone == null || timeZone.length() == 0) {
            timeZone = l.timeZone;
        }
        if (latitude == 0) {
            latitude = l.latitude;
        }
        if (longitude == 0) {
            longitude = l.longitude;
        }
        if (stateCode == null || stateCode.length() == 0) {
            stateCode = l.stateCode;
        }
        if (stateName == null || stateName.length() == 0) {
            stateName = l.stateName;
        }
        // A false flag counts as unset, so true from the other location always wins.
        if (!dst) {
            dst = l.dst;
        }
        if (areaCode == null || areaCode.length() == 0) {
            areaCode = l.areaCode;
        }
        if (!capital) {
            capital = l.capital;
        }
        if (gmtOffset == 0) {
            gmtOffset = l.gmtOffset;
        }
        if (dstAdjustment == 0) {
            dstAdjustment = l.dstAdjustment;
        }
        if (dstStart == 0) {
            dstStart = l.dstStart;
        }
        if (dstEnd == 0) {
            dstEnd = l.dstEnd;
        }
    }

    /**
     * @returns dial code for this country
     */
    public String getDialCode() {
        return Countries.getDialCode(countryCode);
    }

    /**
     * @returns continent for this country
     */
    public String getContinent() {
        return Countries.getContinent(countryCode);
    }

    /**
     * @returns a string representation of this location
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        if (city != null) {
            b.append(city);
        }
        b.append(";");
        if (stateCode != null) {
            b.append(stateCode);
        }
        b.append(";");

        if (stateName != null) {
            b.append(stateName);
        }
        b.append(";");
        if (countryCode != null) {
            b.append(countryCode);
        }
        b.append(";");
        if (country != null) {
            b.append(country);
        }
        b.append(";");
        if (areaCode != null) {
            b.append(areaCode);
        }
        b.append(";");
        if (airportCode != null) {
            b.append(airportCode);
        }
        b.append(";");
        if (timeZone != null) {
            b.append(timeZone);
        }
        b.append(";");
        b.append(latitude + ";" + longitude);
        b.append(";" + altitude);
        b.append(";" + dst + ";" + capital + ";" + gmtOffset + ";"
                + dstAdjustment + ";" + dstStart + ";" + dstEnd);
        return b.toString();
    }

    /**
     * Etc/GMT ids carry the opposite sign (Etc/GMT-5 is five hours ahead of UTC). Casts to int,
     * which truncates fractional offsets. For example, 5.5 gives "Etc/GMT-5".
     */
    public static String toTimeZone( float theGmt) {
        StringBuffer b = new StringBuffer("Etc/GMT");
        if (theGmt < 0) {
            b.append('+');
        }
        b.append(-(int) theGmt);
        return b.toString();
    }

    /**
     * The encoder and decoder are shared static instances used by every call.
     */
    private static java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();

    private static java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();

    public String mimeSerialize() throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        final java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
                new java.io.BufferedOutputStream(bytes));
        // The stream is flushed before the bytes are read, because the buffered wrapper would
        // otherwise hold back part of the object data.
        out.writeObject(this);
        out.flush();
        byte[] objData = bytes.toByteArray();
        bytes.close();
        out.close();
        return encoder.encodeToString(objData);
    }

    public static Location mimeDeserialize(String mimeEncodedStr)
            throws java.io.IOException, java.lang.ClassNotFoundException {
        // A null or empty string yields null rather than an exception, so callers must check the
        // result.
        if (mimeEncodedStr == null || mimeEncodedStr.length() == 0) {
            return null;
        }
        byte encodedObjData[] = decoder.decode(mimeEncodedStr);
        final java.io.ByteArrayInputStream bytes = new java.io.ByteArrayInputStream(
                encodedObjData);
        final java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.BufferedInputStream(bytes)) {
            // Only String and Location (or its subclasses) may be resolved while reading; any
            // other class name in the stream raises InvalidClassException before it is loaded, so
            // the decoded object graph can hold nothing else.
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc)
                    throws java.io.IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!String.class.getName().equals(name)) {
                    // Loading with initialize=false means a rejected class never runs its static
                    // initializer.
                    Class<?> c = Class.forName(name, false, Location.class
                            .getClassLoader());
                    if (!Location.class.isAssignableFrom(c)) {
                        throw new java.io.InvalidClassException(name,
                                "Unexpected class in serialized location");
                    }
                }
                return super.resolveClass(desc);
            }
        };
        Object o = in.readObject();
        in.close();
        bytes.close();
        return (Location) o;
    }

    /**
     * Only the sign of d decides the hemisphere; the signs of minutes and seconds are ignored. For
     * example, (-33, 30, 0) gives -33.5.
     */
    public static float getLatitude(float d, float m, float s) {
        boolean neg = false;
        if (d < 0) {
            neg = true;
        }
        if (neg) {
            return -(Math.abs(d) + Math.abs(m) / 60f + Math.abs(s) / 3600f);
        } else {
            return Math.abs(d) + Math.abs(m) / 60f + Math.abs(s) / 3600f;
        }
    }

    public static float getLongitude(float d, float m, float s) {
        boolean neg = false;
        if (d < 0) {
            neg = true;
        }
        if (neg) {
            return -(Math.abs(d) + Math.abs(m) / 60f + Math.abs(s) / 3600f);
        } else {
            return Math.abs(d) + Math.abs(m) / 60f + Math.abs(s) / 3600f;
        }
    }

    /**
     * Each part truncates toward zero and keeps the sign. For example, -33.5 gives {-33, -30, 0}.
     */
    public static int[] toDegMinutes(double dd) {
        int deg = (int) dd;
        double frac = dd - deg; // get fractional part
        int min = (int) (frac * 60.0); // multiply fraction by 60
        frac = (frac * 60.0) - min; // get fractional part
        return new int[] { deg, min, (int) (frac * 60.0) };
    }

    /**
     * Degrees, minutes and seconds are totalled into seconds and split back into normalized parts,
     * with seconds rounded. For example, (10, 75, 0) gives {11, 15, 0}. A total beyond ±90° throws
     * RuntimeException.
     */
    public static float[] validateLatitude(float d, float m, float s) {
        boolean neg = false;
        if (d < 0) {
            neg = true;
        }
        float result = 0;
        float nd;
        float nm;
        float ns;
        if (!neg) {
            result = d * 3600 + m * 60 + s * 1.0f;
            nd = (float) Math.floor(result / 3600);
            nm = (float) Math.floor((result - nd * 3600) / 60);
            ns = (float) (Math.floor(result - nd * 3600 - nm * 60 + .5));
        } else if (d > -1) {
            result = d * 3600 - m * 60 - s * 1.0f;
            nd = -0.0f;
            nm = (float) Math.floor(-(result) / 60.0f);
            ns = (float) (Math.floor(-(result) - nm * 60 + .5));

        } else {
            result = d * 3600 - m * 60 - s * 1.0f;
            nd = (float) Math.ceil(result / 3600);
            nm = (float) Math.floor((-result + nd * 3600) / 60);
            ns = (float) (Math.floor(-(result) + nd * 3600 - nm * 60
                    + .5f));

        }
        if (result > 90 * 3600) {
            throw new RuntimeException("Illegal latitude " + nd + "." + nm + "."
                    + ns + " -- " + result);
        } else if (result < -90 * 3600) {
            throw new RuntimeException("Illegal latitude " + nd + "." + nm + "."
                    + ns + " -- " + result);
        }
        return new float[] { nd, nm, ns };

    }

    /**
     * Works like validateLatitude, but limited to ±180°.
     */
    public static float[] validateLongitude(float d, float m, float s) {
        boolean neg = false;
        if (d < 0) {
            neg = true;
        }
        float result = 0;
        float nd;
        float nm;
        float ns;
        if (!neg) {
            result = (float) (d * 3600.0 + m * 60.0 + s * 1.0f);
            nd = (float) Math.floor(result / 3600.0);
            nm = (float) Math.floor((result - nd * 3600.0) / 60.0);
            ns = (float) (Math.floor(result - nd * 3600.0 - nm * 60.0 + .5));
        } else if (d > -1) {
            result = (float) (d * 3600.0 - m * 60.0 - s * 1.0f);
            nd = -0.0f;
            nm = (float) Math.floor(-(result) / 60.0f);
            ns = (float) (Math.floor(-(result) - nm * 60.0 + .5));

        } else {
            result = (float) (d * 3600.0 - m * 60.0 - s * 1.0f);
            nd = (float) Math.ceil(result / 3600.0f);
            nm = (float) Math.floor((-result + nd * 3600.0f) / 60.0f);
            ns = (float) (Math.floor(-(result) + nd * 3600.0f - nm * 60.0f
                    + .5));
        }
        if (result > 180 * 3600) {
            throw new RuntimeException("Illegal longitude " + nd + "." + nm + "."
                    + ns + " -- " + result);
        } else if (result < -180 * 3600) {
            throw new RuntimeException("Illegal longitude " + nd + "." + nm + "."
                    + ns + " -- " + result);
        }
        return new float[] { nd, nm, ns };
    }

    /**
     * This method returns altitude
     */
    public float getAltitude() {
        return altitude;
    }

    /**
     * This method sets altitude
     */
    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int compareTo(Object o) {
        if (o == null) {
            return 1;
        }
        Location l = (Location) o;
        // Orders by city only and throws NullPointerException when this city is null.
        return city.compareTo(l.city);
    }

    /**
     * Zero latitude or longitude counts as missing, so places on the equator or the prime meridian
     * report isNull.
     */
    public boolean isNull() {
        return !hasCity() || !hasCountry() || !hasCountryCode()
                || !hasTimeZone() || !hasLatitude() || !hasLongitude();
    }
    
    public boolean isLocalTimeZone() {
    	return isLocalTimeZone(getTz());
    }

    /**
     * Prints a Java array literal that maps each country code to its zone ids.
     */
    public static void main(String args[]) throws Exception {

        System.out.println("  public static String[][] COUNTRY_TIMEZONES = new String[][] {");

        for (int i = 0; i < Countries.COUNTRY_CODES.length; i++) {
            System.out.print("    new String[] {\""
                    + Countries.COUNTRY_CODES[i][0] + "\", ");
            String ids[] = TimeZone
                    .getAvailableIDs(Countries.COUNTRY_CODES[i][0]);
            for (int j = 0; j < ids.length; j++) {
                System.out.print("\"" + ids[j] + "\"");
                if (j < ids.length - 1) {
                    System.out.print(",\n      ");
                }
            }
            System.out.println("    },");
        }
        System.out.println("\n  };");
    }
    static public final SimpleTimeZone UTC = new SimpleTimeZone(0, "GMT");
    static public final DateFormat MILLI_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * Static fields initialize in textual order, so this constant and LOCAL_LOCATION are built
     * before ZONES_INFO is assigned. Their constructors pass a time zone id, and with a null
     * country code the ZONES_INFO loop in setTimeZone is never entered.
     */
    static public final Location GMT_LOCATION = new Location(null, null, null,
            null, null, "GMT", 0f, 0f, 0f, false, null, false, 0f, 0f, 0, 0);

    /**
     * Captures the JVM default zone id once, at class load; later changes to the default zone are
     * not seen here.
     */
    static public final Location LOCAL_LOCATION = new Location(null, null,
            null, null, null, TimeZone.getDefault().getID(), 0f, 0f, 0f,
            false, null, false, 0f, 0f, 0, 0);

        /**
     * This field represents timezones information, [countryCode, coordinates,
     * timezone]
     */
    public static final String ZONES_INFO[][] =
        {
          { "AQ", "-6448-06406", "Antarctica/Palmer" },
          { "AR", "-3436-05827", "America/Buenos_Aires" },
          { "AU", "-3133+15905", "Australia/Lord_Howe" },
          { "BR", "-0351-03225", "America/Noronha" },
          { "CA", "+4734-05243", "America/St_Johns" },
          { "CC", "-1210+09655", "Indian/Cocos" },
          { "CD", "-0418+01518", "Africa/Kinshasa" },
          { "CN", "+3114+12128", "Asia/Shanghai" },
          { "EC", "-0210-07950", "America/Guayaquil" },
          { "ES", "+4024-00341", "Europe/Madrid" },
          { "FM", "+0931+13808", "Pacific/Yap" },
          { "GI", "+3608-00521", "Europe/Gibraltar" },
          { "GL", "+6411-05144", "America/Godthab" },
          { "ID", "-0610+10648", "Asia/Jakarta" },
          { "KI", "+0125+17300", "Pacific/Tarawa" },
          { "KZ", "+4448+06528", "Asia/Qyzylorda" },
          { "MX", "+2313-10625", "America/Mazatlan" },
          { "NZ", "-3652+17446", "Pacific/Auckland" },
          { "PF", "-0900-13930", "Pacific/Marquesas" },
          { "PT", "+3843-00908", "Europe/Lisbon" },
          { "PW", "+0720+13429", "Pacific/Palau" },
          { "RU", "+5545+03735", "Europe/Moscow" },
          { "SJ", "+7800+01600", "Arctic/Longyearbyen" },
          { "UA", "+5026+03031", "Europe/Kiev" },
          { "UM", "+2813-17722", "Pacific/Midway" },
          { "US", "+421953-0830245", "America/Detroit" },
          { "US", "+211825-1575130", "Pacific/Honolulu" },
          { "UZ", "+4120+06918", "Asia/Tashkent" },
          { "ZW", "-1750+03103", "Africa/Harare" }
        };
   
    
 
}
