/*
 * Models one calendar entry that either has fixed start and end times or, when recurrent with a
 * frequency, takes them from a PeriodicSchedule built from that frequency string. newAppointment
 * reads an entry from an XML Attribute tree and toXml writes one back, both keyed by the TAG_
 * names. Identity comes from getID, which equals, hashCode and IDComparator all use, while
 * StartDateComparator orders by start time. Many accessors branch on recurrent and frequency
 * together, so calling setRecurrent or setFrequency later does not recompute the stored start
 * until a date setter runs again.
 */
package com.telnorix.iploc;

import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.xml.XmlMetaData.Attribute;

import java.util.Comparator;
import java.util.Date;

public class Appointment implements Cloneable
{
	public static final String	TAG_APPOINTMENT			= "Appointment";
	public static final String	TAG_ID					= "ID";
	public static final String	TAG_LAST_OCCURRED		= "LastOccurred";
	public static final String	TAG_START_DUE_DATE		= "StartDueDate";
	public static final String	TAG_COMPLETED			= "Completed";
	public static final String	TAG_END_DUE_DATE		= "EndDueDate";
	public static final String	TAG_WHAT				= "What";
	public static final String	TAG_RECURRENT			= "Recurrent";
	public static final String	TAG_DURATION			= "Duration";
	public static final String	TAG_FREQUENCY			= "Frequency";
	public static final String	TAG_BEEP_REMINDER		= "BeepReminder";
	public static final String	TAG_MAIL_REMINDER		= "MailReminder";
	public static final String	TAG_POPUP_REMINDER		= "PopupReminder";
	public static final String	TAG_MAILTO				= "MailTo";
	public static final String	TAG_ALARM				= "Alarm";

	/**
	 * Orders by the getID string, so entries with equal IDs compare as 0 and a sorted set keeps
	 * only one of them; non-Appointment arguments throw ClassCastException.
	 */
	public static class IDComparator implements Comparator {
		public int compare(Object a, Object b) throws  ClassCastException
		{
			Appointment a1 = (Appointment) a;
			Appointment b1 = (Appointment) b;

			return a1.getID().compareTo(b1.getID()); 
		}
	}
	
	public static class StartDateComparator implements Comparator {
		public int compare(Object a, Object b) throws  ClassCastException
		{
			Appointment a1 = (Appointment) a;
			Appointment b1 = (Appointment) b;
	
			// Explicit comparisons, rather than subtracting the two longs, keep large differences
			// from overflowing the int result.
			if (a1.getStartDueDate() > b1.getStartDueDate()) return 1;
			if (a1.getStartDueDate() < b1.getStartDueDate()) return -1;
			return 0;
		}
	}			
	
	private String 		name;
	private long 		startDueDate, lastOccurred, endDueDate;
	private boolean	completed, recurrent, alarm;
	private String 		what, mailTo, frequency;
	private int			beepReminder, mailReminder, popupReminder, duration;
	
	public Appointment() 
	{
		this.what = "";
		this.startDueDate = this.endDueDate = this.lastOccurred = 0;
		this.completed = recurrent = false;
		try {
			// Defaults the recipient to the licensed user's email; any exception here leaves
			// mailTo null.
			this.mailTo = LicenseManager.getInstance().getUser().getEmail();
		} catch (Exception ex) {}
		this.frequency = null;
		this.beepReminder = this.mailReminder = this.popupReminder = -1;
		this.duration = 0;
		this.alarm = false;
	}

	public Appointment(String what,
									long startDueDate,
									long endDueDate,
									boolean recurrent,
									String frequency,
									boolean completed,
									String mailTo,
									int beepReminder,
									int mailReminder,
									int popupReminder,
									int duration,
									long lastOccurred,
									boolean alarm,
									Attribute[] attrsToRemove) 
	{
		this.what = what;
		this.lastOccurred = lastOccurred;
		this.completed = completed;
		this.recurrent = recurrent;
		this.mailTo = mailTo;
		this.alarm = alarm;
		this.beepReminder = beepReminder;
		this.duration = duration;
		this.frequency = frequency;
		this.mailReminder = mailReminder;
		this.popupReminder = popupReminder;
		// The setters read recurrent and frequency, so those fields must be assigned before these
		// calls; for a recurrent entry with a frequency both arguments are ignored and the dates
		// come from the schedule at the current time.
		setStartDueDate(startDueDate);
		setEndDueDate(endDueDate);
		// recurrent appointments take their dates from the periodic schedule
		if (recurrent)
		{
			setStartDueDate(0);
			setEndDueDate(0);
		}
		if (attrsToRemove == null) attrsToRemove = new Attribute[0];
	}

