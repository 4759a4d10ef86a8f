package com.telnorix.iploc;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.telnorix.iploc.util.ConfigManager;

import java.io.Serializable;
import java.util.Date;

/**
 * Calculates the daily prayer times for a location.
 * 
 * Fajr - the first minute before sunrise (searching back from 30 minutes
 * before sunrise, up to 3 hours before it) at which the sun is at or below the
 * fajr twilight angle of the jurisdiction.
 * 
 * Sunrise - sunrise plus one minute.
 * 
 * Zuhr - solar noon plus the configured increment and one minute.
 * 
 * Asr - the first minute after solar noon at which the shadow of an object has
 * grown by its own length (Shafi) or by twice its length (Hanafi) compared to
 * its shadow at solar noon.
 * 
 * Maghrib - sunset plus the configured increment and one minute.
 * 
 * Isha - the first minute after sunset (searching forward from 30 minutes
 * after sunset, up to 3 hours after it) at which the sun is at or below the
 * isha twilight angle of the jurisdiction.
 */
public class PrayerTiming {

    /**
     * Milliseconds in one minute. Every offset in this class, including the configured increments,
     * is added straight onto Date.getTime() values.
     */
    public static final int MINUTE = 60000;

    /**
     * One day's prayer times, filled in by calculate. A field stays null until its setter is
     * called.
     */
    public static class Times implements Serializable {
        protected Date fajr;
        protected Date sunrise;
        protected Date zuhr;
        protected Date asrShafi;
        protected Date asrHanafi;
        protected Date maghrib;
        protected Date isha;

        public Times() {
        }

        public Times(final Date fajr, final Date sunrise,
                final Date zuhr, final Date asrShafi, final Date asrHanafi, final Date maghrib,
                final Date isha) {
            this.setFajr(fajr);
            this.setSunrise(sunrise);
            this.setZuhr(zuhr);
            this.setAsrShafi(asrShafi);
            this.setAsrHanafi(asrHanafi);
            this.setMaghrib(maghrib);
            this.setIsha(isha);
        }

        public Date getFajr() {
            return fajr;
        }

        public void setFajr(final Date fajr) {
            this.fajr = fajr;
        }

        public Date getSunrise() {
            return sunrise;
        }

        public void setSunrise(final Date sunrise) {
            this.sunrise = sunrise;
        }

        public Date getZuhr() {
            return zuhr;
        }

        public void setZuhr(final Date zuhr) {
            this.zuhr = zuhr;
        }

        public Date getAsrShafi() {
            return asrShafi;
        }

        public void setAsrShafi(final Date asrShafi) {
            this.asrShafi = asrShafi;
        }

        public Date getAsrHanafi() {
            return asrHanafi;
        }

        public void setAsrHanafi(final Date asrHanafi) {
            this.asrHanafi = asrHanafi;
        }

        public Date getMaghrib() {
            return maghrib;
        }

        public void setMaghrib(final Date maghrib) {
            this.maghrib = maghrib;
        }

        public Date getIsha() {
            return isha;
        }

        public void setIsha(final Date isha) {
            this.isha = isha;
        }

        public String toString() {
            return super.toString() + ",fajr=" + fajr + ",sunrise="
                    + sunrise + ",zuhr=" + zuhr + ",asrShafi=" + asrShafi + ",asrHanafi="
                    + asrHanafi + ",maghrib=" + maghrib + ",isha=" + isha;
        }
    }

    /**
     * Isha here is not taken from a twilight angle. It is derived from maghrib, so the isha field
     * set by calculate is never returned by getIsha.
     */
    public static class MeccaTimes extends Times {
        boolean ramadan;
        Date meccaIsha;

        public MeccaTimes() {
        }

        public MeccaTimes(final Date fajr, final Date sunrise,
                final Date zuhr, final Date asrShafi, final Date asrHanafi, final Date maghrib,
                final Date isha, final boolean ramadan) {
            super(fajr, sunrise, zuhr, asrShafi, asrHanafi, maghrib, isha);
            this.ramadan = ramadan;
        }

