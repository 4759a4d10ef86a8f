/*
 * Queries a web directory of Usenet posters by first name, last name, title and organization, and
 * turns the HTML list it returns into a sorted collection of {name, email, link} string arrays.
 * search builds the GET query, reads the response line by line and parses only lines beginning
 * with "<LI>", keeping a line only when a name, an address and a link are all found. main is a
 * command-line driver that prints the results.
 */
package com.telnorix.iploc.tools;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class UsenetEmailSearch {
	public static final String BASE_URL = "http://usenet-addresses.mit.edu";

	public static final String SEARCH_URL = BASE_URL + "/cgi-bin/udb";

	/**
	 * Compares {name, email, link} arrays by element 1, the email, ignoring case, with nulls
	 * sorting last; since TreeSet treats a zero result as a duplicate, addresses that differ only
	 * in case collapse to the first one added.
	 */
	public static class NameEmailComparator implements Comparator {
		public int compare(Object one, Object two) throws ClassCastException {
			if (one == null && two == null) {
				return 0;
			}
			if (one == null && two != null) {
				return 1;
			} else if (one != null && two == null) {
				return -1;
			}
			String[] nameOne = (String[]) one;
			String[] nameTwo = (String[]) two;
			return nameOne[1].toLowerCase().compareTo(
					nameTwo[1].toLowerCase());
		}
	}

	public static Collection search(String firstname, String lastname,
			String title, String organization) throws IOException {
		SortedSet addrs = new TreeSet(new NameEmailComparator());
		try {
			// Each field key is sent even when its argument is null or empty, so a last-name-only
			// search sends "N=&G=&S=Smith&T=&O=&M=200".
			StringBuffer query = new StringBuffer();
			query.append("N=");
			if (firstname != null && firstname.length() > 0) {
				query.append("&G=" + URLEncoder.encode(firstname, "UTF-8"));
			} else {
				query.append("&G=");
			}
			if (lastname != null && lastname.length() > 0) {
				query.append("&S=" + URLEncoder.encode(lastname, "UTF-8"));
			} else {
				query.append("&S=");
			}
			if (title != null && title.length() > 0) {
				query.append("&T=" + URLEncoder.encode(title, "UTF-8"));
			} else {
				query.append("&T=");
			}
			if (organization != null && organization.length() > 0) {
				query.append("&O=" + URLEncoder.encode(organization, "UTF-8"));
			} else {
				query.append("&O=");
			}
			query.append("&M=" + 200);

			URL url = new URL(SEARCH_URL + "?" + query.toString());
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(url.openStream()));
				StringBuffer name;
				String line;
				String email;
				while ((line = reader.readLine()) != null) {
					// <LI><A HREF="link">name and email</A>

					if (!line.startsWith("<LI>")) {
						continue;
					}
					name = new StringBuffer();
					email = null;
					String link = null;
					int lastIndex = 0;
					// A line with no double quote leaves link null, so its row is logged rather
					// than kept.
					int firstIndex = line.indexOf("\"");
					lastIndex = line.lastIndexOf("\"");
					if (firstIndex != -1 && lastIndex != -1) {
						link = BASE_URL + line.substring(firstIndex + 1, lastIndex);
					}
					firstIndex = lastIndex + 2;
					lastIndex = line.lastIndexOf("</A>");

					try {
						line = StringHelper.unfilterHtmlTags(line.substring(
							firstIndex, lastIndex));
					} catch (RuntimeException ex) {
						GlopexMain.getInstance().debug(
							"UsenetSearchDialgo failed to parse line " + line +
                             ", start " + firstIndex + ", end " + lastIndex +
                             ": " + ex);
						continue;
					}
					String tokens[] = StringHelper.split(line," \t\r\n;()<>\"");
					
					for (int i = 0; i < tokens.length; i++) {
						if (tokens[i].indexOf('@') != -1) {
							email = tokens[i];
						} else {
							name.append(tokens[i] + " ");
						}
					}
					if (name.length() > 0 && email != null && link != null) {
						addrs.add(new String[] { name.toString().trim(), email,
								link });
					} else {
						GlopexMain.getInstance().debug(
								"Unable to parse line " + line + ", name " + 
								name + ", email " + email + ", link " + link);
					}
				}
			} catch (IOException e) {
				// The exception is rethrown after the finally block closes the reader, so the
				// caller gets no partial results.
				e.printStackTrace(System.out);
				throw e;
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Checked exceptions other than IOException are wrapped with their text; runtime and
			// I/O exceptions pass through unchanged.
			throw new IOException(e.toString());
		}
		return addrs;
	}

	public static void main(String[] args) {
		try {
			String lastname = null, firstname = null, organization = null;

			// Each flag consumes the next argument; a flag given last makes args[++i] throw, and
			// the catch prints the trace instead of searching.
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-f")) {
					firstname = args[++i];
				} else if (args[i].equals("-o")) {
					organization = args[++i];
				} else if (args[i].equals("-l")) {
					lastname = args[++i];
				}
			}

			new UsenetEmailSearch();
			Collection addrs = UsenetEmailSearch.search(firstname, lastname,
					"", organization);
			for (Iterator iter = addrs.iterator(); iter.hasNext();) {
				String[] namemail = (String[]) iter.next();
				System.out.println("name " + namemail[0] + ", email "
						+ namemail[1]);
			}
			System.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}
}