	/**
	 * Each child tag is read in its own try block, so a missing or unparsable tag keeps its
	 * default (-1 for numbers and dates, false for flags, null for strings) instead of aborting;
	 * runtime failures from the outer steps pass through and checked ones are rethrown as
	 * IllegalArgumentException.
	 */
	public static Appointment newAppointment(Attribute attr)
	{
		if (attr == null) throw new IllegalArgumentException("null attribute");
		
		try {
			String what = null;
			long lastOccurred = -1;
			long startDueDate = -1;
			long endDueDate = -1;
			boolean completed = false, recurrent = false;
			String mailTo = null;
			boolean alarm = false;
			int beepReminder = -1, duration=-1;
			String frequency = null;
			int mailReminder = -1, popupReminder = -1;
			Attribute[] attrsToRemove = attr.getAttributes(TAG_APPOINTMENT);
	
			try {
				what = attr.getString(TAG_WHAT);
			}catch (Throwable ex) {}
			try {
				lastOccurred = attr.getLong(TAG_LAST_OCCURRED);
			}catch (Throwable ex) {}
			try {
				startDueDate = attr.getLong(TAG_START_DUE_DATE);
			}catch (Throwable ex) {}
			try {
				endDueDate = attr.getLong(TAG_END_DUE_DATE);
			}catch (Throwable ex) {}
			try {
				completed = attr.getBoolean(TAG_COMPLETED);
			}catch (Throwable ex) {}
			try {
				recurrent = attr.getBoolean(TAG_RECURRENT);
			}catch (Throwable ex) {}
			try {
				mailTo = attr.getString(TAG_MAILTO);
			}catch (Throwable ex) {}
			try {
				alarm = attr.getBoolean(TAG_ALARM);
			}catch (Throwable ex) {}
			try {
				beepReminder = attr.getInteger(TAG_BEEP_REMINDER);
			}catch (Throwable ex) {}
			try {
				mailReminder = attr.getInteger(TAG_MAIL_REMINDER);
			}catch (Throwable ex) {}
			try {
				popupReminder = attr.getInteger(TAG_POPUP_REMINDER);
			}catch (Throwable ex) {}
			try {
				duration = attr.getInteger(TAG_DURATION);
			}catch (Throwable ex) {}
			try {
				frequency = attr.getString(TAG_FREQUENCY);
			}catch (Throwable ex) {}
		
			return new Appointment(what, 
													startDueDate, 
													endDueDate,
													recurrent,
													frequency,
													completed, 
													mailTo,
													beepReminder,
													mailReminder,
													popupReminder,
													duration,
													lastOccurred,
													alarm,
													attrsToRemove);
		}catch (RuntimeException ex) {
			throw ex;
		}catch (Throwable ex) {
			throw new IllegalArgumentException(ex.toString());
		}
	}
	
	/**
	 * Lowercased text plus either the frequency (recurrent) or the sum of start and end: "Lunch"
	 * with start 1000 and end 2000 gives "lunch3000", and a null frequency appends "null". what
	 * must be non-null.
	 */
	public String getID()
	{
		StringBuffer buf = new StringBuffer(what.toLowerCase());
		if (recurrent)
			buf.append(frequency);
		else
			buf.append(startDueDate+endDueDate);
		return buf.toString();
	}
	
	/**
	 * Equality and hashCode follow getID, so changing the text, dates, frequency or recurrent flag
	 * changes the key of an entry already held in a set.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof Appointment)) return false;
		return getID().equals(((Appointment) o).getID());
	}
	
	public int hashCode() 
	{
		return getID().hashCode();
	}

	public boolean isRecurrent() {
		return recurrent;
	}

	public void setRecurrent(boolean recurrent) {
		this.recurrent = recurrent;
	}

	/**
	 * For a recurrent entry with a frequency the end is the stored start plus duration, e.g. start
	 * 10000 and duration 500 give 10500; otherwise the stored end is returned.
	 */
	public long getEndDueDate() {
		if (recurrent && frequency != null)
			return this.getStartDueDate()+duration;
		else
			return endDueDate;
	}

	public void setEndDueDate(long endDueDate) {
		if (recurrent && frequency != null)
			this.endDueDate = new PeriodicSchedule(frequency).getSchedule(System.currentTimeMillis())+duration;
		else	
			this.endDueDate = endDueDate;
	}

	public long getStartDueDate() {
		return startDueDate;
	}

	/**
	 * For a recurrent entry with a frequency the argument is ignored and the next schedule time
	 * from the current clock is stored.
	 */
	public void setStartDueDate(long startDueDate) {
		if (recurrent && frequency != null)
			this.startDueDate = new PeriodicSchedule(frequency).getSchedule(System.currentTimeMillis());
		else
			this.startDueDate = startDueDate;
	}