        /**
         * Computed once and cached, so maghrib must already be set on the first call, and later
         * setMaghrib calls do not change the result. The method is synchronized so that concurrent
         * first calls share one cached value. Example: maghrib 19:00 gives isha 20:30, or 21:00
         * when ramadan is set.
         */
        public synchronized Date getIsha() {
            if (meccaIsha == null) {
                final Calendar c = Calendar.getInstance();
                c.setTime(getMaghrib());
                if (ramadan) {
                    c.add(Calendar.MINUTE, 60 * 2); // 2 hours after Maghrib
                } else {
                    // 60 * 1.5 is 90.0, which the cast turns into 90 minutes.
                    c.add(Calendar.MINUTE, (int) (60 * 1.5)); // 1.5 hours
                }
                meccaIsha = c.getTime();
            }
            return meccaIsha;
        }
    }

    /**
     * Twilight angles are degrees below the horizon, given as positive numbers. calculate negates
     * them before comparing them with the sun's elevation.
     */
    public static class Jurisdiction implements Serializable {
        protected String organization;
        protected double fajrTwilightAngle;
        protected double ishaTwilightAngle;
        protected String region;

        public Jurisdiction() {
        }

        public Jurisdiction(final String organization, final double fajrTwilightAngle, final double ishaTwilightAngle,
                final String region) {
            this.setOrganization(organization);
            this.setFajrTwilightAngle(fajrTwilightAngle);
            this.setIshaTwilightAngle(ishaTwilightAngle);
            this.setRegion(region);
        }

        public String getOrganization() {
            return organization;
        }

        public void setOrganization(final String organization) {
            this.organization = organization;
        }

        public double getFajrTwilightAngle() {
            return fajrTwilightAngle;
        }

        public void setFajrTwilightAngle(final double fajrTwilightAngle) {
            this.fajrTwilightAngle = fajrTwilightAngle;
        }

        public double getIshaTwilightAngle() {
            return ishaTwilightAngle;
        }

        public void setIshaTwilightAngle(final double ishaTwilightAngle) {
            this.ishaTwilightAngle = ishaTwilightAngle;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(final String region) {
            this.region = region;
        }

        public String toString() {
            return super.toString() + ",organization=" + organization
                    + ",fajrTwilightAngle=" + fajrTwilightAngle + ",ishaTwilightAngle="
                    + ishaTwilightAngle + ",region=" + region;
        }
    }

    /**
     * Isha for this convention comes from MeccaTimes, relative to maghrib, so the isha angle
     * passed here is not what getIsha reports.
     */
    public static class MeccaJurisdiction extends Jurisdiction {
        public MeccaJurisdiction() {
            super("Um Ul-Qura, Makkah", 19, -1, "Arabian Peninsula");
        }
    }

    /**
     * The order matters to callers that index into the array. main uses index 0 (ISNA).
     */
    public static final Jurisdiction[] CONVENTIONS = new Jurisdiction[] {
        new Jurisdiction("Islamic Society of North America (ISNA)",
                15, 15, "Parts of USA & Canada, parts of UK"),
        new Jurisdiction("University of Islamic Sciences, Karachi",
                18, 18, "Pakistan, Bangladesh, India, Afganistan, parts of Europe"),
        new Jurisdiction("World Islamic League",
                18, 17, "Europe, Far East, parts of USA"),
        new Jurisdiction("Egyptian General Organisation of Surveying",
                19.5, 17.5, "Africa, Syria, Iraq, Lebanon, Malaysia, parts of USA"),
        new MeccaJurisdiction(),
    };

    /**
     * This table is fixed markup, not built from CONVENTIONS. Editing a convention there does not
     * change this table.
     */
    public static final String getJurisdictionHtml() {
        return "<TABLE COLSPEC=\"L20 L20 L20 L20 L20\" BORDER=1>"
                + "<TR><TH>Organisation</TH>"
                + "<TH>Fajr - twilight angle</TH>"
                + "<TH>Isha - twilight angle</TH>"
                + "<TH>Region</TH><TH></TH></TR>"
                + "<TR><TD>University of Islamic Sciences, Karachi</TD><TD>18</TD><TD>18</TD>"
                + "<TD>Pakistan, Bangladesh, India, Afganistan, parts of Europe</TD><TD></TD></TR>"
                + "<TR><TD>Islamic Society of North America (ISNA)</TD><TD>15</TD><TD>15</TD>"
                + "<TD>Parts of USA  & Canada, parts of UK</TD><TD></TD></TR>"
                + "<TR><TD>World Islamic League</TD><TD>18</TD><TD>17</TD>"
                + "<TD>Europe, Far East, parts of USA</TD><TD></TD></TR>"
                + "<TR><TD>Um  Ul-Qura, Makkah</TD><TD>19</TD>"
                + "<TD>90 mins after Maghrib, 120 mins during Ramadhan</TD>"
                + "<TD>Arabian Peninsula</TD><TD></TD></TR>"
                + "<TR><TD>Egyptian General Organisation of Surveying</TD><TD>19.5</TD><TD>17.5</TD>"
                + "<TD>Africa, Syria, Iraq, Lebanon, Malaysia, parts of USA</TD><TD></TD></TR>"
                + "</TABLE>";
    }

