/*
 * Holds one address-book contact, with its postal addresses in the nested SnailAddress, and
 * converts it to and from the Attribute tree of com.telnorix.xml. toXml writes one child per field
 * in a fixed order, and newAddressEntry reads the same tags back, swallowing the failure of any
 * single tag so that absent fields end up empty through the constructor's null handling. The
 * array-taking constructor is where values are normalised: it trims text, defaults a blank type,
 * fills in missing addresses and routes the emails through setEmails. Equality, hashing, the
 * display-name fallback and makeFileName are all derived from the stored email list.
 */
package com.telnorix.iploc.tools;

import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData.Attribute;

import java.util.ArrayList;

/**
 * Every constructor ends in the array-taking one, so a new entry always holds at least one email
 * and two non-null SnailAddress objects, one tagged TAG_WORK_ADDRESS and one tagged
 * TAG_HOME_ADDRESS.
 */
public class AddressEntry implements Cloneable {
	public static final String TAG_ADDRESS_ENTRY = "AddressEntry";

	public static final String FORMAT_HTML = "html";

	public static final String FORMAT_TEXT = "text";

	public static final String TYPE_GROUP = "GroupType";

	public static final String TAG_TYPE = "Type";

	public static final String TAG_NAME = "Name";

	public static final String TAG_EMAIL = "Email";

	public static final String TAG_TITLE = "Title";

	public static final String TAG_GROUP = "Group";

	public static final String TAG_ORGANIZATION = "Organization";

	public static final String TAG_DEPARTMENT = "Department";

	public static final String TAG_WORK_URL = "WorkURL";

	public static final String TAG_WORK_PHONE = "WorkPhone";

	public static final String TAG_WORK_FAX = "WorkFax";

	public static final String TAG_WORK_ADDRESS = "WorkAddress";

	public static final String TAG_SEND_FORMAT = "SendFormat";

	public static final String TAG_HOME_URL = "HomeURL";

	public static final String TAG_HOME_PHONE = "HomePhone";

	public static final String TAG_HOME_FAX = "HomeFax";

	public static final String TAG_HOME_ADDRESS = "HomeAddress";

	public static final String TAG_PAGER = "Pager";

	public static final String TAG_MOBILE = "Mobile";

	public static final String TAG_NOTE = "Note";

	/**
	 * A postal address whose tag becomes the XML element name. That tag is what tells the work
	 * address and the home address apart both in toXml and when newAddressEntry reads them back.
	 */
	public static class SnailAddress implements Cloneable {
		public static final String TAG_STREET = "Street";

		public static final String TAG_CITY = "City";

		public static final String TAG_ZIP = "ZIP";

		public static final String TAG_STATE = "State";

		public static final String TAG_COUNTRY = "Country";

		/**
		 * Set once by the constructor and never changed by a setter; null is rejected there.
		 */
		private String tag;

		private String street;

		private String city;

		private String zip;

		private String state;

		private String country;

		/**
		 * Nulls become empty strings but, unlike the setters, values are not trimmed here. An
		 * address built this way can therefore keep surrounding blanks that a later setStreet call
		 * would remove.
		 */
		public SnailAddress(final String aTag, final String aStreet, final String aCity, final String aZip,
				final String aState, final String aCountry) {
			if (aTag == null) {
				throw new IllegalArgumentException("No snail address tag");
			}
			tag = aTag;
			street = aStreet == null ? "" : aStreet;
			city = aCity == null ? "" : aCity;
			zip = aZip == null ? "" : aZip;
			state = aState == null ? "" : aState;
			country = aCountry == null ? "" : aCountry;
		}

		/**
		 * Emits all five children even when they are empty, so newSnailAddress finds every tag
		 * when it reads this output back.
		 */
		public Attribute toXml() {
			final Attribute xmlBean = new Attribute(tag, "");
			xmlBean.addAttribute(new Attribute(TAG_STREET, street));
			xmlBean.addAttribute(new Attribute(TAG_CITY, city));
			xmlBean.addAttribute(new Attribute(TAG_ZIP, zip));
			xmlBean.addAttribute(new Attribute(TAG_STATE, state));
			xmlBean.addAttribute(new Attribute(TAG_COUNTRY, country));

			return xmlBean;
		}

