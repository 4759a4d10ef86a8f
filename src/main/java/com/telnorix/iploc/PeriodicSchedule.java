/*
 * Holds a recurring time slot as day of week, day of month, month, hour and minute, and turns it
 * into a concrete timestamp through DateUtil.getScheduled. That result is kept in the schedule
 * field, where 0 stands for not yet computed. Both constructors go through the setters, so their
 * range checks and cache reset apply.
 */
package com.telnorix.iploc;

import com.telnorix.util.DateUtil;
import com.telnorix.util.StringHelper;

import java.io.Serializable;
import java.util.Date;

public class PeriodicSchedule implements Serializable {
	protected int dow;
	protected int day;
	protected int month;
	protected int hour;
	protected int minute;
	protected long schedule;

	public PeriodicSchedule() {
	}
	/**
	 * The delimiter string lists space, carriage return, line feed, tab, comma, semicolon and
	 * colon. "1 15 6 8 30" sets dow 1, day 15, month 6, hour 8 and minute 30. A non-numeric token
	 * throws NumberFormatException from Integer.parseInt.
	 */
	public PeriodicSchedule(String str) {
		String[] strs = StringHelper.split(str, " \r\n\t,;:");
		if (strs.length != 5) {
			throw new IllegalArgumentException("Not enough tokens("
					+ strs.length + ") in " + str);
		}
		setDayOfWeeks(Integer.parseInt(strs[0]));
		setDay(Integer.parseInt(strs[1]));
		setMonth(Integer.parseInt(strs[2]));
		setHour(Integer.parseInt(strs[3]));
		setMinute(Integer.parseInt(strs[4]));
	}

	public PeriodicSchedule(int dow, int day, int month, int hour,
			int minute) {
		setDayOfWeeks(dow);
		setDay(day);
		setMonth(month);
		setHour(hour);
		setMinute(minute);
	}

	public int getDayOfWeeks() {
		return dow;
	}

	/**
	 * Only values above 6 are rejected. The other setters check their own upper bounds in the same
	 * way: 31, 12, 23 and 59.
	 */
	public void setDayOfWeeks(int dayOfWeeks) {
		if (dayOfWeeks > 6) {
			throw new IllegalArgumentException("Illegal dow " + dayOfWeeks);
		}
		this.dow = dayOfWeeks;
		this.schedule = 0;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		if (day > 31) {
			throw new IllegalArgumentException("Illegal day " + day);
		}
		this.day = day;
		this.schedule = 0;
	}

	public int getMonth() {
		return this.month;
	}


	public void setMonth(int month) {
		if (month > 12) {
			throw new IllegalArgumentException("Illegal month " + month);
		}
		this.month = month;
		this.schedule = 0;
	}
	
	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		if (hour > 23) {
			throw new IllegalArgumentException("Illegal hour " + hour);
		}
		this.hour = hour;
		this.schedule = 0;
	}
	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		if (minute > 59) {
			throw new IllegalArgumentException("Illegal minute " + minute);
		}
		this.minute = minute;
		this.schedule = 0;
	}
	
	/**
	 * Fields are comma-joined in the same order the string constructor reads them; for example,
	 * 1,15,6,8,30.
	 */
	public String toString() {
		return new StringBuffer().append(dow).append(",").append(day)
				   				.append(",").append(month)
		                        .append(",").append(hour)
		                        .append(",").append(minute).toString();
	}
	
	// Computed once and cached; every setter resets the cache
	public synchronized long getSchedule(long time) {
		// The time argument only matters on a call that finds the cache empty. Synchronization
		// keeps two threads from computing and writing the value at the same time.
		if (this.schedule == 0) {
			this.schedule = DateUtil.getScheduled(hour, minute, day, month,  dow, new Date(time));
		}
		return schedule;
	}
}
