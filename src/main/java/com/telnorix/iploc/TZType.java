package com.telnorix.iploc;

/**
 * This class captures TimeZone info
 * 
 */
class TZType {
    /**
     * Offset from GMT as given by the caller; this class sets no unit.
     */
    public final int offset; // time zone offset from GMT
    public final String name; // time zone name
    public final boolean isdst; // Daylight Saving Time observed?
    
    /**
     * The name comes first in the arguments, unlike the field order.
     */
    TZType(String name, int offset, boolean isdst) {
        	this.name = name;
        	this.offset = offset;
    		this.isdst = isdst;
    }
}