		/**
		 * Each part is read on its own and any Throwable is ignored, so a missing child only
		 * leaves that part null, and the constructor turns it into "". Only a null tag or
		 * attribute, rejected above, makes the call fail.
		 */
		public static SnailAddress newSnailAddress(final String tag, Attribute attr) {
			if (tag == null) {
				throw new IllegalArgumentException("null tag");
			}
			if (attr == null) {
				throw new IllegalArgumentException("null attribute");
			}
			try {
				String aStreet = null;
				String aCity = null;
				String aZip = null;
				String aState = null;
				String aCountry = null;

				try {
					aStreet = attr.getString(SnailAddress.TAG_STREET);
				} catch (Throwable ignore) {
				}
				try {
					aCity = attr.getString(SnailAddress.TAG_CITY);
				} catch (Throwable ignore) {
				}
				try {
					aZip = attr.getString(SnailAddress.TAG_ZIP);
				} catch (Throwable ignore) {
				}
				try {
					aState = attr.getString(SnailAddress.TAG_STATE);
				} catch (Throwable ignore) {
				}
				try {
					aCountry = attr.getString(SnailAddress.TAG_COUNTRY);
				} catch (Throwable ignore) {
				}

				return new SnailAddress(tag, aStreet, aCity, aZip, aState, aCountry);
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Throwable t) {
				throw new IllegalArgumentException(t.toString());
			}
		}

		public String toString() {
			return toXml().toString(2);
		}

		/**
		 * Joins the non-empty parts in the order street, city, state, zip, country, putting a
		 * semicolon after each part except the country. For example street "1 Main St", city "",
		 * state "CA", zip "90000" and country "" give "1 Main St;CA;90000;", with a trailing
		 * semicolon because the country is empty.
		 */
		public String toSimpleString() {
			final StringBuffer sb = new StringBuffer();
			if (street.length() > 0) {
				sb.append(street + ";");
			}
			if (city.length() > 0) {
				sb.append(city + ";");
			}
			if (state.length() > 0) {
				sb.append(state + ";");
			}
			if (zip.length() > 0) {
				sb.append(zip + ";");
			}
			if (country.length() > 0) {
				sb.append(country);
			}
			return sb.toString();
		}

		/**
		 * @see java.lang.Object#clone()
		 */
		public Object clone() {
			try {
				// Use Object's method to make an exact bitwise copy
				final SnailAddress n = (SnailAddress) super.clone();

				// Deep copy immutable objects too, just in case, paranoia
				n.tag = tag == null ? "" : new String(tag);
				n.street = street == null ? "" : new String(street);
				n.city = city == null ? "" : new String(city);
				n.zip = zip == null ? "" : new String(zip);
				n.state = state == null ? "" : new String(state);
				n.country = country == null ? "" : new String(country);

				return n;
			} catch (CloneNotSupportedException e) {
				// We have already declared that we support Cloneables,
				// so this is impossible. If it does happen, than we really need
				// to know about it
				throw new RuntimeException("Unexpected CloneNotSupportedException: " + e);
			}
		}

		public String getStreet() {
			return street;
		}

		/**
		 * Each setter trims its value and maps null to "", which keeps the length() checks in
		 * toSimpleString free of null checks.
		 */
		public void setStreet(final String street) {
			this.street = street == null ? "" : street.trim();
		}

		public String getCity() {
			return city;
		}

		public void setCity(final String city) {
			this.city = city == null ? "" : city.trim();
		}

		public String getZip() {
			return zip;
		}

		public void setZip(final String zip) {
			this.zip = zip == null ? "" : zip.trim();
		}

		public String getState() {
			return state;
		}

