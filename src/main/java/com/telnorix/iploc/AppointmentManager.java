/*
 * Keeps the loaded appointments in memory behind a singleton and persists them to the "glopex.app"
 * XML document. The constructor parses that document once and keeps each non-expired entry in a
 * TreeSet ordered by Appointment.ID_CMP; the query methods filter that set and return arrays
 * ordered by start date. add, remove and update change the set, fire an "appt" property change and
 * then call safeSave, which rewrites every Appointment element of the document from the set. All
 * methods except safeSave and main are synchronized.
 */
package com.telnorix.iploc;

import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;
import com.telnorix.xml.XmlMetaData.Attribute;

import java.io.Reader;
import java.util.Iterator;
import java.util.regex.Pattern;

public class AppointmentManager extends AbstractManager
{
	/**
	 * CASE_INSENSITIVE with UNICODE_CASE folds case beyond ASCII, and DOTALL lets '.' match line
	 * breaks in multi-line descriptions.
	 */
	public static int FLAGS = Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE;
	private XmlMetaData 	xmldata;
	private java.util.TreeSet	appointments;
	private static AppointmentManager instance = null;
	
	private AppointmentManager() throws Exception
	{
		Reader rdr = null;
		try {
			// A missing file leaves rdr null, which is passed on to XmlMetaData.
			rdr = GlopexMain.getInstance().getReader("glopex.app");
		}catch (java.io.FileNotFoundException ex) {}

		try {
			xmldata = new XmlMetaData("glopex.app", rdr, GlopexMain.getInstance());
		}catch (org.xml.sax.SAXException ex) {
			ex.printStackTrace();
			// replace an unreadable file with an empty document
			java.io.Writer wtr = GlopexMain.getInstance().getWriter("glopex.app");
			wtr.write("<?xml version=\"1.0\"?>\n<metadata>\n</metadata>\n".toCharArray());
			wtr.close();
			xmldata = new XmlMetaData("glopex.app", null, GlopexMain.getInstance());
		}

		// TreeSet.add ignores an entry whose ID is already present, so duplicate IDs in the file
		// keep only the first one read.
		appointments = new java.util.TreeSet(Appointment.ID_CMP);
		Attribute[] attrs = xmldata.getRoot().getAttributes(Appointment.TAG_APPOINTMENT);

		for (int i = 0; i < attrs.length; ++i)
		{
			// A failing element is logged with its index and skipped, so the rest still load.
			try {
				Appointment appt = Appointment.newAppointment(attrs[i]);
				if (!appt.isExpired())
					appointments.add(appt);
			}catch (Exception ex) {
				GlopexMain.getInstance().log("AppointmentManager unable to load appt #"+i+": "+attrs[i], ex);
			}
		}
	}
	
	public synchronized void clear()
	{
		appointments.clear();
	}

	public synchronized int size()
	{
		return appointments.size();
	}
	
	/**
	 * The pattern must match the whole description (matches, not find); after <= 0 means no
	 * start-time bound, and only entries whose alarm flag equals the argument are kept.
	 */
	public synchronized Appointment[] matches(String pattern, long after, boolean alarm)
	{
		Iterator iter = appointments.iterator();
		SortedList ret = new SortedList(Appointment.DATE_CMP);
		Pattern re = null;

		if (pattern != null && pattern.length() > 0)
			re = Pattern.compile(pattern, FLAGS);
	
		while (iter.hasNext())
		{
			Appointment cand = (Appointment)iter.next();
			if (cand.isExpired() ||
				  cand.isAlarm() != alarm ||
				  (re != null && !re.matcher(cand.getWhat()).matches()))
				continue;
			
			if (after > 0)
			{
				if (cand.getStartDueDate() >= after)				
					ret.add(cand);
			}else 
				ret.add(cand);
		}
			
		Appointment[] matches = new Appointment[ret.size()];
		for (int i = 0; i < ret.size(); ++i)
			matches[i] = (Appointment)ret.get(i);
		return matches;
	}

	/**
	 * An empty pattern falls back to the date-only overload, and from and to both 0 fall back to
	 * the pattern-only overload.
	 */
	public synchronized Appointment[] matches(String pattern, long from, long to)
	{
		if (pattern == null || pattern.length() == 0)
			return matches(from, to);
		
		if (from == 0 && to == 0)
			return matches(pattern);
		
		Iterator iter = appointments.iterator();
		SortedList ret = new SortedList(Appointment.DATE_CMP);
		Pattern re = Pattern.compile(pattern, FLAGS);
	
		while (iter.hasNext())
		{
			Appointment cand = (Appointment)iter.next();
			if (cand.isExpired() || !re.matcher(cand.getWhat()).matches() ||
				 !cand.isBetween(from, to)) 	
				continue;
			ret.add(cand);
		}
			
		Appointment[] matches = new Appointment[ret.size()];
		for (int i = 0; i < ret.size(); ++i)
			matches[i] = (Appointment)ret.get(i);
		return matches;
	}
	
