/*
 * Holds one trimmed, non-null description, with equality and hashing based on that text. It
 * converts to and from an XML Attribute tree whose root "Tip" has one "Description" child.
 */
package com.telnorix.iploc;

import com.telnorix.xml.XmlMetaData.Attribute;

/**
 * Holds a tip with a description.
 */
public class Tip implements Cloneable {
	public static final String TAG_TIP_ENTRY = "Tip";
	public static final String TAG_DESC = "Description";

	private String description;

	public Tip(String desc) {
		setDescription(desc); // throws IllegalArgumentException
	}

	/**
	 * The text is trimmed when set, so tips built from " a " and "a" are equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Tip)) return false;
		Tip tip = (Tip) o;
		return this.description.equals(tip.description);
	}
	
	public int hashCode() {
		return description.hashCode();
	}
	
	public Attribute toXml() {
		Attribute rootAtt = new Attribute(TAG_TIP_ENTRY, "");
		// add children
		rootAtt.addAttribute(new Attribute(TAG_DESC, description));
		return rootAtt;
	}

	/**
	 * A missing Description child leaves the text null, so the constructor throws
	 * IllegalArgumentException. Other runtime errors pass through, and any other throwable is
	 * wrapped in an IllegalArgumentException.
	 */
	public static Tip newTip(Attribute a) {
		if (a == null)
			throw new IllegalArgumentException("null attribute");
		try {
			String description = null;
			try {
				description = a.getString(TAG_DESC);
			} catch (Throwable notFound) {
			}

			return new Tip(description);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public String toString() {
		return toXml().toString(2);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		if (description == null)
			throw new IllegalArgumentException("description is not specified");
		// Leading and trailing whitespace are removed before storing.
		this.description = (description == null ? "" : description.trim());
	}

	public Object clone() {
		try {
			Tip copy = (Tip) super.clone();
			copy.description = (description == null ? "" : new String(
					description));
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(
					"Unexpected CloneNotSupportedException: " + e);
		}
	}
}