    /**
     * These helpers take their argument in degrees.
     */
    protected static double sin(final double value) {
        return Math.sin(Math.toRadians(value));
    }

    protected static double cot(final double value) {
        return 1 / Math.tan(Math.toRadians(value));
    }

    protected static double acot(final double value) {
        return Math.atan(Math.toRadians(1 / value));
    }

    protected static double cos(final double value) {
        return Math.cos(Math.toRadians(value));
    }

    protected static double tan(final double value) {
        return Math.tan(Math.toRadians(value));
    }

    protected static double atan(final double value) {
        return Math.atan(Math.toRadians(value));
    }

    protected static double acos(final double value) {
        return Math.acos(Math.toRadians(value));
    }

    /**
     * Calculate prayer timings
     * 
     * @param location
     * @param convention, if null uses the configured jurisdiction
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return Times
     */
    public static Times calculate(final Location location,
            final Jurisdiction convention, final int year, final int month, final int day,
            final int hour, final int minute, final int second) {
        // A null convention falls back to the configured jurisdiction.
        final Jurisdiction twilight = convention != null ? convention
                : ConfigManager.getInstance().getPrayerJurisdiction();
        //Set the location's calendar when a date/time is given
        if (year != 0 || month != 0 || day != 0 ||
                hour != 0 || minute != 0 || second != 0) {
            // When all six date fields are 0, the location's calendar is left as it was. calcSun
            // still receives the zeros. month is 1-based here, as calcSun takes it.
            location.getCalendar().set(year, month - 1, day, hour, minute, second);
        }

        AstroHelper.SunTime sunTime =
                AstroHelper.calcSun(location, year, month, day, hour, minute, second);
        Times times = null;
        if (twilight instanceof MeccaJurisdiction) {
            times = new MeccaTimes();
        } else {
            times = new Times();
        }

        // Sunrise is reported one minute after the computed sunrise.
        times.setSunrise(new Date((sunTime.getSunrise().getTime() + MINUTE)));

        //Add the config increment and a minute to the sunset
        times.setMaghrib(new Date(sunTime.getSunset().getTime()
                + ConfigManager.getInstance().getMaghribIncrement() + MINUTE));

        //Add the config increment and a minute to the solar noon
        times.setZuhr(new Date(sunTime.getSolnoon().getTime()
                + ConfigManager.getInstance().getZuhrIncrement() + MINUTE));

        /*
         * Fajr: going back a minute at a time from 30 minutes before sunrise,
         * find the first time the elevation of the sun is at or below the fajr
         * twilight angle.
         */
        // In the location's zone: calcSun reads the fields below as the location's wall time.
        final Calendar searchCalendar = Calendar.getInstance(location.getTz());

        searchCalendar.setTime(sunTime.getSunrise());
        // The search starts 30 minutes before sunrise. Moving back, the first minute that
        // qualifies is the latest one at or below the dip.
        searchCalendar.add(Calendar.MINUTE, -30);
        // Search no further than 3 hours before sunrise.
        final long fajrBorder = sunTime.getSunrise().getTime() - 180 * MINUTE;
        // Example: a fajr angle of 15 gives a dip of -15 degrees elevation.
        final double fajrDip = (0 - twilight.getFajrTwilightAngle());
        boolean found = false;
        // Steps back one minute at a time from -30 to -180 minutes, so there are at most 151
        // calcSun calls. MONTH is zero-based in Calendar, hence the +1.
        while (searchCalendar.getTime().getTime() >= fajrBorder) {
            sunTime = AstroHelper.calcSun(location,
                    searchCalendar.get(Calendar.YEAR),
                    (searchCalendar.get(Calendar.MONTH) + 1),
                    searchCalendar.get(Calendar.DATE),
                    searchCalendar.get(Calendar.HOUR_OF_DAY),
                    searchCalendar.get(Calendar.MINUTE),
                    searchCalendar.get(Calendar.SECOND));
            if (sunTime.getElevation() <= fajrDip) {
                times.setFajr(new Date(searchCalendar.getTime().getTime()
                        + ConfigManager.getInstance().getFajrIncrement() + MINUTE));
                found = true;
                break;
            } else if (sunTime.isDarkElevation()) {
                // Dark already: fajr is 15 minutes after this point
                searchCalendar.add(Calendar.MINUTE, 15);
                // In this branch the time is moved 15 minutes later before the fajr increment and
                // one minute are added.
                times.setFajr(new Date(searchCalendar.getTime().getTime()
                        + ConfigManager.getInstance().getFajrIncrement() + MINUTE));
                found = true;
                break;
            }
            searchCalendar.add(Calendar.MINUTE, -1); /* We are going BACK in time */
        }
        // Reached when no minute in the window meets either condition.
        if (!found) {
            throw new RuntimeException("Unable to calculate fajr timing for "
                    + "sunrise-30 minutes " + searchCalendar.getTime()
                    + ", sunrise-3hours " + new Date(fajrBorder)
                    + ", sunrise " + sunTime.getSunrise());
        }
        /*
         * Isha: going forward a minute at a time from 30 minutes after sunset,
         * find the first time the elevation of the sun is at or below the isha
         * twilight angle.
         */
        found = false;
        // sunTime was reassigned inside the fajr loop, so this sunset comes from the calcSun call
        // for the last fajr minute tried.
        searchCalendar.setTime(sunTime.getSunset());
        searchCalendar.add(Calendar.MINUTE, 30);
        // Search no further than 3 hours after sunset.
        final long ishaBorder = sunTime.getSunset().getTime() + 180 * MINUTE;
        final double ishaDip = (0 - twilight.getIshaTwilightAngle());
        // Steps forward one minute at a time from +30 to +180 minutes after sunset, so there are
        // at most 151 calls.
        while (searchCalendar.getTime().getTime() <= ishaBorder) {
            sunTime = AstroHelper.calcSun(location,
                    searchCalendar.get(Calendar.YEAR),
                    (searchCalendar.get(Calendar.MONTH) + 1),
                    searchCalendar.get(Calendar.DATE),
                    searchCalendar.get(Calendar.HOUR_OF_DAY),
                    searchCalendar.get(Calendar.MINUTE),
                    searchCalendar.get(Calendar.SECOND));
            if (sunTime.getElevation() <= ishaDip) {
                times.setIsha(new Date(searchCalendar.getTime().getTime()
                        + ConfigManager.getInstance().getIshaIncrement() + MINUTE));
                found = true;
                break;
            } else if (sunTime.isDarkElevation()) {
                // Dark already: isha is 15 minutes after this point
                times.setIsha(new Date(searchCalendar.getTime().getTime() + 15 * MINUTE + MINUTE));
                found = true;
                break;
            }
            searchCalendar.add(Calendar.MINUTE, 1);
        }
        if (!found) {
            throw new RuntimeException("Unable to calculate isha timing");
        }

        /*
         * Asr: going forward a minute at a time from 30 minutes after solar
         * noon until sunset, compare the shadow length with the shadow length
         * at solar noon. Asr Shafi starts when it has grown by the height of
         * the object, Asr Hanafi when it has grown by twice that height.
         */
        searchCalendar.setTime(sunTime.getSolnoon());
        // Solar noon is split into fields for calcSun, again with a one-based month.
        int yr = searchCalendar.get(Calendar.YEAR);
        int mth = (searchCalendar.get(Calendar.MONTH) + 1);
        int dy = searchCalendar.get(Calendar.DATE);
        int hr = searchCalendar.get(Calendar.HOUR_OF_DAY);
        int mins = searchCalendar.get(Calendar.MINUTE);
        int sec = searchCalendar.get(Calendar.SECOND);

        AstroHelper.SunTime asrSunTime =
                AstroHelper.calcSun(location, yr, mth, dy, hr, mins, sec);
        // Height of the object whose shadow is measured
        double objectHeight = 10;
        // Shadows are measured for an object of height 10, so the thresholds are 10 and 20.
        // Example: a noon shadow of 4 gives Shafi once the shadow exceeds 14 and Hanafi once it
        // reaches 24.
        double minShadowLength = AstroHelper.calculateShadowLength(asrSunTime.getElevation(),
                objectHeight); // Shadow length at solar noon, the reference for the comparison
        searchCalendar.setTime(asrSunTime.getSolnoon());
        searchCalendar.add(Calendar.MINUTE, 30);
        long sunsetTime = asrSunTime.getSunset().getTime();
        boolean asrHanafi = false;
        boolean asrShafie = false;
        // The scan runs only until sunset, starting 30 minutes after solar noon.
        while (searchCalendar.getTime().getTime() < sunsetTime) {
            yr = searchCalendar.get(Calendar.YEAR);
            mth = (searchCalendar.get(Calendar.MONTH) + 1);
            dy = searchCalendar.get(Calendar.DATE);
            hr = searchCalendar.get(Calendar.HOUR_OF_DAY);
            mins = searchCalendar.get(Calendar.MINUTE);
            sec = searchCalendar.get(Calendar.SECOND);
            asrSunTime = AstroHelper.calcSun(location, yr, mth, dy, hr, mins, sec);
            double newShadowLength = AstroHelper.calculateShadowLength(asrSunTime.getElevation(),
                    objectHeight);
            double currentShadow = newShadowLength - minShadowLength;
            // Shafi needs strictly more than one height of growth, Hanafi at least two. Because of
            // the else-if, the minute that sets Shafi cannot also set Hanafi.
            if (currentShadow > 1 * objectHeight && asrShafie == false) {
                asrShafie = true;
                times.setAsrShafi(new Date(searchCalendar.getTime().getTime()
                        + ConfigManager.getInstance().getAsrIncrement() + MINUTE));
            } else if (currentShadow >= 2 * objectHeight) {
                asrHanafi = true;
                times.setAsrHanafi(new Date(searchCalendar.getTime().getTime()
                        + ConfigManager.getInstance().getAsrIncrement() + MINUTE));
                // The loop stops early only on Hanafi. Hanafi needs the larger growth, so Shafi
                // has normally been set on an earlier minute.
                break; /* both are found */
            }
            searchCalendar.add(Calendar.MINUTE, 1);
        }

        // Both asr times must be found, otherwise calculate throws instead of returning partial
        // times.
        if (!asrHanafi) {
            throw new RuntimeException("Unable to calculate asr timing calcSun("
                    + yr + "/" + mth + "/" + dy + " " + hr
                    + ":" + mins + ":" + sec + "), current time "
                    + searchCalendar.getTime() + " < sunset " + asrSunTime.getSunset()
                    + "==>" + asrSunTime);
        } else if (!asrShafie) {
            throw new RuntimeException("Unable to calculate asr timing calcSun("
                    + yr + "/" + mth + "/" + dy + " " + hr
                    + ":" + mins + ":" + sec + "), current time "
                    + searchCalendar.getTime() + " < sunset " + asrSunTime.getSunset()
                    + "==>" + asrSunTime);
        }
        return times;
    }

