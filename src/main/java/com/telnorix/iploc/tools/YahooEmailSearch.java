/*
 * Searches a web people directory for email addresses by name, city, state, country and domain,
 * paging through results and collecting {name, city/state, email} arrays sorted by email ignoring
 * case. search sends one request per page offset, scans each response for the results header, then
 * reads table rows until the header appears a second time. Within a row, the first non-empty text
 * line is the name, the second the city/state, and the first line holding '@' the email. main
 * parses command-line flags and prints each entry.
 */
package com.telnorix.iploc.tools;

import com.telnorix.util.StringHelper;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class YahooEmailSearch {
	public static final String BASE_URL = "http://email.people.yahoo.com/py/psSearch.py";

	public static final String PYSEARCH = "/py/psSearch.py?";
	/**
	 * Orders rows by element 2, the email, ignoring case, with nulls last; rows whose emails match
	 * ignoring case count as one, so the first row added for an address is kept.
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
			return nameOne[2].toLowerCase().compareTo(
					nameTwo[2].toLowerCase());
		}
	}

	public static Collection search(String firstName, String familyName,
			String city, String state, String country, String domain)
			throws IOException {
		SortedSet addrs = new TreeSet(new NameEmailComparator());
		try {
			int count = 1;
			// index takes the values 1, 11, 21 and so on up to 191, so at most 20 pages are
			// fetched, each through a fresh UrlSubmission that carries every field, with absent
			// ones sent as "".
			for (int index = 1; index <= 200; index += 10) {
				UrlSubmission submission = new UrlSubmission(new URL(
						BASE_URL));
				if (firstName != null && firstName.length() > 0) {
					submission.addParam("FirstName", firstName);
				}
                else
                {
                    submission.addParam("FirstName", "");
                }
				if (familyName != null && familyName.length() > 0) {
					submission.addParam("LastName", familyName);
				}
                else
                {
                    submission.addParam("LastName", "");
                }
				if (city != null && city.length() > 0) {
					submission.addParam("City", city);
				}
                else
                {
                    submission.addParam("City", "");
                }
				if (state != null && state.length() > 0) {
					submission.addParam("State", state);
				}
                else
                {
                    submission.addParam("State", "");
                }
				if (country != null && country.length() > 0) {
					submission.addParam("Country", country);
				}
                else
                {
                    submission.addParam("Country", "");
                }
				if (domain != null && domain.length() > 0) {
					submission.addParam("Domain", domain);
				}
                else
                {
                    submission.addParam("Domain", "");
                }
				submission.addParam("OrgType", "n");
				submission.addParam("D", "1");
				submission.addParam("index", String.valueOf(index));

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(submission.submit()));
					String name;
					int pos, end;
					String line;
					String email;
					boolean processLines = false;
					while ((line = reader.readLine()) != null) {
						// The first line that starts with "First" or contains "<b>First" marks the
						// column header; rows are parsed only after it.
						if (processLines == false &&
                             (line.startsWith("First") ||
                              line.indexOf("<b>First")!=-1))
                        {
							processLines = true;
							// the line after the header carries the session parameter
							if ((line = reader.readLine()) != null) {
								pos = line.indexOf(PYSEARCH);
								if (pos!=-1 )
                                {
									// The value runs from just after "S=" to the next double
									// quote, so a link ending in "psSearch.py?...&S=abc"" gives
									// "abc".
									pos = line.indexOf("S=", pos);
									if (pos != -1) {
										end = line.indexOf("\"", pos);
										if (end!=-1) {
											submission.addParam("S", line.substring(pos+2, end));
										}
									}
								}
							}
							continue;
						}
						// A second header line ends this page, so nothing after it is parsed.
						if (processLines == true &&
                            (line.startsWith("First")||
                             line.indexOf("<b>First")!=-1))
                        {
							break;
						}
						// Before the header, and on any line without "<tr", nothing is parsed; a
						// "<tr" line opens a row whose cells the inner loop reads.
						if (processLines ==false ||line.indexOf("<tr") == -1) {
                            continue;
                        }
						name = null;
						String cityState = null;
						email = null;
						// The inner loop stops at "</tr>" or at the email line; in the second case
						// the rest of the row returns to the outer loop, which skips lines without
						// "<tr".
						while ((line = reader.readLine()) != null) {
							if (line.indexOf("</tr>")!= -1) {
								break;
							}
							line = StringHelper.html2text(line).trim();
							if (line.length() == 0) {continue;}
							if (name == null) {
								name = line;
							} else if (cityState == null) {
								pos= line.indexOf("&");
								if (pos!=-1) {
									if (pos == 0) {
										cityState = "";
									} else {
										// For example "Boston, MA&nbsp;" keeps "Boston, MA"; a
										// cell that starts with '&' gives an empty city/state.
										cityState = line.substring(0, pos);
                                    }
								} else {
									cityState = line;
								}
							} else if (email == null) {
								// Lines after the city/state that contain no '@' are ignored while
								// the email is still missing.
								if (line.indexOf("@") != -1) {
									email = line;
									break;
								}
							}
						}
						// A row without a name or an email is dropped without logging; a missing
						// city/state, or one holding "More info at", is stored as "".
						if (name != null && email != null) {

							count++;
							if (cityState == null || cityState.indexOf("More info at") != -1) {
								cityState = "";
							}
							addrs.add(new String[] { name, cityState,	email });
						}
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace(System.out);
					// An I/O error on any page fails the search rather than returning the rows
					// gathered so far as if they were all.
					throw e;
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Checked exceptions other than IOException are wrapped with their text; runtime and
			// I/O exceptions are rethrown unchanged.
			throw new IOException(e.toString());
		}
		return addrs;
	}

	public static void main(String[] args) {
		try {
			String firstName = null, familyName = null, domain = null, address = null, city = null, state = null, country = null;

			// Each flag consumes the following argument; a flag with no value makes args[++i]
			// throw, and the catch prints the trace instead of searching.
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-f")) {
					firstName = args[++i];
				} else if (args[i].equals("-c")) {
					country = args[++i];
				} else if (args[i].equals("-d")) {
					domain = args[++i];
				} else if (args[i].equals("-l")) {
					familyName = args[++i];
				} else if (args[i].equals("-t")) {
					city = args[++i];
				} else if (args[i].equals("-s")) {
					state = args[++i];
				} else if (args[i].equals("-a")) {
					address = args[++i];
				}
			}

			new YahooEmailSearch();
			Collection addrs = YahooEmailSearch.search(firstName, familyName,
					city, state, country, domain);
			System.out.println("Searching ..." );
			// Each entry prints as name, city/state and email; System.exit(0) is reached only when
			// the search completes without an exception.
			for (Iterator iter = addrs.iterator(); iter.hasNext();) {
				String[] namemail = (String[]) iter.next();
				System.out.println("name " + namemail[0] + ", city/state "
						+ namemail[1] + ", email " + namemail[2]);
			}
			System.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}
}
