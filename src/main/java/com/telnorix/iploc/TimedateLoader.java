/*
 * Scrapes numbered world-clock city pages over HTTP and turns each into a Location holding city,
 * state, country, coordinates, UTC offset and daylight-saving dates, then stores the collection on
 * disk. save drives get, which fetches page numbers MIN..MAX and passes each page to parse, a line
 * scanner that fills local variables whenever a line contains one of the TAG_ markers. saveXml,
 * the path main uses, does not scrape: it reads the serialized timedate.dat resource through load
 * and re-encodes it with XMLEncoder. Both formats hold a count followed by that many Location
 * objects, and load and loadXml depend on that layout. capitals is a separate scraper over
 * per-continent listing pages.
 */
package com.telnorix.iploc;

import com.ibm.icu.text.SimpleDateFormat;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.util.Countries;
import com.telnorix.util.IOHelper;
import com.telnorix.util.StringHelper;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * This component retrieves world clock information from timeanddate.com
 */
public class TimedateLoader {
	/**
	 * getMonth returns a name's position here plus one, so the order must stay January to December
	 * ("March" gives 3).
	 */
	public static final String[] MONTHS = new String [] {
		"January",
		"February",
		"March",
		"April",
		"May",
		"June",
		"July",
		"August",
		"September",
		"October",
		"November",
		"December"
	};

	/**
	 * capitals prints Countries.CONTINENTS at the same index as each page here, so the two arrays
	 * must stay in matching order.
	 */
	public static final String[] CAPITAL_TARGETS = new String[] {
		"http://www.timeanddate.com/worldclock/custom.html?sort=1&low=c&continent=africa",
		"http://www.timeanddate.com/worldclock/custom.html?sort=1&low=c&continent=namerica",
		"http://www.timeanddate.com/worldclock/custom.html?sort=1&low=c&continent=samerica",
		"http://www.timeanddate.com/worldclock/custom.html?sort=1&low=c&continent=asia",
		"http://www.timeanddate.com/worldclock/custom.html?sort=1&low=c&continent=australasia",
		"http://www.timeanddate.com/worldclock/custom.html?sort=1&low=c&continent=europe"
	};
	
	/**
	 * On listing pages, the text between this link's closing '>' and the next '<' is read as
	 * "country - city".
	 */
	public static final String TAG_CITY = "<a href=\"city.html?n=";
	
	/**
	 * get appends the page number to this prefix, for example TARGET + 5.
	 */
	public static final String TARGET 
		= "http://www.timeanddate.com/worldclock/city.html?n=";
	
	public static final String TAG_NAME = "<span class=\"biggest\">";
	/**
	 * The offset after this marker is read up to the next space, with ':' turned into '.' before
	 * parsing it as a float.
	 */
	public static final String TAG_STZ 
		= "Standard time zone:</td><td>UTC/GMT ";
	public static final String TAG_DST_ADJ 
		= "Daylight saving time-adjustment:</td><td>";
	
	/**
	 * A line containing either phrase marks the city as having no daylight saving time.
	 */
	public static final String TAG_NODST1 = "No known DST-adjustments ";
	public static final String TAG_NODST2 = "No daylight saving time at the moment";

	/**
	 * Both start phrasings are handled the same way, as are both end phrasings; each must be
	 * followed by the date text that parse splits.
	 */
	public static final String TAG_DST_START1 = "DST started on ";
	public static final String TAG_DST_START2 = "DST starts on ";
	public static final String TAG_DST_END1 = "DST ends on ";
	public static final String TAG_DST_END2 = "DST ended on ";
	
	public static final String TAG_COUNTRY_CODE 
		= "International country code: ";
	
	public static final String TAG_AREA = "Area code: ";
	
	public static final String TAG_LAT = "Latitude";
	
	public static final String TAG_CAPITAL = "is capital";
	public static final String TAG_SEE = "See other cities near";

	/**
	 * MIN and MAX bound the page numbers that get requests, inclusive at both ends.
	 */
	public static final int MIN = 1;
	
	public static final int MAX = 1036;

	/**
	 * Parses the strings parse builds: month/day/year, a space, then a 12-hour time with the am/pm
	 * marker attached, such as "12:00:00am".
	 */
	private static SimpleDateFormat dateFormat 
		= new SimpleDateFormat("MM/dd/yyyy hh:mm:ssa", 
							ConfigManager.getInstance().getLocale());