	public synchronized Appointment[] matches(String pattern)
	{
		if (pattern == null || pattern.length() == 0) return getAll();
		
		Iterator iter = appointments.iterator();
		SortedList ret = new SortedList(Appointment.DATE_CMP);
		Pattern re = Pattern.compile(pattern, FLAGS);
	
		while (iter.hasNext())
		{
			Appointment cand = (Appointment)iter.next();
			if (cand.isExpired() ||
				  !re.matcher(cand.getWhat()).matches()) 	
				continue;
			ret.add(cand);
		}
			
		Appointment[] matches = new Appointment[ret.size()];
		for (int i = 0; i < ret.size(); ++i)
			matches[i] = (Appointment)ret.get(i);
		return matches;
	}
	
	public synchronized Appointment[] matches(long from, long to)
	{
		// A 0 for either bound returns getAll, which includes expired entries and is in ID order
		// rather than date order.
		if (from == 0 || to == 0) return getAll();

		Iterator iter = appointments.iterator();
		SortedList ret = new SortedList(Appointment.DATE_CMP);
	
		while (iter.hasNext())
		{
			Appointment cand = (Appointment)iter.next();
			if (cand.isExpired() ||
					!cand.isBetween(from, to))	
				continue;
			ret.add(cand);
		}
			
		Appointment[] matches = new Appointment[ret.size()];
		for (int i = 0; i < ret.size(); ++i)
			matches[i] = (Appointment)ret.get(i);
		return matches;
	}
	
	public synchronized Appointment[] getAll()
	{
		Appointment[] appts = new Appointment[appointments.size()];
		Iterator iter = appointments.iterator();
		int i = 0;
		while (iter.hasNext()) appts[i++] = (Appointment) iter.next();
		return appts;
	}
	
	public synchronized SortedList getAllByDate()
	{
		SortedList ret =new SortedList(Appointment.DATE_CMP);
		
		for (Iterator iter = appointments.iterator(); iter.hasNext(); ) {
			ret.add(iter.next());
		}
			
		return ret;
	}

	public synchronized void add(Appointment appt)
	{
		// Expired entries are dropped silently, with no event and no save.
		if (appt.isExpired()) return;
		appointments.add(appt);
		this.firePropertyChange("appt", null, appt.toString());
		safeSave();
	}

	public synchronized boolean remove(Appointment appt)
	{
		boolean ret = appointments.remove(appt);
		if (ret) {
			this.firePropertyChange("appt", appt.toString(), null);
			safeSave();
			return true;
		}
		return false;
	}
	
	/**
	 * Removing first matters because the set ignores an add whose ID is already present, so an
	 * edit that keeps the ID would otherwise leave the old object; the event and save run even if
	 * appt was absent.
	 */
	public synchronized void update(Appointment appt, Appointment newAppt)
	{
		appointments.remove(appt);
		appointments.add(newAppt);
		this.firePropertyChange("appt", appt.toString(), newAppt.toString());
		safeSave();
	}
	
	/**
	 * Logs failures instead of throwing, so the mutating methods never pass save errors to their
	 * callers.
	 */
	public void safeSave()
	{
		try {
			save();
		}catch (Exception ex) {
			GlopexMain.getInstance().log("Failed to save", ex);
		}
	}
	
	/**
	 * Returns without writing unless the inherited dirty flag is set. Every Appointment element is
	 * removed and the set re-added, skipping entries that expired since loading; dirty is cleared
	 * last, so a failed save leaves it set for the next attempt.
	 */
	public synchronized void save() throws Exception
	{
		if (!dirty) return;
		
		Attribute[] attrs = xmldata.getRoot().getAttributes(Appointment.TAG_APPOINTMENT);
		for (int i = 0; i < attrs.length; ++i)
		{
			if (!xmldata.removeAttribute(attrs[i]))
				System.out.println("#### AppointmentManager.save unable to remote attr "+attrs[i]);
		}

		for (Iterator iter = appointments.iterator(); iter.hasNext(); )
		{
			Appointment appt = (Appointment)iter.next();
			if (appt.isExpired()) continue;
			xmldata.addAttribute(appt.toXml());
		}

		xmldata.save();
		ConfigManager.getInstance().markDirty("glopex.app");
		
		dirty = false;
	}
	
	/**
	 * If the constructor throws, instance stays null and the next call tries again.
	 */
	public static synchronized AppointmentManager getInstance() throws Exception
	{
		if (instance == null)
			instance = new AppointmentManager();
		return instance; 
	}

	public static void main(String argc[]) throws Exception
	{
		Appointment[] appts = AppointmentManager.getInstance().getAll();
		for (int i = 0; i < appts.length; ++i)
			System.out.println(appts[i]);
	}
}