		public void setState(final String state) {
			this.state = state == null ? "" : state.trim();
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(final String country) {
			this.country = country == null ? "" : country.trim();
		}
	}

	/**
	 * Set to "rfc822" by the array-taking constructor when it is null or blank; setType does not
	 * apply that default.
	 */
	private String type;

	private String name;

	/**
	 * Raw ArrayList of String. addEmails only ever adds trimmed, lower-cased, non-empty addresses,
	 * and getEmails casts each element back to String.
	 */
	private ArrayList emails;

	private String group;

	private String title;

	private String organization;

	private String department;

	private String workURL;

	private String workPhone;

	private String workFax;

	private SnailAddress workAddress;

	private String homeURL;

	private String homePhone;

	private String homeFax;

	private SnailAddress homeAddress;

	private String pager;

	private String mobile;

	private String note;

	/** html or text. */
	private String sendFormat;

	/**
	 * The convenience constructors pass "" for every other text field and fresh empty work and
	 * home addresses, so sendFormat starts as "" here. A null email reaches addEmails as a
	 * one-element array holding null, which is skipped, and the constructor then throws because no
	 * address was stored.
	 */
	public AddressEntry(final String email) {
		this("", "", email, "", "", "", "", "", "", "", new SnailAddress(TAG_WORK_ADDRESS, "", "", "", "", ""), "",
				"", "", new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", ""), "", "", "", "");
	}

	public AddressEntry(final String name, final String email) {
		this("", name, email, "", "", "", "", "", "", "", new SnailAddress(TAG_WORK_ADDRESS, "", "", "", "", ""), "",
				"", "", new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", ""), "", "", "", "");
	}

	public AddressEntry(final String type, final String name, final String email) {
		this(type, name, email, "", "", "", "", "", "", "", new SnailAddress(TAG_WORK_ADDRESS, "", "", "", "", ""),
				"", "", "", new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", ""), "", "", "", "");
	}

	public AddressEntry(final String type, final String name, final String email, String group) {
		this(type, name, email, group, "", "", "", "", "", "", new SnailAddress(TAG_WORK_ADDRESS, "", "", "", "", ""),
				"", "", "", new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", ""), "", "", "", "");
	}

	public AddressEntry(final String type, final String name, final String email, String group, String title,
			String organization, String department, String workURL, String workPhone, String workFax,
			SnailAddress workAddress, String homeURL, String homePhone, String homeFax, SnailAddress homeAddress,
			String pager, String mobile, String note, String aSendFormat) {
		// Wraps the single address in an array so that all validation happens in one place,
		// setEmails.
		this(type, name, new String[] { email }, group, title, organization, department, workURL, workPhone, workFax,
				workAddress, homeURL, homePhone, homeFax, homeAddress, pager, mobile, note, aSendFormat);
	}

	public AddressEntry(final String type, final String name, final String[] emails, String group, final String title,
			final String organization, final String department, final String workURL, final String workPhone,
			final String workFax, final SnailAddress workAddress, final String homeURL, final String homePhone,
			final String homeFax, final SnailAddress homeAddress, final String pager, final String mobile,
			final String note, final String aSendFormat) {
		// A blank type falls back to "rfc822", while a non-blank type is stored untrimmed. Every
		// other field below is trimmed and null becomes "".
		this.type = type == null || type.trim().length() == 0 ? "rfc822" : type;
		this.name = name == null ? "" : name.trim();
		// Throws IllegalArgumentException when the array is null or empty, or when splitting
		// leaves no non-empty address, so an entry never starts out without an email.
		setEmails(emails);
		this.group = group == null ? "" : group.trim();
		this.title = title == null ? "" : title.trim();
		this.organization = organization == null ? "" : organization.trim();
		this.department = department == null ? "" : department.trim();
		this.workURL = workURL == null ? "" : workURL.trim();
		this.workPhone = workPhone == null ? "" : workPhone.trim();
		this.workFax = workFax == null ? "" : workFax.trim();
		// A null address is replaced by an empty one carrying the matching tag, which lets toXml
		// and clone call methods on both addresses without checks.
		this.workAddress = workAddress != null ? workAddress : new SnailAddress(TAG_WORK_ADDRESS, "", "", "", "", "");

		this.homeURL = homeURL == null ? "" : homeURL.trim();
		this.homePhone = homePhone == null ? "" : homePhone.trim();
		this.homeFax = homeFax == null ? "" : homeFax.trim();
		this.homeAddress = homeAddress != null ? homeAddress : new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", "");

		this.pager = pager == null ? "" : pager.trim();
		this.mobile = mobile == null ? "" : mobile.trim();
		this.note = note == null ? "" : note.trim();
		this.sendFormat = aSendFormat == null ? "" : aSendFormat.trim();
	}

	/**
	 * Two entries are equal when their comma-joined email strings match ignoring case. Order
	 * matters: entries holding {"a@x", "b@x"} and {"b@x", "a@x"} are not equal.
	 */
	public boolean equals(final Object object) {
		final AddressEntry aEntry = (AddressEntry) object;
		return getEmail().equalsIgnoreCase(aEntry.getEmail());
	}

	public int hashCode() {
		// Lower-cases before hashing so that entries equal under equalsIgnoreCase also get the
		// same hash.
		return getEmail().toLowerCase().hashCode();
	}

	/**
	 * Writes one Email child per stored address rather than the joined string, so newAddressEntry
	 * can read them back as an array with getStrings. Group and title are included when non-null;
	 * the constructor and setters never leave them null.
	 */
	public Attribute toXml() {
		Attribute xmlBean = new Attribute(TAG_ADDRESS_ENTRY, "");
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_TYPE, type));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_NAME, name));
		for (int i = 0; i < emails.size(); i++) {
			xmlBean.addAttribute(new Attribute(AddressEntry.TAG_EMAIL, (String) emails.get(i)));
		}

		if (group != null) {
			xmlBean.addAttribute(new Attribute(AddressEntry.TAG_GROUP, group));
		}

		if (title != null) {
			xmlBean.addAttribute(new Attribute(AddressEntry.TAG_TITLE, title));
		}
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_ORGANIZATION, organization));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_DEPARTMENT, department));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_WORK_URL, workURL));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_WORK_PHONE, workPhone));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_WORK_FAX, workFax));

		xmlBean.addAttribute(workAddress.toXml());

		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_HOME_URL, homeURL));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_HOME_PHONE, homePhone));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_HOME_FAX, homeFax));

		xmlBean.addAttribute(homeAddress.toXml());

		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_PAGER, pager));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_MOBILE, mobile));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_NOTE, note));
		xmlBean.addAttribute(new Attribute(AddressEntry.TAG_SEND_FORMAT, sendFormat));

		return xmlBean;
	}

	/**
	 * Any Email tag that yields no usable address makes the constructor throw
	 * IllegalArgumentException, which passes straight through the RuntimeException branch. Every
	 * other missing tag just leaves its field empty, or "rfc822" for the type.
	 */
	public static AddressEntry newAddressEntry(Attribute attr) {
		if (attr == null) {
			throw new IllegalArgumentException("null attribute");
		}
		try {
			String aType = null;
			String aName = null;
			String[] aEmails = null;
			String aGroup = null;
			String aTitle = null;
			String aOrganization = null;
			String aDepartment = null;
			String aWorkURL = null;
			String aWorkPhone = null;
			String aWorkFax = null;
			SnailAddress aWorkAddress = null;
			String aHomeURL = null;
			String aHomePhone = null;
			String aHomeFax = null;
			SnailAddress aHomeAddress = null;
			String aPager = null;
			String aMobile = null;
			String aNote = null;
			// Starts as FORMAT_TEXT and keeps that value only when reading the SendFormat tag
			// throws. If the read returns null, the constructor stores "".
			String aSendFormat = FORMAT_TEXT;

			try {
				aType = attr.getString(AddressEntry.TAG_TYPE);
			} catch (Throwable ignore) {

			}
			try {
				aName = attr.getString(AddressEntry.TAG_NAME);
			} catch (Throwable ignore) {

			}
			try {
				aEmails = attr.getStrings(AddressEntry.TAG_EMAIL);
			} catch (Throwable ignore) {

			}
			try {
				aGroup = attr.getString(AddressEntry.TAG_GROUP);
			} catch (Throwable ignore) {

			}
			try {
				aTitle = attr.getString(AddressEntry.TAG_TITLE);
			} catch (Throwable ignore) {

			}
			try {
				aOrganization = attr.getString(AddressEntry.TAG_ORGANIZATION);
			} catch (Throwable ignore) {

			}
			try {
				aDepartment = attr.getString(AddressEntry.TAG_DEPARTMENT);
			} catch (Throwable ignore) {

			}
			try {
				aWorkURL = attr.getString(AddressEntry.TAG_WORK_URL);
			} catch (Throwable ignore) {

			}
			try {
				aWorkPhone = attr.getString(AddressEntry.TAG_WORK_PHONE);
			} catch (Throwable ignore) {

			}
			try {
				aWorkFax = attr.getString(AddressEntry.TAG_WORK_FAX);
			} catch (Throwable ignore) {

			}
			try {
				// A missing WorkAddress child makes newSnailAddress throw on the null attribute;
				// the error is swallowed and the constructor then substitutes an empty work
				// address.
				aWorkAddress = SnailAddress.newSnailAddress(TAG_WORK_ADDRESS, attr.getAttribute(AddressEntry.TAG_WORK_ADDRESS));
			} catch (Throwable ignore) {

			}
			try {
				aHomeURL = attr.getString(AddressEntry.TAG_HOME_URL);
			} catch (Throwable ignore) {

			}
			try {
				aHomePhone = attr.getString(AddressEntry.TAG_HOME_PHONE);
			} catch (Throwable ignore) {

			}
			try {
				aHomeFax = attr.getString(AddressEntry.TAG_HOME_FAX);
			} catch (Throwable ignore) {

			}
			try {
				aHomeAddress = SnailAddress.newSnailAddress(TAG_HOME_ADDRESS, attr.getAttribute(AddressEntry.TAG_HOME_ADDRESS));
			} catch (Throwable ignore) {

			}
			try {
				aPager = attr.getString(AddressEntry.TAG_PAGER);
			} catch (Throwable ignore) {

			}
			try {
				aMobile = attr.getString(AddressEntry.TAG_MOBILE);
			} catch (Throwable ignore) {

			}
			try {
				aNote = attr.getString(AddressEntry.TAG_NOTE);
			} catch (Throwable ignore) {

			}
			try {
				aSendFormat = attr.getString(AddressEntry.TAG_SEND_FORMAT);
			} catch (Throwable ignore) {

			}

			return new AddressEntry(aType, aName, aEmails, aGroup, aTitle, aOrganization, aDepartment, aWorkURL,
					aWorkPhone, aWorkFax, aWorkAddress, aHomeURL, aHomePhone, aHomeFax, aHomeAddress, aPager, aMobile,
					aNote, aSendFormat);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new IllegalArgumentException(t.toString());
		}
	}

	/**
	 * Returns a file name from a email.
	 */
	public String makeFileName() {
		final StringBuffer sb = new StringBuffer(128);
		final String aEmail = getEmail();
		for (int i = 0; i < aEmail.length(); i++) {
			if (Character.isLetterOrDigit(aEmail.charAt(i))) {
				sb.append(aEmail.charAt(i));
			} else {
				// probably it's some foreign symbol
				int uc = Character.getNumericValue(aEmail.charAt(i));
				if (uc < 0) {
					uc = new Character(aEmail.charAt(i)).hashCode();
				}
				if (uc < 0) {
					throw new IllegalArgumentException(
							"Unable to find unicode/hashcode for " + aEmail.charAt(i));
				}
				sb.append(String.valueOf(uc));
			}
		}
		sb.append(".xml");
		return sb.toString();
	}

	public String toString() {
		return toXml().toString(2);
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type == null ? "" : type.trim();
	}

	/**
	 * Falls back to getEmail when no name is set, so callers always get a non-empty label while
	 * the entry still holds an email.
	 */
	public String getName() {
		if (name == null || name.length() == 0) {
			return getEmail();
		}
		return name;
	}

	public void setName(final String name) {
		this.name = name == null ? "" : name.trim();
	}

	/**
	 * Returns all addresses joined with commas, or "" when the list is empty. equals, hashCode and
	 * makeFileName depend on this string.
	 */
	public String getEmail() {
		String[] aEmails = getEmails();
		if (aEmails == null || aEmails.length == 0) {
			return "";
		}
		return StringHelper.join(aEmails, ",");
	}

	/**
	 * Builds a new array on each call, so changing the returned array does not touch the stored
	 * list.
	 */
	public String[] getEmails() {
		String[] aEmails = new String[emails.size()];
		for (int i = 0; i < emails.size(); i++) {
			aEmails[i] = (String) emails.get(i);
		}
		return aEmails;
	}

	public String getAllEmailsAsString() {
		return StringHelper.join(getEmails(), ",");
	}

	public void setEmail(String email) {
		setEmails(StringHelper.split(email, ",;: \t\n"));
	}

	/**
	 * Reuses the existing list after clearing it. The list is null only during construction, which
	 * is when it is created here.
	 */
	public void setEmails(String[] emails) {
		if (emails == null || emails.length == 0) {
			throw new IllegalArgumentException("email is not specified");
		}
		if (this.emails == null) {
			this.emails = new ArrayList();
		} else {
			this.emails.clear();
		}
		addEmails(emails);
	}

	/**
	 * Appends to the list, so adding an address that is already present stores it a second time.
	 */
	public void addEmail(String email) {
		addEmails(StringHelper.split(email, ",;: \t\n"));
	}

	public void addEmails(String[] emails) {
		if (emails == null || emails.length == 0) {
			throw new IllegalArgumentException("email is not specified");
		}
		if (this.emails == null) {
			this.emails = new ArrayList();
		}
		for (int i = 0; i < emails.length; i++) {
			if (emails[i] != null) {
				String[] aEmails = StringHelper.split(emails[i], ",;: \t\n");
				for (int j = 0; j < aEmails.length; j++) {
					if (aEmails[j] != null) {
						aEmails[j] = aEmails[j].trim().toLowerCase();
						if (aEmails[j].length() > 0) {
							this.emails.add(aEmails[j]);
						}
					}
				}
			}
		}
		if (this.emails.size() == 0) {
			throw new IllegalArgumentException("email is not specified");
		}
	}

	public void removeEmail(String email) {
		removeEmails(StringHelper.split(email, ",;: \t\n"));
	}

	/**
	 * Each piece is normalised the same way as in addEmails and removes only its first match. An
	 * address stored twice therefore needs two removals. Unlike addEmails, this method may leave
	 * the list empty.
	 */
	public void removeEmails(String[] emails) {
		if (emails == null || emails.length == 0) {
			throw new IllegalArgumentException("email is not specified");
		}
		if (this.emails == null) {
			return;
		}
		for (int i = 0; i < emails.length; i++) {
			if (emails[i] != null) {
				String[] aEmails = StringHelper.split(emails[i], ",;: \t\n");
				for (int j = 0; j < aEmails.length; j++) {
					if (aEmails[j] != null) {
						aEmails[j] = aEmails[j].trim().toLowerCase();
						if (aEmails[j].length() > 0) {
							// The match is exact on the normalised text; stored values are
							// lower-case, so the removal ignores the case of the input.
							int idx = this.emails.indexOf(aEmails[j]);
							if (idx != -1) {
								this.emails.remove(idx);
							}
						}
					}
				}
			}
		}
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(final String group) {
		this.group = group == null ? "" : group.trim();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title == null ? "" : title.trim();
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(final String org) {
		this.organization = org == null ? "" : org.trim();
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(final String department) {
		this.department = department == null ? "" : department.trim();
	}

	public String getWorkURL() {
		return workURL;
	}

	public void setWorkURL(final String workURL) {
		this.workURL = workURL == null ? "" : workURL.trim();
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(final String homePhone) {
		this.homePhone = homePhone == null ? "" : homePhone.trim();
	}

	public String getHomeFax() {
		return homeFax;
	}

	public void setHomeFax(final String homeFax) {
		this.homeFax = homeFax == null ? "" : homeFax.trim();
	}

	public SnailAddress getHomeAddress() {
		return homeAddress;
	}

	/**
	 * Stores the reference as given, without the null replacement the constructor applies.
	 */
	public void setHomeAddress(SnailAddress homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(final String workPhone) {
		this.workPhone = workPhone == null ? "" : workPhone.trim();
	}

	public String getWorkFax() {
		return workFax;
	}

	public void setWorkFax(final String fax) {
		this.workFax = fax == null ? "" : fax.trim();
	}

	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(final String url) {
		this.homeURL = url == null ? "" : url.trim();
	}

	public SnailAddress getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(SnailAddress workAddress) {
		this.workAddress = workAddress;
	}

	public String getPager() {
		return pager;
	}

	public void setPager(final String pager) {
		this.pager = pager == null ? "" : pager.trim();
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(final String mobile) {
		this.mobile = mobile == null ? "" : mobile.trim();
	}

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note == null ? "" : note.trim();
	}

	public String getSendFormat() {
		return sendFormat;
	}

	/**
	 * Unlike the other setters, null is kept as null here instead of becoming "".
	 */
	public void setSendFormat(final String sendFormat) {
		this.sendFormat = sendFormat == null ? null : sendFormat.trim();
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		try {
			// Use Object's method to make an exact bitwise copy
			final AddressEntry n = (AddressEntry) super.clone();

			// Deep copy immutable objects too, just in case, paranoia
			n.type = type == null ? "" : new String(type);
			n.name = name == null ? "" : new String(name);
			// The email list is copied, so adding or removing an address on the clone leaves this
			// entry as it is.
			n.emails = new ArrayList(emails);
			n.group = group == null ? "" : new String(group);
			n.title = title == null ? "" : new String(title);
			n.organization = organization == null ? "" : new String(organization);
			n.department = department == null ? "" : new String(department);
			n.workURL = workURL == null ? "" : new String(workURL);
			n.workPhone = workPhone == null ? "" : new String(workPhone);
			n.workFax = workFax == null ? "" : new String(workFax);
			// Each address is cloned rather than shared, so editing the clone's address leaves
			// this entry's address unchanged.
			n.workAddress = (SnailAddress) workAddress.clone();
			n.homeURL = homeURL == null ? "" : new String(homeURL);
			n.homePhone = homePhone == null ? "" : new String(homePhone);
			n.homeFax = homeFax == null ? "" : new String(homeFax);
			n.homeAddress = (SnailAddress) homeAddress.clone();
			n.pager = pager == null ? "" : new String(pager);
			n.mobile = mobile == null ? "" : new String(mobile);
			n.note = note == null ? "" : new String(note);
			// A null send format, which only setSendFormat can produce, becomes "" in the copy.
			n.sendFormat = sendFormat == null ? "" : new String(sendFormat);

			return n;
		} catch (CloneNotSupportedException e) {
			// We have already declared that we support Cloneables,
			// so this is impossible. If it does happen, than we really need
			// to know about it
			throw new RuntimeException("Unexpected CloneNotSupportedException: " + e);
		}
	}
}
