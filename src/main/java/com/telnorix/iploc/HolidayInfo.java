package com.telnorix.iploc;

import com.ibm.icu.util.Holiday;

import java.util.Date;

/**
 * One occurrence of a holiday: the ICU holiday, the date it falls on and its display name.
 */
public class HolidayInfo {
    protected final Holiday holiday;
    protected final Date date;
    protected final String name;

    /**
     * The Date is stored as passed, with no copy, so later changes to it show here.
     */
    public HolidayInfo(Holiday holiday, Date date, String name) {
        this.holiday = holiday;
        this.date = date;
        this.name = name;
    }

    public Holiday getHoliday() {
        return holiday;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }
}