	/**
	 * Unlike the no-argument getter, this computes the schedule time for the given instant and
	 * returns 0 for a non-recurrent entry rather than its stored start.
	 */
	public long getStartDueDate(long now) {
		if (recurrent && frequency != null)
			return new PeriodicSchedule(frequency).getSchedule(now);
		else
			return 0;
	}

	public PeriodicSchedule getPeriodicSchedule()
	{
		if (recurrent && frequency != null)
			return new PeriodicSchedule(frequency);
		else
			return null;
	}

	public void setLastOccurred(long lastOccurred) {
		this.lastOccurred = lastOccurred;
	}

	public long getLastOccurred() {
		return lastOccurred;
	}

	/**
	 * Only non-recurrent entries expire, once lastOccurred is non-zero and not earlier than the
	 * start: start 1000 with lastOccurred 1500 is expired, lastOccurred 0 never is.
	 */
	public boolean isExpired() {
		return (!isRecurrent() &&
							getLastOccurred() !=0 &&
							getLastOccurred() >= getStartDueDate());
	}
	
	/**
	 * Both bounds are inclusive and the whole span must fit: start 100, end 200 is between 100 and
	 * 200 but not between 100 and 199.
	 */
	public boolean isBetween(long from, long to)
	{
		return (getStartDueDate() >= from && 
						getEndDueDate() <= to);
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public String getMailTo() {
		return mailTo;
	}

	/**
	 * Any non-empty address containing '@' passes; no further format check is made.
	 */
	public boolean hasMailTo()
	{
		return (mailTo != null && 
						mailTo.length() > 0 && 
						mailTo.indexOf("@") != -1 );
	}
	
	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public int getMailReminder() {
		return mailReminder;
	}

	public void setMailReminder(int mailReminder) {
		this.mailReminder = mailReminder;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	/**
	 * Recurrent entries return the stored field even without a frequency; others derive it from
	 * the dates, e.g. end 5000 minus start 2000 gives 3000.
	 */
	public long getDuration() {
		if (recurrent)
			return duration;
		else
			return this.getEndDueDate()-this.getStartDueDate();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getBeepReminder() {
		return beepReminder;
	}

	public void setBeepReminder(int beepReminder) {
		this.beepReminder = beepReminder;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		this.what = what;
	}

	public int getPopupReminder() {
		return popupReminder;
	}

	public void setPopupReminder(int popupReminder) {
		this.popupReminder = popupReminder;
	}

	/**
	 * Copies through the full constructor instead of Object.clone, so a recurrent entry with a
	 * frequency gets fresh schedule dates rather than the copied ones.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return new Appointment(what, 
											startDueDate, 
											endDueDate,
											recurrent,
											frequency,
											completed, 
											mailTo,
											beepReminder,
											mailReminder,
											popupReminder,
											duration,
											lastOccurred,
											alarm,
											null);
	}

	/**
	 * Writes the raw fields, not the getters, and omits MailTo and Frequency when null, which
	 * newAppointment then reads back as null.
	 */
	public Attribute toXml()
	{
		Attribute attr = new Attribute(TAG_APPOINTMENT, "");
		attr.addAttribute(new Attribute(TAG_WHAT, what));
		attr.addAttribute(new Attribute(TAG_LAST_OCCURRED, String.valueOf(lastOccurred)));
		attr.addAttribute(new Attribute(TAG_START_DUE_DATE, String.valueOf(startDueDate)));
		attr.addAttribute(new Attribute(TAG_END_DUE_DATE, String.valueOf(endDueDate)));
		attr.addAttribute(new Attribute(TAG_COMPLETED, String.valueOf(completed)));
		attr.addAttribute(new Attribute(TAG_RECURRENT, String.valueOf(recurrent)));
		if (mailTo != null) attr.addAttribute(new Attribute(TAG_MAILTO, mailTo));
		attr.addAttribute(new Attribute(TAG_ALARM, String.valueOf(alarm)));
		attr.addAttribute(new Attribute(TAG_BEEP_REMINDER, String.valueOf(beepReminder)));
		attr.addAttribute(new Attribute(TAG_DURATION, String.valueOf(duration)));
		if (frequency != null) attr.addAttribute(new Attribute(TAG_FREQUENCY, String.valueOf(frequency)));
		attr.addAttribute(new Attribute(TAG_MAIL_REMINDER, String.valueOf(mailReminder)));
		attr.addAttribute(new Attribute(TAG_POPUP_REMINDER, String.valueOf(popupReminder)));
		return attr;
	}

	public String toString()
	{
		return name+";"+what+";"+new Date(startDueDate);
	}

	public static final IDComparator	ID_CMP = new IDComparator();
	public static final StartDateComparator	DATE_CMP = new StartDateComparator();
}
