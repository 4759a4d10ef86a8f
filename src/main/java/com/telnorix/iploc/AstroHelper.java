package com.telnorix.iploc;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

import java.util.Date;

/**
 * Sun position, rise, set and solar noon after NOAA's solar calculator (Meeus' low-precision
 * formulas): latitude north-positive, longitude east-positive, times as absolute dates.
 */
public class AstroHelper {

    /**
     * Sunrise, sunset and solar noon of one local day, and the sun's elevation at the moment asked.
     */
    public static class SunTime {
        protected Date sunrise;
        protected Date sunset;
        protected Date solnoon;
        protected double elevation;
        protected boolean darkElevation;

        public SunTime(Date sunrise, Date sunset, Date solnoon, double elevation, boolean dark) {
            this.sunrise = sunrise;
            this.sunset = sunset;
            this.solnoon = solnoon;
            this.elevation = elevation;
            this.darkElevation = dark;
        }

        /**
         * @returns sunrise, or null when the sun does not rise or set that day
         */
        public Date getSunrise() {
            return sunrise;
        }

        /**
         * @returns sunset, or null when the sun does not rise or set that day
         */
        public Date getSunset() {
            return sunset;
        }

        public Date getSolnoon() {
            return solnoon;
        }

        /**
         * @returns elevation of the sun in degrees, corrected for refraction
         */
        public double getElevation() {
            return elevation;
        }

        /**
         * @returns true when the sun is more than 18 degrees below the horizon (night)
         */
        public boolean isDarkElevation() {
            return darkElevation;
        }

        public String toString() {
            return super.toString() + ",sunrise=" + sunrise + ",sunset=" + sunset + ",solnoon="
                    + solnoon + ",elevation=" + elevation + ",dark=" + darkElevation;
        }
    }

    /**
     * Milliseconds per day, used to convert between Java time and Julian days.
     */
    private static final double DAY = 86400000.0;

