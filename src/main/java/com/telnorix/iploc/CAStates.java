/*
 * Static lookup tables for Canadian province and territory codes, with case-insensitive conversion
 * between codes and names and a coarse mapping from a code to time zone IDs.
 */
package com.telnorix.iploc;

public class CAStates {
	/**
	 * STATE_CODES and STATE_NAMES are parallel: index i of one matches index i of the other, so
	 * both must be edited together in the same order.
	 */
	public static final String[] STATE_CODES = {
		"AB",
		"BC",
		"MB",
		"NB",
		"NF",
		"NT",
		"NS",
		"NU",
 		"ON",
		"PE",
		"QC",
		"SK",
		"YK"
	};

	public static final String[] STATE_NAMES = {
		"Alberta",
		"British Columbia",
		"Manitoba",
		"New Brunswick",
		"Newfoundland",
		"Northwest Territories",
		"Nova Scotia",
		"Nunavut",
		"Ontario",
		"Prince Edward Island",
		"Quebec",
		"Saskatchewan",
		"Yukon"
	};

	/**
	 * equalsIgnoreCase returns false for null, so a null code gives false here and null from
	 * getStateName.
	 */
	public static boolean isValidState(String code)
	{
		for (int i = 0; i < STATE_CODES.length; ++i)
		{
			if (STATE_CODES[i].equalsIgnoreCase(code)) return true; 
		}
		return false;
	}

	public static String getStateName(String code)
	{
		for (int i = 0; i < STATE_CODES.length; ++i)
		{
			if (STATE_CODES[i].equalsIgnoreCase(code)) return STATE_NAMES[i];
		}
		return null;
	}

	public static String getStateCode(String name)
	{
		for (int i = 0; i < STATE_NAMES.length; ++i)
		{
			if (STATE_NAMES[i].equalsIgnoreCase(name)) return STATE_CODES[i];
		}
		return null;
	}

	/**
	 * indexOf is case-sensitive, so "on" returns null while "ON" returns Canada/Eastern; each hit
	 * is a one-element array, e.g. "NT" falls through to the Mountain branch.
	 */
	public static String[] getTimeZone(String state)
	{
		if (state == null || state.length() == 0) return null;

		// Substring test on a list, so partial input such as "N" or ", " matches too. The first
		// matching branch wins: SK gets East-Saskatchewan and MB gets Central, so the later
		// branches for those codes are never reached.
		if ("NB, NS, PE".indexOf(state) != -1) {
			return new String[] { "Canada/Atlantic" };
		}

		if ("MB".indexOf(state) != -1) {
			return new String[] { "Canada/Central" };
		}

		if ("SK".indexOf(state) != -1) {
			return new String[] { "Canada/East-Saskatchewan" };
		}

		if ("MB, NU, ON, QC".indexOf(state) != -1) {
			return new String[] { "Canada/Eastern" };
		}

		if ("AB, NT, SK".indexOf(state) != -1) {
			return new String[] { "Canada/Mountain" };
		}

		if ("NF".indexOf(state) != -1) {
			return new String[] { "Canada/Newfoundland" };
		}

		if ("BC, YK".indexOf(state) != -1) {
			return new String[] { "Canada/Pacific" };
		}

		if ("SK".indexOf(state) != -1) {
			return new String[] { "Canada/Saskatchewan" };
		}

		if ("YK".indexOf(state) != -1) {
			return new String[] { "Canada/Yukon" };
		}

		return null;
	}
}
