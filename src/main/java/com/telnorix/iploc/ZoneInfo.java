package com.telnorix.iploc;

import com.ibm.icu.util.TimeZone;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.zone.ZoneRules;
import java.util.Date;

/**
 * An ICU time zone with its rules taken from the JDK's current time zone data, so that zones
 * whose rules changed since ICU 2.6.1's data (e.g. America/Sao_Paulo, Europe/Istanbul) and ids
 * ICU does not know (e.g. Asia/Kolkata) show today's offsets.
 */
public class ZoneInfo extends TimeZone {
    static final long serialVersionUID = 4771306531420561385L;

    /**
     * The JDK rules of this zone; immutable, so clones may share them.
     */
    private final ZoneRules rules;

    /**
     * This is not final because setRawOffset may change it. It starts as the standard offset in
     * force now.
     */
    private int rawOffset;

    /**
     * @param id a zone id such as "Asia/Kolkata"; an unknown id throws
     */
    public ZoneInfo(String id) throws Exception {
        // SHORT_IDS lets short ids such as "EST" resolve. An unknown id throws, and forId falls
        // back on that.
        rules = ZoneId.of(id, ZoneId.SHORT_IDS).getRules();
        // Taken at the present instant, so zones whose standard offset changed use today's value.
        rawOffset = rules.getStandardOffset(Instant.now()).getTotalSeconds() * 1000;
        setID(id);
    }

    /**
     * The zone of id from the JDK's rules, or ICU's own zone for an id the JDK does not know.
     */
    public static TimeZone forId(String id) {
        try {
            return new ZoneInfo(id);
        } catch (Exception e) {
            return TimeZone.getTimeZone(id);
        }
    }

    /**
     * Total offset (DST included) in ms for a local standard date and time, as ICU calendars ask
     * for it: month is 0-based and millis is the local standard time of day.
     */
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int millis) {
        if (era == 0) {
            // ICU era 0 is BC, so 1 BC becomes proleptic year 0.
            year = 1 - year; // BC
        }
        // Local standard time minus the raw offset gives UTC. Example: Asia/Kolkata, 2020-01-01,
        // millis 0 gives 2019-12-31 18:30 UTC.
        long utc = LocalDate.of(year, month + 1, day).toEpochDay() * 86400000L + millis - rawOffset;
        return rules.getOffset(Instant.ofEpochMilli(utc)).getTotalSeconds() * 1000;
    }

    public void setRawOffset(int offsetMillis) {
        rawOffset = offsetMillis;
    }

    public int getRawOffset() {
        return rawOffset;
    }

    public boolean useDaylightTime() {
        // True when the zone still has recurring transitions, or when DST is in effect now.
        return !rules.getTransitionRules().isEmpty() || rules.isDaylightSavings(Instant.now());
    }

    public boolean inDaylightTime(Date date) {
        return rules.isDaylightSavings(date.toInstant());
    }
}