    /**
     * @param month 1-based; the six fields are the location's local wall time. All zero means the
     *            time now held by loc.getCalendar().
     */
    public static SunTime calcSun(Location loc, int year, int month, int day, int hour,
            int minute, int second) {
        // The calendar is in the location's zone, so its fields and calendar day are local wall
        // time.
        Calendar c = new GregorianCalendar(loc.getTz());
        // No valid date has all six fields zero, so this test cannot clash with a real request.
        if (year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0 && second == 0) {
            c.setTime(loc.getCalendar().getTime());
        } else {
            // Clearing drops the milliseconds left over from construction, which set() would
            // otherwise keep.
            c.clear();
            c.set(year, month - 1, day, hour, minute, second);
        }
        long when = c.getTime().getTime();
        // Julian day at 0h UTC of the local calendar day
        double midnightJd = julianDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DATE));
        double lat = loc.getLatitude();
        double lng = loc.getLongitude();

        // Solar noon is in minutes after 0h UTC: 4 minutes per degree east, less the equation of
        // time. Example: longitude 0 with an equation of time of about -3 gives about 723, i.e.
        // 12:03 UTC.
        double noon = 720 - 4 * lng - equationOfTime(century(midnightJd - lng / 360));
        // The second pass re-evaluates the equation of time at the first estimate.
        noon = 720 - 4 * lng - equationOfTime(century(midnightJd + noon / 1440));
        double rise = riseSetUTC(true, midnightJd, lat, lng);
        double set = riseSetUTC(false, midnightJd, lat, lng);
        // Rise and set are refined the same way, at the first estimate. A NaN first pass stays NaN
        // here.
        rise = riseSetUTC(true, midnightJd + rise / 1440, lat, lng);
        set = riseSetUTC(false, midnightJd + set / 1440, lat, lng);

        // elevation at the given moment
        double jd = when / DAY + 2440587.5;
        double t = century(jd);
        double decl = Math.toRadians(declination(t));
        // This value may be negative or beyond 1440 when the zone shifts the local day off the UTC
        // day. Since cos is periodic, the hour angle is still right.
        double utcMin = (jd - midnightJd) * 1440;
        double trueSolarTime = utcMin + equationOfTime(t) + 4 * lng;
        double hourAngle = Math.toRadians(trueSolarTime / 4 - 180);
        double phi = Math.toRadians(lat);
        double cosZenith = Math.sin(phi) * Math.sin(decl)
                + Math.cos(phi) * Math.cos(decl) * Math.cos(hourAngle);
        // The clamp stops rounding from pushing acos out of range and returning NaN.
        double zenith = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosZenith))));
        double elevation = 90 - zenith + refraction(90 - zenith);

        // Dark means a zenith over 108 degrees, i.e. the sun is more than 18 degrees below the
        // horizon.
        return new SunTime(toDate(midnightJd, rise), toDate(midnightJd, set),
                toDate(midnightJd, noon), elevation, 90 - elevation > 108);
    }

    /**
     * @returns the length of the shadow of an object of the given height
     */
    public static double calculateShadowLength(double elevation, double objectHeight) {
        // Example: an elevation of 45 gives a length equal to the height. At 0 the result is
        // infinite, and below 0 it is negative.
        return objectHeight / Math.tan(Math.toRadians(elevation));
    }

    private static Date toDate(double midnightJd, double minutes) {
        // NaN means no rise or set that day, which is reported as null.
        if (Double.isNaN(minutes)) {
            return null;
        }
        // Minutes outside 0 to 1440 put the Date in the previous or next UTC day.
        return new Date(Math.round((midnightJd - 2440587.5) * DAY + minutes * 60000));
    }

    private static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the previous year. Example: 2000-01-01
        // gives 2451544.5.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        // This is the Gregorian calendar correction; for years 1900 to 1999, b is 2 - 19 + 4 =
        // -13.
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b
                - 1524.5;
    }

    private static double century(double jd) {
        // Julian centuries since JD 2451545.0, which is noon UTC on 2000-01-01.
        return (jd - 2451545.0) / 36525.0;
    }

    private static double meanLongitude(double t) {
        // Java's % keeps the sign, so a negative result for dates before 2000 is raised by 360.
        double longitude = (280.46646 + t * (36000.76983 + t * 0.0003032)) % 360;
        return longitude < 0 ? longitude + 360 : longitude;
    }

    private static double meanAnomaly(double t) {
        // This value is left unreduced; only sin and cos are taken of it.
        return 357.52911 + t * (35999.05029 - 0.0001537 * t);
    }

    private static double eccentricity(double t) {
        return 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
    }

    private static double obliquity(double t) {
        // The mean obliquity is 23°26'21.448" less secular terms in arcseconds.
        double meanObliquity =
                23 + (26 + (21.448 - t * (46.8150 + t * (0.00059 - t * 0.001813))) / 60) / 60;
        // Nutation correction.
        return meanObliquity + 0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * t));
    }

    /**
     * @returns the sun's declination in degrees
     */
    private static double declination(double t) {
        double m = Math.toRadians(meanAnomaly(t));
        double center = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
                + Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
        // Corrections for aberration and nutation give the apparent longitude.
        double lambda = meanLongitude(t) + center - 0.00569
                - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * t));
        return Math.toDegrees(Math.asin(Math.sin(Math.toRadians(obliquity(t)))
                * Math.sin(Math.toRadians(lambda))));
    }

    /**
     * @returns the equation of time in minutes
     */
    private static double equationOfTime(double t) {
        // y is tan² of half the obliquity.
        double y = Math.tan(Math.toRadians(obliquity(t)) / 2);
        y *= y;
        double meanLong = Math.toRadians(meanLongitude(t));
        double e = eccentricity(t);
        double m = Math.toRadians(meanAnomaly(t));
        double eq = y * Math.sin(2 * meanLong) - 2 * e * Math.sin(m)
                + 4 * e * y * Math.sin(m) * Math.cos(2 * meanLong)
                - 0.5 * y * y * Math.sin(4 * meanLong)
                - 1.25 * e * e * Math.sin(2 * m);
        // Radians become degrees, then 4 minutes of time per degree.
        return Math.toDegrees(eq) * 4;
    }

    /**
     * @returns sunrise or sunset in minutes after 0h UTC of the day jd falls on (NaN if none)
     */
    private static double riseSetUTC(boolean rise, double jd, double lat, double lng) {
        double t = century(jd);
        double phi = Math.toRadians(lat);
        double decl = Math.toRadians(declination(t));
        // 90.833 degrees allows for refraction and the sun's radius at the horizon. During polar
        // day or night the acos argument leaves [-1, 1] and the result is NaN.
        double ha = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833))
                / (Math.cos(phi) * Math.cos(decl)) - Math.tan(phi) * Math.tan(decl)));
        // Sunrise takes +ha, so it falls 4·ha minutes before noon, and sunset as much after.
        return 720 - 4 * (lng + (rise ? ha : -ha)) - equationOfTime(t);
    }

    /**
     * @returns the atmospheric refraction in degrees for a true elevation
     */
    private static double refraction(double elevation) {
        // Above 85 degrees refraction is taken as zero.
        if (elevation > 85) {
            return 0;
        }
        double tanElevation = Math.tan(Math.toRadians(elevation));
        double seconds;
        // Each range has its own formula. All give arcseconds, which the end divides by 3600.
        if (elevation > 5) {
            seconds = 58.1 / tanElevation - 0.07 / Math.pow(tanElevation, 3)
                    + 0.000086 / Math.pow(tanElevation, 5);
        } else if (elevation > -0.575) {
            seconds = 1735 + elevation * (-518.2 + elevation * (103.4 + elevation
                    * (-12.79 + elevation * 0.711)));
        } else {
            seconds = -20.774 / tanElevation;
        }
        return seconds / 3600;
    }
}
