package com.telnorix.iploc;

import java.util.TreeSet;

/**
 * Time zone tables: the zone ids with their standard GMT offset and DST flag, and the zone
 * directories that group them in the zone tree. Built once from the ICU zone ids plus the JDK's
 * region/city ids that ICU lacks (e.g. Asia/Kolkata), with the JDK's current rules where it knows
 * the id; it touches no Location static, since Location itself reads it while it loads.
 */
public final class Zones {
    /**
     * Top-level zone directories in display order (also the node labels).
     */
    public static final String[] ZONE_DIRS = { "Africa", "America", "Antarctica",
            "Arctic", "Asia", "Atlantic", "Australia", "Etc", "Europe", "Indian",
            "Pacific" };

    /**
     * Rows of {gmtOffsetHours, zoneId, dstFlag}, e.g. {"5.5", "Asia/Kolkata", "false"}, sorted by id.
     */
    public static final String[][] ZONES_GMT = build();

    private Zones() {
    }

    private static String[][] build() {
        // The TreeSet keeps ids sorted and drops duplicates, so an id that both ICU and the JDK
        // list gets one row.
        TreeSet ids = new TreeSet();
        String[] icu = com.ibm.icu.util.TimeZone.getAvailableIDs();
        String[] jdk = java.util.TimeZone.getAvailableIDs();
        for (int i = 0; i < icu.length; i++) {
            ids.add(icu[i]);
        }
        for (int i = 0; i < jdk.length; i++) {
            for (int j = 0; j < ZONE_DIRS.length; j++) {
                // the JDK's own region/city ids only, not its legacy aliases
                if (jdk[i].startsWith(ZONE_DIRS[j] + "/")) {
                    ids.add(jdk[i]);
                }
            }
        }
        // The row index advances with the iterator, so the rows come out in id order.
        String[][] rows = new String[ids.size()][];
        int i = 0;
        for (java.util.Iterator it = ids.iterator(); it.hasNext(); i++) {
            String id = (String) it.next();
            com.ibm.icu.util.TimeZone tz = ZoneInfo.forId(id);
            int raw = tz.getRawOffset();
            boolean dst = tz.useDaylightTime();
            // The raw offset is the standard offset in milliseconds without DST, shown in hours:
            // 19800000 gives "5.5" and -18000000 gives "-5.0".
            rows[i] = new String[] { String.valueOf(raw / 3600000f), id, String.valueOf(dst) };
        }
        return rows;
    }
}