    /**
     * Set to the first day of the calendar's month
     */
    protected static void startOfMonth(final Calendar c) {
        // Locks on the calendar so other code synchronizing on it sees no intermediate state.
        // clear() drops the time fields, so the result is midnight of day 1.
        synchronized (c) {
            int era = c.get(Calendar.ERA);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            c.clear();
            c.set(Calendar.ERA, era);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, 1);
            // setTime(getTime()) forces the fields to be recomputed after the set calls.
            c.setTime(c.getTime());
        }
    }

    public static void main(final String[] args) throws Exception {
        // 41°52'58" north. The longitude is also converted with getLatitude and then negated,
        // because it lies west.
        final float latitude = Location.getLatitude(41, 52, 58);
        final float longitude = -Math.abs(Location.getLatitude(87, 37, 30));
        final Location loc =
                new Location("CHICAGO", "", "US", "United States", null, "America/Chicago",
                        latitude, longitude, 0.0F, false, null, false, 0.0F, 0.0F, 0L, 0L);
        final PrayerTiming.Times times = PrayerTiming.calculate(loc, CONVENTIONS[0],
                2002, 9, 30, 0, 0, 0);

        DateFormat fmt = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT);
        ((SimpleDateFormat) fmt).applyPattern(ConfigManager.getInstance().getDateFormat());
        System.out.println("\tLOC " + loc.getOffset() + ": " + loc + "==>" + times
                + "\tFajr " + fmt.format(times.getFajr())
                + "\n\tSunrise " + fmt.format(times.getSunrise())
                + "\n\tZuhr " + fmt.format(times.getZuhr())
                + "\n\tAsr Shafi " + fmt.format(times.getAsrShafi())
                + "\n\tAsr Hanafi " + fmt.format(times.getAsrHanafi())
                + "\n\tMaghrib " + fmt.format(times.getMaghrib())
                + "\n\tIsha " + fmt.format(times.getIsha()));
    }
}