	/**
	 * True only when the system property "test" is exactly "true"; it defaults to false.
	 */
	protected static boolean debug =
		System.getProperty("test", "false").equals("true");
	
	private static String filterSpaces(String s) {
		return StringHelper.trimWhitespace(s);
	}
	
	/**
	 * Case-insensitive match against MONTHS, giving 1 to 12; null, empty or unknown names give -1.
	 */
	private static int getMonth(String s) {
		if (s == null || s.length() == 0) return -1;
		for (int i=0; i < MONTHS.length; i++) if (s.equalsIgnoreCase(MONTHS[i])) return i+1;
		return -1;
	}
	
	/**
	 * For each continent page, finds every city link, splits its text into country and city, and
	 * normalises the country through Countries, using the official name when no code is found.
	 * Each city goes to standard output and to the list; the pages are fetched with no retry, so
	 * any IOException ends the whole run.
	 */
	private static Location[] capitals() throws IOException {
		ArrayList al = new ArrayList();
		for (int i=0; i < CAPITAL_TARGETS.length; i++) {
			URL url = new URL(CAPITAL_TARGETS[i]);
			String s = IOHelper.loadString(url.openStream());
			int textStart = 0;
			int cityLoc;
			// each search resumes right after the previous link's '>'
			while ((cityLoc = s.indexOf(TAG_CITY, textStart)) != -1) {
				// The '>' closing the link tag; the city text starts one character later.
				int countryEndLoc = s.indexOf(">", cityLoc);
				textStart = countryEndLoc + 1;
				int cityEndLoc = s.indexOf("<", textStart);
				// The link text must contain a '-', or reading cc_city[1] fails with an index
				// exception.
				String[] cc_city = 
					StringHelper.split(s.substring(textStart, cityEndLoc), "-");
				String country = filterSpaces(cc_city[0]);
				String city = filterSpaces(cc_city[1]);
				boolean isCapital = (s.charAt(cityEndLoc + 5) == '*');
				
				String fullName = Countries.getOfficialCountryName(country);
				String iso = Countries.getCode(fullName);
				if (iso == null) {
					iso = fullName;
				}
				System.out.println(Countries.CONTINENTS[i] + ";" + iso + ";" +  city + ";" + isCapital);
				System.err.println(Countries.CONTINENTS[i] + ";" + iso);
				al.add(new Location(city, null, null, fullName, 
						null, null, 0, 0, 0, isCapital, null, true, 0,0,0,0));
			}
		}
		Location[] locations = new Location[al.size()];
		for (int i=0; i < al.size(); i++) {
			locations[i] = (Location) al.get(i);
		}
		return locations;
	}

	/**
	 * Walks every page number, keeping only locations with a country code. A refused connection is
	 * retried on the same page after a two-second pause, with no limit. Any other IOException,
	 * including a DST error thrown by parse, ends the run and discards the list.
	 */
	private static Location[] get() throws IOException {
		ArrayList al = new ArrayList();
		for (int i=MIN; i <= MAX; i++) {
			// Page 1033 is never requested.
			if (i == 1033) continue;
			URL url = new URL(TARGET + i);
			try {
				Location location = parse(new BufferedReader(new InputStreamReader(url.openStream())));
				if (location != null && location.hasCountryCode()) {
					System.out.println(i + ": " + location.getCity() + ": " + location.getCountryCode());
					al.add(location);
				} else {
					System.out.println("No country-code for " + TARGET + i);
					continue;
				}
			} catch (ConnectException e) {
				try {
					Thread.currentThread().sleep(2000);
				} catch (Exception ex) {}
				System.out.println("Retrying " + TARGET + i);
				// Undoes the loop's i++ so the same page is requested again.
				i--;
			} catch (IOException e) {
				System.out.println("Error processing " + TARGET + i);
				throw e;
			}
		}
		Location[] locations = new Location[al.size()];
		for (int i=0; i < al.size(); i++) {
			locations[i] = (Location) al.get(i);
		}
		System.err.println("-----Loaded " + locations.length);
		return locations;
	}
	
