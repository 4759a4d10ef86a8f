package com.telnorix.iploc;

/**
 * Bearings clockwise from north between two points, and to the Kaaba in Mecca. Each result is
 * {trueNorth, magneticNorth}, each as {degrees, minutes, seconds} in [0, 360).
 */
public class KaabaDirection {
    /**
     * Degrees, north and east positive.
     */
    public static final float KAABA_LAT = 21.4225f;

    public static final float KAABA_LNG = 39.8262f;

    /**
     * Main-field Gauss coefficients {g, h} in nT of IGRF-13 (epoch 2020), degrees 1 to 6, in the
     * order (1,0) (1,1) (2,0) (2,1) (2,2) ...; enough for the declination to a degree or two.
     */
    private static final double[][] IGRF = { { -29404.8, 0 }, { -1450.9, 4652.5 },
            { -2499.6, 0 }, { 2982.0, -2991.6 }, { 1677.0, -734.6 },
            { 1363.2, 0 }, { -2381.2, -82.1 }, { 1236.2, 241.9 }, { 525.7, -543.4 },
            { 903.0, 0 }, { 809.5, 281.9 }, { 86.3, -158.4 }, { -309.4, 199.7 }, { 48.0, -349.7 },
            { -234.3, 0 }, { 363.2, 47.7 }, { 187.8, 208.3 }, { -140.7, -121.2 }, { -151.2, 32.3 },
            { 13.5, 98.9 },
            { 66.0, 0 }, { 65.5, -19.1 }, { 72.9, 25.1 }, { -121.5, 52.8 }, { -36.2, -64.5 },
            { 13.5, 8.9 }, { -64.7, 68.1 } };

    /**
     * @returns the direction from the given point to the Kaaba
     */
    public static int[][] calculate(float lat, float lng) {
        return calculate(lat, lng, KAABA_LAT, KAABA_LNG);
    }

    /**
     * @returns the initial great-circle direction from point 1 to point 2
     */
    public static int[][] calculate(float lat1, float lng1, float lat2, float lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        // atan2 gives (-180, 180]; the next line maps this to [0, 360). Example: due west, -90,
        // becomes 270.
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        bearing = (bearing + 360) % 360;
        // East declination is subtracted; adding 720 keeps the dividend positive. Example: true 10
        // with 15 east gives 355.
        double magnetic = (bearing - declination(lat1, lng1) + 720) % 360;
        return new int[][] { Location.toDegMinutes(bearing), Location.toDegMinutes(magnetic) };
    }

    /**
     * @returns {true, magnetic} as text, e.g. "58° 29' 10\""
     */
    public static String[] toString(int[][] dirs) {
        String[] s = new String[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            // Each entry is {degrees, minutes, seconds}.
            s[i] = dirs[i][0] + "\u00B0 " + dirs[i][1] + "' " + dirs[i][2] + "\"";
        }
        return s;
    }

    /**
     * @returns the distance to the Kaaba as {miles, nautical miles, km}
     */
    public static double[] distance(float lat, float lng) {
        return AirportDistance.calcDistAll(lat, lng, KAABA_LAT, KAABA_LNG);
    }

    /**
     * @returns the magnetic declination in degrees (east positive) at a point on the ground
     */
    private static double declination(double lat, double lng) {
        // Colatitude, as the field expansion uses it.
        double theta = Math.toRadians(90 - lat);
        double phi = Math.toRadians(lng);
        // Step in radians for the central differences.
        double e = 1e-5;
        // north and east field components from the potential's derivatives
        double x = (potential(theta + e, phi) - potential(theta - e, phi)) / (2 * e);
        double y = -(potential(theta, phi + e) - potential(theta, phi - e)) / (2 * e)
                / Math.sin(theta);
        // atan2(east, north) gives the declination with east positive.
        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * The field's potential on the earth's surface, in units of the earth's radius, with Schmidt
     * semi-normalised Legendre functions.
     */
    private static double potential(double theta, double phi) {
        double x = Math.cos(theta);
        double s = Math.sin(theta);
        double v = 0;
        int k = 0;
        // k advances in the inner loop, so IGRF's length must end on a whole degree. Here 2 + 3 +
        // ... + 7 = 27.
        for (int n = 1; k < IGRF.length; n++) {
            for (int m = 0; m <= n; m++, k++) {
                double pmm = 1;
                // Gives P(m,m) = (2m-1)!! sin^m θ, without the Condon-Shortley sign.
                for (int i = 1; i <= m; i++) {
                    pmm *= (2 * i - 1) * s;
                }
                double a = pmm;
                double b = x * (2 * m + 1) * pmm;
                double p = (n == m) ? a : b;
                for (int j = m + 2; j <= n; j++) {
                    // Upward recurrence in degree, starting from P(m,m) and P(m+1,m).
                    p = ((2 * j - 1) * x * b - (j + m - 1) * a) / (j - m);
                    a = b;
                    b = p;
                }
                if (m > 0) {
                    // The Schmidt factor is sqrt(2 (n-m)! / (n+m)!) for m > 0. Example: n = 1, m =
                    // 1 gives 1.
                    double f = 2;
                    for (int i = n - m + 1; i <= n + m; i++) {
                        f /= i;
                    }
                    p *= Math.sqrt(f);
                }
                // On the surface the radial factor (a/r)^(n+1) is 1, so it is omitted.
                v += (IGRF[k][0] * Math.cos(m * phi) + IGRF[k][1] * Math.sin(m * phi)) * p;
            }
        }
        return v;
    }
}