	/**
	 * Scans lines until end of input. The tag checks run in a fixed order, and each matching
	 * branch ends with continue, so a line is handled only by the first tag it matches. hasDST
	 * starts true, so unless a no-DST phrase appears, the adjustment, start and end must all be
	 * found and non-zero or the method throws.
	 */
	protected static Location parse(BufferedReader br) throws IOException {
		String city = null;
		String state = null;
		String country = null;
		String countryCode = null; 
		String area = null;
		float latitude = 0;
		float longitude = 0;
		boolean hasDST = true;
		float dstAdjustment = 0.0f;
		float standardOffset = 0.0f;
		long dstStart = 0L, dstEnd = 0L;
		int startLoc = 0, endLoc = 0;
		String l = null;
		String line = null;
		boolean capital = false;
		int p = 0, s = 0;
		while ((line = br.readLine()) != null) {
			// The heading "Cape Town, South Africa" gives city and country; three parts add a
			// state in the middle; any other count leaves all three null.
			if ((p = line.indexOf(TAG_NAME)) != -1) {
				startLoc = p + TAG_NAME.length();
				endLoc = line.indexOf("<", startLoc);
				l = line.substring(startLoc, endLoc);
				String[] ca = StringHelper.split(l, ",");
				if (ca.length == 2) { // cape town, rsa
					city = filterSpaces(ca[0]);
					country = filterSpaces(ca[1]);
				} else if (ca.length == 3) {
					city = filterSpaces(ca[0]);
					state = filterSpaces(ca[1]);
					country = filterSpaces(ca[2]);
				}
				continue;
			}

			if ((p = line.indexOf(TAG_STZ)) != -1) {
				startLoc = p + TAG_STZ.length();
				endLoc = line.indexOf(" ", startLoc);
				// "+5:30" becomes "+5.30" and so 5.3f: minutes end up as decimal digits, not a
				// fraction of an hour.
				standardOffset = new Float(line.substring(startLoc, endLoc).replace(':', '.')).floatValue();
				continue;
			}

			if (line.indexOf(TAG_NODST1) != -1 ||
				line.indexOf(TAG_NODST2) != -1) {
				hasDST = false;
				continue;
			}
			
			// After splitting, slot 1 must be the month name, 2 the day, 3 the year, 5 the time
			// and 6 the am/pm marker. "Midnight" is rewritten as 12:00:00am.
			if ((p = line.indexOf(TAG_DST_START1)) != -1) {
				startLoc = p + TAG_DST_START1.length();
				endLoc = line.indexOf("<", startLoc);
				l = line.substring(startLoc, endLoc);
				String[] ca = StringHelper.split(l, ", ");
				int m = getMonth(ca[1]);
				int day = Integer.parseInt(ca[2]);
				int yr = Integer.parseInt(ca[3]);
				String tod = ca[5];
				String ap = ca[6];
				if (tod.equalsIgnoreCase("Midnight")) {
					tod = "12:00:00";
					ap = "am";
				}
				try {
					dstStart = dateFormat.parse(m + "/" + day + "/" + yr + " " + tod + ap).getTime();
				} catch (ParseException pe) {
					System.out.println(",dstStart=" + m + "/" + day + "/" + yr + " " + tod + ap + " FAILED " + pe);
					System.out.flush();
					// Stops scanning with dstStart still 0, so the hasDST check after the loop
					// throws IOException.
					break;
				}
				continue;
			}
			
			if ((p = line.indexOf(TAG_DST_START2)) != -1) {
				startLoc = p + TAG_DST_START2.length();
				endLoc = line.indexOf("<", startLoc);
				l = line.substring(startLoc, endLoc);
				String[] ca = StringHelper.split(l, ", ");
				int m = getMonth(ca[1]);
				int day = Integer.parseInt(ca[2]);
				int yr = Integer.parseInt(ca[3]);
				String tod = ca[5];
				String ap = ca[6];
				if (tod.equalsIgnoreCase("Midnight")) {
					tod = "12:00:00";
					ap = "am";
				}
				try {
					dstStart = dateFormat.parse(m + "/" + day + "/" + yr + " " + tod + ap).getTime();
				} catch (ParseException pe) {
					System.out.println(",dstStart=" + m + "/" + day + "/" + yr + " " + tod + ap + " FAILED " + pe);
					System.out.flush();
					break;
				}
				continue;
			}
			
			if ((p = line.indexOf(TAG_DST_END1)) != -1) {
				startLoc = p + TAG_DST_END1.length();
				endLoc = line.indexOf("<", startLoc);
				l = line.substring(startLoc, endLoc);
				String[] ca = StringHelper.split(l, ", ");
				int m = getMonth(ca[1]);
				int day = Integer.parseInt(ca[2]);
				int yr = Integer.parseInt(ca[3]);
				String tod = ca[5];
				String ap = ca[6];
				if (tod.equalsIgnoreCase("Midnight")) {
					tod = "12:00:00";
					ap = "am";
				}
				try {
					dstEnd = dateFormat.parse(m + "/" + day + "/" + yr + " " + tod + ap).getTime();
				} catch (ParseException pe) {
					System.out.println(",dstEnd=" + m + "/" + day + "/" + yr + " " + tod + ap + " FAILED " + pe);
					System.out.flush();
					break;
				}
				continue;
			}
			
			if ((p = line.indexOf(TAG_DST_END2)) != -1) {
				startLoc = p + TAG_DST_END2.length();
				endLoc = line.indexOf("<", startLoc);
				l = line.substring(startLoc, endLoc);
				String[] ca = StringHelper.split(l, ", ");
				int m = getMonth(ca[1]);
				int day = Integer.parseInt(ca[2]);
				int yr = Integer.parseInt(ca[3]);
				String tod = ca[5];
				String ap = ca[6];
				if (tod.equalsIgnoreCase("Midnight")) {
					tod = "12:00:00";
					ap = "am";
				}
				try {
					dstEnd = dateFormat.parse(m + "/" + day + "/" + yr + " " + tod + ap).getTime();
				} catch (ParseException pe) {
					System.out.println(",dstEnd=" + m + "/" + day + "/" + yr + " " + tod + ap + " FAILED " + pe);
					System.out.flush();
					break;
				}
				continue;
			}
			
			// For example "1:00" becomes 1.0f; an empty split throws.
			if ((p = line.indexOf(TAG_DST_ADJ)) != -1) {
				startLoc = p + TAG_DST_ADJ.length();
				endLoc = line.indexOf("<", startLoc);
				l = line.substring(startLoc, endLoc);
				String[] ta = StringHelper.split(l, ", +");
				if (ta == null || ta.length == 0) {
					throw new IOException("Error parsing dst-adjustment: " + line);
				}
				dstAdjustment = new Float(ta[0].replace(':', '.')).floatValue();
				continue;
			}
			
			// A code beginning with "(" is printed and not kept. The area code is read from this
			// same line, when present.
			if ((p = line.indexOf(TAG_COUNTRY_CODE)) != -1) {
				startLoc = p + TAG_COUNTRY_CODE.length();
				endLoc = line.indexOf("<", startLoc);
				l = line.substring(startLoc, endLoc);
				String[] ta = StringHelper.split(l, ", +");
				if (ta[0].startsWith("(")) {
					System.out.println(line);
				} else {
					countryCode = ta[0];
				}
				if ((p = line.indexOf(TAG_AREA)) != -1) {
					startLoc = p + TAG_AREA.length();
					endLoc = line.indexOf("<", startLoc);
					l = line.substring(startLoc, endLoc);
					ta = StringHelper.split(l, ", +");
					area = ta[0];
				}
				continue;
			}

			// The HTML is stripped and anything from TAG_SEE onward dropped. The remaining text is
			// split on space, colon, degree sign and apostrophe: tokens 1 and 2 give latitude
			// degrees and minutes, 3 its hemisphere letter, and 5, 6 and 7 the same for longitude.
			// N and E give positive values; any other letter gives negative ones.
			if ((p = line.indexOf(TAG_LAT)) != -1) {
				l = StringHelper.stripHTML(line).trim();
				if ((s = l.indexOf(TAG_SEE)) != -1) {
					l = l.substring(0, s);
				}
				String[] ta = StringHelper.split(l, " :\u00b0'");
				int latd = Integer.parseInt(ta[1]);
				int latm = Integer.parseInt(ta[2]);
				String hemisphere1 = ta[3].substring(0, 1);
				int lond = Integer.parseInt(ta[5]);
				int lonm = Integer.parseInt(ta[6]);
				String hemisphere2 = ta[7].substring(0, 1);
				float lat2 = Location.getLatitude(latd, latm, 0);
				float lon2 = Location.getLongitude(lond, lonm, 0);
				if (hemisphere1.startsWith("N")) {
					latitude = Math.abs(lat2);
				} else {
					latitude = 0 - Math.abs(lat2);
				}
				if (hemisphere2.startsWith("E")) {
					longitude = Math.abs(lon2);
				} else {
					longitude = 0 - Math.abs(lon2);
				}
				continue;
			}

			if ((p = line.indexOf(TAG_CAPITAL)) != -1) {
				capital = true;
				continue;
			}
		}
		
		br.close();
		// These checks run only when no no-DST phrase was seen; zero means the field was never
		// parsed.
		if (hasDST && dstAdjustment == 0.0f) throw new IOException("Error parsing dst-adjustment");
		if (hasDST && dstStart == 0L) throw new IOException("Error parsing dst-start");
		if (hasDST && dstEnd == 0L) throw new IOException("Error parsing dst-end");
		Location location = new Location(city, state, null, country, 
							null, null, latitude, longitude, 0, 
							hasDST,
							area, capital,
							standardOffset, dstAdjustment, dstStart, dstEnd);
		
		location.setState(state);
		// The code comes from the Location; a US city with no state is still returned, with only a
		// warning.
		String countryCode2 = location.getCountryCode();
		if (countryCode2 != null && countryCode2.equalsIgnoreCase("US") &&
				(state == null || 	state.length() == 0)) {
			System.err.println("No state for " + city + " in " + country + ".");
		}
		return location;
	}

	/**
	 * Re-encodes the serialized resource from load as XML: an Integer count first, then each
	 * Location, which is the order loadXml reads.
	 */
	public static void saveXml(String fileName) throws IOException, ClassNotFoundException {
		XMLEncoder xmlEncoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(fileName)));
		Location[] la = load();
		xmlEncoder.writeObject(new Integer(la.length));
		for (int i=0; i < la.length; i++) {
			xmlEncoder.writeObject(la[i]);
		}
		xmlEncoder.flush();
		xmlEncoder.close();
	}
	
	public static Location[] loadXml(File f) throws IOException, ClassNotFoundException {
		return loadXml(new BufferedInputStream(new FileInputStream(f)));
	}
	
	public static Location[] loadXml() throws IOException, ClassNotFoundException {
		return loadXml(
				Location.class.getResourceAsStream("/resources/PlexIpLoc/timedate.xml"));
	}

	/**
	 * The leading Integer gives the array size; each following object must be a Location or the
	 * cast fails.
	 */
	public static Location[] loadXml(InputStream is) throws IOException, ClassNotFoundException {
		XMLDecoder xmlDecoder = new XMLDecoder(new BufferedInputStream(is));
		Integer size = (Integer) xmlDecoder.readObject();
		Location[] s = new Location[size.intValue()];
		for (int i=0; i < size.intValue(); i++) {
			s[i] = (Location) xmlDecoder.readObject();
		}
		xmlDecoder.close();
		return s;
	}
	
	public static Location[] load(File f) throws IOException, ClassNotFoundException {
		return load(new BufferedInputStream(new FileInputStream(f)));
	}

	public static Location[] load() throws IOException, ClassNotFoundException {
		return load(TimedateLoader.class.getResourceAsStream("/resources/PlexIpLoc/timedate.dat"));
	}

	/**
	 * Reads the layout save writes: an int count from writeInt, then that many Location objects.
	 */
	public static Location[] load(InputStream is) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(is);
		int size = ois.readInt();
		Location[] locations = new Location[size];
		for (int i =0; i < size; i++) {
			locations[i] = (Location) ois.readObject();
		}
		ois.close();
		return locations;
	}


	/**
	 * Scrapes every page through get before anything is written, so a failed scrape leaves an
	 * empty or partial file.
	 */
	public static void save(String fileName) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(fileName);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		Location[] locations = get();
		oos.writeInt(locations.length);
		for (int i=0; i < locations.length; i++) {
			oos.writeObject(locations[i]);
		}
		oos.flush();
		fos.close();
	}

	/**
	 * args[0] is the XML output path; running with no arguments throws an index exception.
	 */
	public static void main(String args[]) throws Exception {
		TimedateLoader.saveXml(args[0]);
	}
}
