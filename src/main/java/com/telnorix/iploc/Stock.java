/*
 * Models one stock holding whose saved settings (symbol, company, share count, purchase price,
 * alert expression, alert address) round-trip through XML via newStock and toXml, while the live
 * quote fields are transient and filled by initialize from a quote web page. The page is read line
 * by line: rows after the "Last" cell are cut at the &nbsp; separators, and each value goes
 * through parseFloat. checkForNotification chains initialize, evaluate and _notifyStock, which
 * mails an alert on a background thread at most once every two hours. evaluate splits the
 * expression with Condition.newCondition and computes each side with one shared,
 * class-synchronized JEP parser.
 */
package com.telnorix.iploc;

import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.license.User;
import com.telnorix.iploc.util.ConfigManager;
import org.nfunk.jep.JEP;
import com.telnorix.mail.BulkMailer;
import com.telnorix.util.LocalHost;
import com.telnorix.xml.XmlMetaData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Only the non-transient fields survive serialization, so a deserialized Stock reports zero quotes
 * until initialize runs again.
 */
public class Stock implements Serializable, Cloneable {
	/**
	 * initialize appends "&Symbol=" and the URL-encoded symbol to this address.
	 */
	public static final String TARGET = "http://moneycentral.msn.com/scripts/webquote.dll?ipage=qd&SUBMIT1=Go";
	/**
	 * Ends in "Symbol=", so getIndex only appends the encoded index name.
	 */
	public static final String INDEX_TARGET = "http://moneycentral.msn.com/scripts/webquote.dll?iPage=qd&Symbol=";
	/**
	 * Rows are parsed only after a line containing this cell appears; earlier lines are buffered
	 * but skipped.
	 */
	public static final String LAST = "<TD>Last</TD>";
	/**
	 * Values in a quote row follow this entity, so its length (6) is added to each found position
	 * to reach the text.
	 */
	public static final String SPACE = "&nbsp;";
	public static final String TAG_STOCK = "Stock";
	public static final String TAG_SYMBOL = "Symbol";
	public static final String TAG_COUNT = "Count";
	public static final String TAG_URL = "URL";
	public static final String TAG_EXPR = "Expression";
	public static final String TAG_NOTIFY_EMAIL = "NotifyEmail";
	public static final String TAG_LAST_NOTIFIED = "LastNotified";
	public static final String TAG_DATE = "Date";
	public static final String TAG_INITIAL_PRICE = "InitialPrice";
	public static final String TAG_COMPANY = "Company";

	/**
	 * The six codes match the positions of their signs in OPERATORS, e.g. OPERATOR_LE is 3 and
	 * OPERATORS[3] is "<=".
	 */
	public static final int OPERATOR_EQ = 0;
	public static final int OPERATOR_NE = 1;
	public static final int OPERATOR_LT = 2;
	public static final int OPERATOR_LE = 3;
	public static final int OPERATOR_GT = 4;
	public static final int OPERATOR_GE = 5;

	/**
	 * Holds one comparison split into a left expression, a right expression and an operator code;
	 * the sides are JEP expression text, evaluated later by Stock.evaluate.
	 */
	public static class Condition implements Serializable {
		protected String lhsExpr;
		protected String rhsExpr;
		protected int oper;

		public Condition() {
		}

		public Condition(final String lhsExpr, final String rhsExpr,
				final int oper) {
			setLhsExpr(lhsExpr);
			setRhsExpr(rhsExpr);
			setOperator(oper);
		}

		/**
		 * Splits at the first operator found, searching in the order written, and returns null for
		 * null or empty input, for text with no operator, or when either side trims to empty.
		 * Example: "price >= 20" has no "<=" or "<", so the ">=" at position 6 gives lhs "price",
		 * rhs "20", OPERATOR_GE; "price >" gives null because rhs is empty.
		 */
		public static Condition newCondition(final String expr) {
			if (expr == null || expr.length() == 0) {
				return null;
			}
			int oper = -1;
			String lhsExpr = null, rhsExpr = null;
			int pos = -1;
			// "<=" is tried before "<" so "a<=b" is not cut at "<" into lhs "a" and rhs "=b"; the
			// same holds for ">=" before ">".
			if ((pos = expr.indexOf("<=")) != -1) {
				oper = OPERATOR_LE;
				lhsExpr = expr.substring(0, pos).trim();
				rhsExpr = expr.substring(pos + 2).trim();
			} else if ((pos = expr.indexOf("<")) != -1) {
				oper = OPERATOR_LT;
				lhsExpr = expr.substring(0, pos).trim();
				rhsExpr = expr.substring(pos + 1).trim();
			} else if ((pos = expr.indexOf(">=")) != -1) {
				oper = OPERATOR_GE;
				lhsExpr = expr.substring(0, pos).trim();
				rhsExpr = expr.substring(pos + 2).trim();
			} else if ((pos = expr.indexOf(">")) != -1) {
				oper = OPERATOR_GT;
				lhsExpr = expr.substring(0, pos).trim();
				rhsExpr = expr.substring(pos + 1).trim();
			} else if ((pos = expr.indexOf("!=")) != -1) {
				oper = OPERATOR_NE;
				lhsExpr = expr.substring(0, pos).trim();
				rhsExpr = expr.substring(pos + 2).trim();
			} else if ((pos = expr.indexOf("==")) != -1) {
				oper = OPERATOR_EQ;
				lhsExpr = expr.substring(0, pos).trim();
				rhsExpr = expr.substring(pos + 2).trim();
			} else if ((pos = expr.indexOf("=")) != -1) {
				oper = OPERATOR_EQ;
				lhsExpr = expr.substring(0, pos).trim();
				rhsExpr = expr.substring(pos + 1).trim();
			}
			// oper stays -1 only when no branch matched, which also leaves both sides null.
			if (oper == -1 || lhsExpr == null || lhsExpr.length() == 0
					|| rhsExpr == null || rhsExpr.length() == 0) {
				return null;
			}
			return new Condition(lhsExpr, rhsExpr, oper);
		}

		public String getLhsExpr() {
			return lhsExpr;
		}

		public void setLhsExpr(final String lhsExpr) {
			this.lhsExpr = lhsExpr;
		}

		public String getRhsExpr() {
			return rhsExpr;
		}

		/**
		 * Returns the index into VARIABLES whose name equals the whole left side, ignoring case,
		 * or -1 when lhs is empty or a compound expression such as "price*2".
		 */
		public int getVariable() {
			if (lhsExpr == null || lhsExpr.length() == 0) {
				return -1;
			}
			for (int i = 0; i < VARIABLES.length; i++) {
				if (lhsExpr.equalsIgnoreCase(VARIABLES[i])) {
					return i;
				}
			}
			return -1;
		}

		public void setRhsExpr(final String rhsExpr) {
			this.rhsExpr = rhsExpr;
		}

		public int getOperator() {
			return oper;
		}

		public void setOperator(final int oper) {
			this.oper = oper;
		}

		public String toString() {
			return super.toString() + ",lhsExpr=" + lhsExpr + ",rhsExpr="
					+ rhsExpr + ",oper=" + oper;
		}

	}

	/**
	 * Orders stocks by symbol ignoring case, so the order holds when initialize sets the price
	 * and upper-cases the symbol; two holdings of one symbol compare as equal.
	 */
	public static class SymbolComparator implements Comparator {
		/**
		 * Throws ClassCastException for anything that is not a Stock, and NullPointerException
		 * when the first stock's symbol is null.
		 */
		public int compare(Object o1, Object o2) throws ClassCastException {
			Stock s1 = (Stock) o1;
			Stock s2 = (Stock) o2;
			return s1.getSymbol().compareToIgnoreCase(s2.getSymbol());
		}
	}

	/**
	 * Indexed by the OPERATOR_ codes, so the sign for a Condition is
	 * OPERATORS[cond.getOperator()].
	 */
	public static final String[] OPERATORS = { "=", "!=", "<", "<=", ">", ">=" };
	/**
	 * Names that Condition.getVariable matches against; the evaluator defines these and several
	 * more, such as volume, pe and rating.
	 */
	public static final String[] VARIABLES = { "pricePaid", "price", "open",
			"previousClose", "low", "high", "low52", "high52",
			"pricePaidChange", "pricePaidChangeInPercent", "todayChange",
			"todayChangeInPercent", "marketValue" };

	/**
	 * Upper-cased in place by initialize, which changes getID and therefore hashCode.
	 */
	protected String symbol;
	protected String company = ""; // as setCompany(null) gives; a stock typed in the editer has no name
	protected String url;
	protected String expr;
	protected String notifyEmail;
	/**
	 * Number of shares held; getMarketValue multiplies the price by it.
	 */
	protected int count;
	/**
	 * Milliseconds since the epoch; setDate replaces 0 with the current time.
	 */
	protected long date;
	/**
	 * Milliseconds since the epoch of the last alert sent; 0 means none, which lets the first
	 * matching check notify at once.
	 */
	protected long lastNotified;
	/**
	 * Price paid, exposed to expressions as pricePaid; initialize copies the first parsed price
	 * into it while it is still 0.
	 */
	protected float initialPrice;
	/**
	 * These quote fields are filled only by initialize or the full constructor and are not
	 * serialized.
	 */
	protected transient float price;
	protected transient float open;
	protected transient float previousClose;
	protected transient float low;
	protected transient float high;
	protected transient float low52;
	protected transient float high52;
	protected transient float volume;
	protected transient float pe;
	protected transient float marketCap;
	protected transient float avgVolume;
	protected transient float earningShare;
	protected transient float divShare;
	protected transient float outShares;
	protected transient String exchange;
	protected transient int rating;
	protected transient float instOwnership;

	public Stock() {
	}

	/**
	 * Sets only the persisted fields, so quotes start at zero; a date of 0 becomes now and a null
	 * address becomes the licensed user's email.
	 */
	public Stock(final String symbol, final String company,
			final float initialPrice, final String url, final int count,
			final long date, final String expr, final String notifyEmail,
			long lastNotified) {
		setSymbol(symbol);
		setCompany(company);
		setInitialPrice(initialPrice);
		setURL(url);
		setDate(date);
		setCount(count);
		setExpression(expr);
		setNotifyEmail(notifyEmail);
		setLastNotified(lastNotified);
	}

	/**
	 * Sets persisted and quote fields alike; clone uses it to copy a stock including its last
	 * quotes.
	 */
	public Stock(final String symbol, final String company,
			final float initialPrice, final String url, final long date,
			final String expr, final String notifyEmail, long lastNotified,
			final int count, float price, float open, float previousClose,
			float low, float high, float low52, float high52, float volume,
			float pe, float marketCap, float avgVolume, float earningShare,
			float divShare, float outShares, String exchange, int rating,
			float instOwnership) {
		setSymbol(symbol);
		setURL(url);
		setDate(date);
		setCount(count);
		setExpression(expr);
		setNotifyEmail(notifyEmail);
		setLastNotified(lastNotified);
		setCompany(company);
		setInitialPrice(initialPrice);
		setPrice(price);
		setOpen(open);
		setPreviousClose(previousClose);
		setLow(low);
		setHigh(high);
		setLow52(low52);
		setHigh52(high52);
		setVolume(volume);
		setPe(pe);
		setMarketCap(marketCap);
		setAvgVolume(avgVolume);
		setEarningShare(earningShare);
		setDivShare(divShare);
		setOutShares(outShares);
		setExchange(exchange);
		setRating(rating);
		setInstOwnership(instOwnership);
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getInitialPrice() {
		return initialPrice;
	}

	public void setInitialPrice(float initialPrice) {
		this.initialPrice = initialPrice;
	}

	/**
	 * Absolute gain since purchase, e.g. paid 10 and now 12.5 gives 2.5.
	 */
	public float getInitialChange() {
		return price - initialPrice;
	}

	/**
	 * Fraction rather than percent: paid 10, now 12.5 gives 0.25; a price paid of 0 or less gives
	 * 0 instead of dividing by it.
	 */
	public float getInitialPChange() {
		if (initialPrice > 0)
			return (price - initialPrice) / initialPrice;
		else
			return 0;
	}

	public float getTodayChange() {
		return price - open;
	}

	/**
	 * Measured against the open, not the previous close; an open of 0 or less gives 0, e.g. open
	 * 20 and price 21 gives 0.05.
	 */
	public float getTodayPChange() {
		if (open > 0)
			return (price - open) / open;
		else
			return 0;
	}

	/**
	 * Example: price 12.5 and count 100 give 1250.
	 */
	public float getMarketValue() {
		return price * count;
	}

	public float getOpen() {
		return open;
	}

	public void setOpen(float open) {
		this.open = open;
	}

	public float getPreviousClose() {
		return previousClose;
	}

	public void setPreviousClose(float previousClose) {
		this.previousClose = previousClose;
	}

	public float getLow() {
		return low;
	}

	public void setLow(float low) {
		this.low = low;
	}

	public float getHigh() {
		return high;
	}

	public void setHigh(float high) {
		this.high = high;
	}

	public float getLow52() {
		return low52;
	}

	public void setLow52(float low52) {
		this.low52 = low52;
	}

	public float getHigh52() {
		return high52;
	}

	public void setHigh52(float high52) {
		this.high52 = high52;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getPe() {
		return pe;
	}

	public void setPe(float pe) {
		this.pe = pe;
	}

	public float getMarketCap() {
		return marketCap;
	}

	public void setMarketCap(float marketCap) {
		this.marketCap = marketCap;
	}

	public float getAvgVolume() {
		return avgVolume;
	}

	public void setAvgVolume(float avgVolume) {
		this.avgVolume = avgVolume;
	}

	public float getEarningShare() {
		return earningShare;
	}

	public void setEarningShare(float earningShare) {
		this.earningShare = earningShare;
	}

	public float getDivShare() {
		return divShare;
	}

	public void setDivShare(float divShare) {
		this.divShare = divShare;
	}

	public float getOutShares() {
		return outShares;
	}

	public void setOutShares(float outShares) {
		this.outShares = outShares;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public float getInstOwnership() {
		return instOwnership;
	}

	public void setInstOwnership(float instOwnership) {
		this.instOwnership = instOwnership;
	}

	public String toString() {
		return super.toString() + ",symbol=" + symbol + ",url=" + url
				+ ",expr=" + expr + ",notifyEmail=" + notifyEmail
				+ ",lastNotified=" + lastNotified + ",date=" + date
				+ ",count=" + count + ",company=" + company + ",initialPrice="
				+ initialPrice + ",price=" + price + ",open=" + open
				+ ",previousClose=" + previousClose + ",low=" + low + ",high="
				+ high + ",low52=" + low52 + ",high52=" + high52 + ",volume="
				+ volume + ",pe=" + pe + ",marketCap=" + marketCap
				+ ",avgVolume=" + avgVolume + ",earningShare=" + earningShare
				+ ",divShare=" + divShare + ",outShares=" + outShares
				+ ",exchange=" + exchange + ",rating=" + rating
				+ ",instOwnership=" + instOwnership;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		// 0 stands for "not set", so reading a record with no date stamps it with the time of
		// loading.
		this.date = date == 0 ? System.currentTimeMillis() : date;
	}

	public long getLastNotified() {
		return lastNotified;
	}

	public void setLastNotified(long lastNotified) {
		this.lastNotified = lastNotified;
	}

	/**
	 * Only checks for an '@'; an address without one disables alerts in checkForNotification.
	 */
	public boolean hasNotifyEmail() {
		return notifyEmail != null && notifyEmail.indexOf("@") != -1;
	}

	public String getNotifyEmail() {
		return notifyEmail;
	}

	/**
	 * A null address falls back to the licensed user's email; if that lookup throws, the exception
	 * is swallowed and the field stays null.
	 */
	public void setNotifyEmail(String notifyEmail) {
		try {
			if (notifyEmail == null)
				notifyEmail = LicenseManager.getInstance().getUser().getEmail();
		} catch (Exception e) {
		}
		this.notifyEmail = notifyEmail;
	}

	public String getExpression() {
		return expr;
	}

	public boolean hasExpression() {
		return expr != null && expr.length() > 0;
	}

	public void setExpression(final String expr) {
		this.expr = expr;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(final String symbol) {
		this.symbol = symbol;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(final String company) {
		this.company = company == null ? "" : company;
	}

	/**
	 * Two stocks are equal when the hash codes of their IDs match, so a holding's equality with
	 * another depends on the current price as well as the symbol.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		return this.hashCode() == o.hashCode();
	}

	public int hashCode() {
		return getID().hashCode();
	}

	/**
	 * Symbol plus the currency-formatted price, e.g. "ABC@$12.50" in a US locale; the text
	 * therefore varies with the default locale and with every quote update.
	 */
	public String getID() {
		return getSymbol() + "@" + cnf.format(getPrice());
	}

	/**
	 * Reads each child attribute in its own try block, so a missing or malformed one keeps its
	 * default (null or 0) instead of failing the whole record.
	 */
	public static Stock newStock(XmlMetaData.Attribute a) {
		if (a == null)
			throw new IllegalArgumentException("null attribute");
		try {
			String symbol = null, url = null, expr = null, notifyEmail = null, company = null;
			long date = 0, lastNotified = 0;
			int count = 0;
			float initialPrice = 0;
			a.getAttributes(TAG_STOCK);
			try {
				// URL, company and expression are URL-decoded in UTF-8, reversing the encoding
				// toXml applies; symbol and notify address are read raw.
				url = URLDecoder.decode(a.getString(TAG_URL), "UTF-8");
			} catch (Throwable t) {
			}
			try {
				expr = a.getString(TAG_EXPR);
				if (expr != null && expr.length() > 0) {
					expr = URLDecoder.decode(expr, "UTF-8").trim();
				}
			} catch (Throwable t) {
			}
			try {
				notifyEmail = a.getString(TAG_NOTIFY_EMAIL);
			} catch (Throwable t) {
			}
			try {
				symbol = a.getString(TAG_SYMBOL);
			} catch (Throwable t) {
			}
			try {
				company = URLDecoder.decode(a.getString(TAG_COMPANY), "UTF-8");
			} catch (Throwable t) {
			}
			try {
				initialPrice = a.getFloat(TAG_INITIAL_PRICE);
			} catch (Throwable t) {
			}
			try {
				count = a.getInteger(TAG_COUNT);
			} catch (Throwable t) {
			}
			try {
				date = a.getLong(TAG_DATE);
			} catch (Throwable t) {
			}
			try {
				lastNotified = a.getLong(TAG_LAST_NOTIFIED);
			} catch (Throwable t) {
			}
			// Passing through the constructor applies its defaults: date 0 becomes now and a null
			// notify address becomes the user's email.
			return new Stock(symbol, company, initialPrice, url, count, date,
					expr, notifyEmail, lastNotified);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new IllegalArgumentException(t.toString());
		}
	}

	/**
	 * Builds a new Stock through the full constructor rather than super.clone, so the same setter
	 * defaults apply to the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new Stock(symbol, company, initialPrice, url, date, expr,
				notifyEmail, lastNotified, count, price, open, previousClose,
				low, high, low52, high52, volume, pe, marketCap, avgVolume,
				earningShare, divShare, outShares, exchange, rating,
				instOwnership);
	}

	/**
	 * Writes only persisted fields; company, URL and a non-empty expression are URL-encoded in
	 * UTF-8 so newStock can decode them, and a null notify address is left out.
	 */
	public XmlMetaData.Attribute toXml() {
		XmlMetaData.Attribute a = new XmlMetaData.Attribute(TAG_STOCK, "");
		a.addAttribute(new XmlMetaData.Attribute(TAG_SYMBOL, symbol));
		a.addAttribute(new XmlMetaData.Attribute(TAG_COUNT, String
				.valueOf(count)));
		a.addAttribute(new XmlMetaData.Attribute(TAG_DATE, String
				.valueOf(date)));
		a.addAttribute(new XmlMetaData.Attribute(TAG_LAST_NOTIFIED, String
				.valueOf(lastNotified)));
		try {
			if (company != null) {
				a
						.addAttribute(new XmlMetaData.Attribute(TAG_COMPANY,
								URLEncoder.encode(company, "UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
		}
		try {
			if (url != null) {
				a.addAttribute(new XmlMetaData.Attribute(TAG_URL, URLEncoder
						.encode(url, "UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
		}
		if (expr != null && expr.length() > 0) {
			try {
				a.addAttribute(new XmlMetaData.Attribute(TAG_EXPR, URLEncoder
						.encode(expr, "UTF-8")));
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (notifyEmail != null) {
			a.addAttribute(new XmlMetaData.Attribute(TAG_NOTIFY_EMAIL,
					notifyEmail));
		}
		a.addAttribute(new XmlMetaData.Attribute(TAG_INITIAL_PRICE, String
				.valueOf(initialPrice)));
		return a;
	}

	/**
	 * Keeps only digits and dots and treats any '-' anywhere as a minus sign; "Bil" scales by
	 * 1000. Examples: "-0.25" gives -0.25, "1.5 Bil" gives 1500, text with no digits gives 0, and
	 * "1.2.3" makes new Float throw NumberFormatException.
	 */
	protected static float parseFloat(final String s) {
		StringBuffer sb = new StringBuffer();
		boolean isNegative = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c) || c == '.') {
				sb.append(c);
			} else if (c == '-') {
				isNegative = true;
			}
		}
		if (sb.length() == 0)
			return 0;
		float value = new Float(sb.toString()).floatValue();
		// Checked on the original string, since the filtered buffer has lost the letters.
		if (s.indexOf("Bil") != -1) {
			value *= 1000;
		}
		if (isNegative) {
			return -value;
		} else {
			return value;
		}
	}

	/**
	 * Each index helper only passes its symbol to getIndex and returns that array unchanged.
	 */
	public static double[] getDowIndex() throws IOException {
		return getIndex("$INDU");
	}

	public static double[] getNasdaqIndex() throws IOException {
		return getIndex("$COMPX");
	}

	public static double[] getSPIndex() throws IOException {
		return getIndex("$INX");
	}

	/**
	 * Reads up to three quote rows after the "Last" marker, taking each row's value after the
	 * first usable &nbsp; and its change after the last &nbsp;. The result is {value1, change1,
	 * value2, value3, change3, change2}; with only two rows parsed, value3 and change3 stay 0.
	 */
	public static double[] getIndex(final String index) throws IOException {
		double value1 = 0, change1 = 0;
		double value2 = 0, value3 = 0;
		double change2 = 0, change3 = 0;
		URL url = new URL(INDEX_TARGET + URLEncoder.encode(index, "UTF-8"));
		BufferedReader reader = new BufferedReader(new InputStreamReader(url
				.openStream()));
		String line = null;

		boolean foundLast = false;
		int foundFields = 0;
		StringBuffer buffer = new StringBuffer();
		try {
			while ((line = reader.readLine()) != null) {
				buffer.append(line + "\n");
				if (!foundLast && line.indexOf(LAST) != -1) {
					foundLast = true;
				}
				if (!foundLast)
					continue;
				// Guard against running past the wanted rows; the foundFields > 2 check below
				// normally stops the loop first.
				if (foundFields > 10)
					break;
				if (line.indexOf("<TR><TD") == -1) {
					continue;
				}
				// Example row: "<TR><TD>x</TD><TD>&nbsp;12.50</TD><TD>&nbsp;+0.30</TD>" gives
				// value "12.50" after the first &nbsp; and change "+0.30" after the last.
				int startPos = line.indexOf(SPACE);
				boolean foundMarker = false;
				// When a FONT tag follows the separator, startPos is moved to just after its
				// closing '>', minus the separator length so the shared += SPACE.length() below
				// lands on the value text.
				if (line.substring(startPos + SPACE.length()).startsWith("<FONT")) {
					startPos = line.indexOf(">", startPos + SPACE.length() + 6) + 1
							- SPACE.length();
					foundMarker = true;
				}
				char ch = line.charAt(startPos + SPACE.length());
				// If the text after the first separator is a label rather than a number or sign,
				// the value is taken after the next separator instead, again skipping a FONT tag
				// there.
				if (!foundMarker && !Character.isDigit(ch) && ch != '-' && ch != '+') {
					startPos = line.indexOf(SPACE, startPos + 1);
					if (line.substring(startPos + SPACE.length()).startsWith(
							"<FONT")) {
						startPos = line.indexOf(">", startPos + SPACE.length() + 6)
								+ 1 - SPACE.length();
					}
				}
				startPos += SPACE.length();
				String strValue = line
						.substring(startPos, line.indexOf("<", startPos));
				double value = parseFloat(strValue);

				// The change column is always read after the last separator on the line, whatever
				// was chosen for the value.
				startPos = line.lastIndexOf(SPACE);
				startPos += SPACE.length();
				strValue = line
						.substring(startPos, line.indexOf("<", startPos));
				double change = parseFloat(strValue);
				switch (foundFields) {
				case 0:
					value1 = value;
					change1 = change;
					break;
				case 1:
					value2 = value;
					change2 = change;
					break;
				case 2:
					value3 = value;
					change3 = change;
					break;
				}
				foundFields++;
				if (foundFields > 2)
					break;
			}
		} finally {
			reader.close();
		}
		// Fewer than two parsed rows is a failure; in debug mode the buffered page is added to the
		// message for diagnosis.
		if (foundFields < 2) {
			if (ConfigManager.getInstance().isDebug())
				throw new IOException("Unable to parse index " + "["
						+ foundFields + "] " + buffer.toString());
			else
				throw new IOException("Unable to parse index " + "["
						+ foundFields + "]");

		}
		// Callers depend on this exact order of six values, not on the order the rows were read.
		return new double[] { value1, change1, value2, value3, change3, change2 };
	}

	/**
	 * Fetches the quote page and maps rows by their position after "Last": 0 price and open, 1
	 * previous close, 2 skipped, 3 volume, 4 average volume and institutional ownership, 5 high
	 * and 52-week high, 6 low and 52-week low, 7 rating, 8 P/E and market cap, 9 earnings and
	 * outstanding shares, 10 dividend and exchange. Fewer than eight rows throws IOException, and
	 * fields from rows not reached keep earlier values.
	 */
	public void initialize() throws IOException {
		// Throws NullPointerException when no symbol is set; the upper-cased symbol is kept on the
		// object, not only used for the request.
		symbol = symbol.toUpperCase();
		URL url = new URL(TARGET + "&Symbol="
				+ URLEncoder.encode(symbol, "UTF-8"));
		BufferedReader reader = new BufferedReader(new InputStreamReader(url
				.openStream()));
		String line = null;

		boolean foundLast = false;
		int foundFields = 0;
		StringBuffer buffer = new StringBuffer();
		try {
			while ((line = reader.readLine()) != null) {
				buffer.append(line + "\n");
				if (!foundLast && line.indexOf(LAST) != -1) {
					foundLast = true;
				}
				if (!foundLast)
					continue;

				if (foundFields > 10)
					break;
				if (line.indexOf("<TR><TD") == -1) {
					continue;
				}
				// Row 7 holds the rating in a cell opened by "000099>", so it is read by that
				// delimiter and skips the separator parsing and the initialPrice step below.
				if (foundFields == 7) {
					foundFields++;
					String delim = "000099>";
					int startPos = line.indexOf(delim) + delim.length();
					String strValue = line.substring(startPos, line.indexOf("<",
							startPos));
					rating = (int) parseFloat(strValue);
					continue;

				}

				int startPos = line.indexOf(SPACE);
				boolean foundMarker = false;
				if (line.substring(startPos + SPACE.length()).startsWith("<FONT")) {
					startPos = line.indexOf(">", startPos + SPACE.length() + 6) + 1
							- SPACE.length();
					foundMarker = true;
				}
				char ch = line.charAt(startPos + SPACE.length());
				if (!foundMarker && !Character.isDigit(ch) && ch != '-' && ch != '+') {
					startPos = line.indexOf(SPACE, startPos + 1);
					if (line.substring(startPos + SPACE.length()).startsWith(
							"<FONT")) {
						startPos = line.indexOf(">", startPos + SPACE.length() + 6)
								+ 1 - SPACE.length();
					}
				}
				startPos += SPACE.length();
				String strValue = line
						.substring(startPos, line.indexOf("<", startPos));
				float value = parseFloat(strValue);

				startPos = line.lastIndexOf(SPACE);
				startPos += SPACE.length();
				strValue = line
						.substring(startPos, line.indexOf("<", startPos));
				float change = parseFloat(strValue);
				// For each row index only the listed fields are taken; row 2 is counted but its
				// values are dropped.
				switch (foundFields) {
				case 0:
					price = value;
					open = change;
					break;
				case 1:
					previousClose = change;
					break;
				case 2:
					break;
				case 3:
					volume = value;
					break;
				case 4:
					avgVolume = value;
					instOwnership = change;
					break;
				case 5:
					high = value;
					high52 = change;
					break;
				case 6:
					low = value;
					low52 = change;
					break;
				case 8:
					pe = value;
					marketCap = change;
					break;
				case 9:
					earningShare = value;
					outShares = change;
					break;
				case 10:
					divShare = value;

					// startPos still points past the last separator, so the exchange is the raw
					// text of the same cell parsed as the change.
					exchange = line.substring(startPos, line.indexOf("<", startPos));
					break;
				}
				// Runs after every row, but price is set by row 0, so a zero price paid becomes
				// the first parsed price; if that price parsed as 0 it stays 0.
				if (initialPrice == 0) {
					initialPrice = price;
				}
				foundFields++;
			}
		} finally {
			reader.close();
		}
		// Eight rows means rows 0 to 7, through the rating, were all read.
		if (foundFields < 8) {
			if (ConfigManager.getInstance().isDebug())
				throw new IOException("Unable to parse stocks " + "["
						+ foundFields + "] " + buffer.toString());
			else
				throw new IOException("Unable to parse stocks " + "["
						+ foundFields + "]");

		}
	}

	/**
	 * A failed refresh is logged and the last known price is used; a price of 0 or less prints
	 * "?", e.g. "Acme [ABC] @$12.50" or "Acme [ABC] ?".
	 */
	public String getDetailedTicker(boolean initialize) {
		try {
			if (initialize)
				initialize();
		} catch (Exception e) {
			GlopexMain.getInstance().log("Failed to get stock value", e);
		}
		if (price > 0) {
			return getCompany() + " [" + getSymbol() + "] @"
					+ cnf.format(getPrice());
		} else {
			return getCompany() + " [" + getSymbol() + "] ?";
		}
	}

	/**
	 * Same refresh and fallback as getDetailedTicker but without the company, e.g. "ABC [$12.50]".
	 */
	public String getTicker(boolean initialize) {
		try {
			if (initialize)
				initialize();
		} catch (Exception e) {
			GlopexMain.getInstance().log("Failed to get stock value", e);
		}
		if (price > 0) {
			return getSymbol() + " [" + cnf.format(getPrice()) + "]";
		} else {
			return getSymbol() + " ?";
		}
	}

	/**
	 * Returns true only when a mail was started: an address with '@', a non-empty expression that
	 * evaluate accepts, and more than two hours since the last alert. Errors from initialize or a
	 * bad expression are logged and give false.
	 */
	public boolean checkForNotification(final boolean initialize) {
		try {
			if (initialize)
				initialize();
			// Two hours is 7,200,000 ms; with lastNotified at 0 the difference is the whole epoch
			// time, so the first match passes.
			long sinceNotified = System.currentTimeMillis() - lastNotified;
			if (hasNotifyEmail() && hasExpression() && evaluate()
					&& sinceNotified > 2 * 60 * 60 * 1000) {
				// Stamped before the mail thread starts, so the two-hour wait applies even if
				// sending later fails.
				lastNotified = System.currentTimeMillis();
				(new Thread(new Runnable() {
					public void run() {
						_notifyStock();
					}
				})).start();
				return true;
			}
		} catch (Exception e) {
			GlopexMain.getInstance().log("Failed to evaluate notification", e);
		}
		return false;
	}

	/**
	 * Runs on the thread started by checkForNotification; any failure, including a missing
	 * licensed user or a bad address, is caught and logged, so the caller never sees it.
	 */
	protected void _notifyStock() {
		try {
			Session session = Session.getDefaultInstance(System.getProperties(),
					null);

			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress("StockNotifier@"
					+ LocalHost.getHostName()));
			msg.setSubject("Stock Notification");
			msg.setSentDate(new Date());
			User user = LicenseManager.getInstance().getUser();
			msg.setText("Dear " + user.getName() + ",\n"
					+ "  The filter you set\n\t\t [" + expr
					+ "]\nis active now for stock " + company + " [" + symbol
					+ " @" + price + "\n\n");
			// The same address is given both as the message's To header and as the delivery list
			// for BulkMailer.
			Address[] addresses = { new InternetAddress(notifyEmail) };
			msg.setRecipients(Message.RecipientType.TO, addresses);
			BulkMailer.sendMessage(new String[] { notifyEmail }, msg, session,
					null);
		} catch (Throwable e) {
			GlopexMain.getInstance().log("Failed to notify stock", e);
		}
	}

	public Condition getCondition() {
		return Condition.newCondition(expr);
	}

	/**
	 * Returns false for an empty or unparsable expression; otherwise computes both sides with the
	 * static evaluator and compares them as doubles, so "=" is exact equality of the computed
	 * values.
	 */
	protected synchronized boolean evaluate() {
		if (expr == null || expr.length() == 0) {
			return false;
		}
		Condition cond = Condition.newCondition(expr);
		if (cond == null) {
			return false;
		}

		// Reads the Condition fields directly; a JEP parse error surfaces here as a
		// RuntimeException from the static evaluate.
		double lhs = evaluate(cond.lhsExpr, this);
		double rhs = evaluate(cond.rhsExpr, this);
		switch (cond.oper) {
		case OPERATOR_EQ:
			return lhs == rhs;
		case OPERATOR_NE:
			return lhs != rhs;
		case OPERATOR_LT:
			return lhs < rhs;
		case OPERATOR_LE:
			return lhs <= rhs;
		case OPERATOR_GT:
			return lhs > rhs;
		case OPERATOR_GE:
			return lhs >= rhs;
		}
		return false;
	}

	/**
	 * Shared by every Stock and created lazily; access goes only through the class-synchronized
	 * evaluate below.
	 */
	protected static JEP myParser;

	/**
	 * Loads the stock's values into a freshly cleared symbol table and returns the parsed
	 * expression's value, e.g. price 12 and pricePaid 10 make "price - pricePaid" give 2. Parse
	 * errors throw RuntimeException with JEP's error text.
	 */
	protected synchronized static double evaluate(final String expression,
			Stock stock) {
		// Function table setup runs once; later calls reuse it.
		if (myParser == null) {
			myParser = new JEP();
			myParser.initFunTab(); // clear the contents of the function table
			myParser.addStandardFunctions();
			myParser.setTraverse(true);
		}
		// Reset on every call so variables from the previous stock cannot leak into this one.
		myParser.initSymTab(); // clear the contents of the symbol table
		myParser.addStandardConstants();
		myParser.addComplex(); // among other things adds i to the symbol table

		// add the stock's values as variables to the symbol table
		myParser.addVariable("pricePaid", stock.initialPrice);
		myParser.addVariable("price", stock.price);
		myParser.addVariable("open", stock.open);
		myParser.addVariable("previousClose", stock.previousClose);
		myParser.addVariable("low", stock.low);
		myParser.addVariable("high", stock.high);
		myParser.addVariable("low52", stock.low52);
		myParser.addVariable("high52", stock.high52);
		myParser.addVariable("volume", stock.volume);
		myParser.addVariable("pe", stock.pe);
		myParser.addVariable("marketCap", stock.marketCap);
		myParser.addVariable("avgVolume", stock.avgVolume);
		myParser.addVariable("earningShare", stock.earningShare);
		myParser.addVariable("divShare", stock.divShare);
		myParser.addVariable("outShares", stock.outShares);
		myParser.addVariable("rating", stock.rating);
		myParser.addVariable("instOwnership", stock.instOwnership);
		myParser.addVariable("pricePaidChange", stock.getInitialChange());
		// Percent variables are scaled by 100, so paid 10 and now 12 gives
		// pricePaidChangeInPercent 20, matching how a user would write "pricePaidChangeInPercent >
		// 15".
		myParser.addVariable("pricePaidChangeInPercent", stock
				.getInitialPChange() * 100);
		myParser.addVariable("todayChange", stock.getTodayChange());
		myParser.addVariable("todayChangeInPercent", stock.getTodayPChange() * 100);
		myParser.addVariable("marketValue", stock.getMarketValue());
		myParser.setImplicitMul(true);

		// Names not declared above are accepted rather than reported as parse errors.
		myParser.setAllowUndeclared(true);
		myParser.parseExpression(expression);
		// check for parse errors
		String errorStr = myParser.getErrorInfo();
		// A non-null error string means parsing failed; success is logged at debug level before
		// the value is returned.
		if (errorStr != null) {
			throw new RuntimeException("Error evaluating expression ["
					+ expression + "]: " + errorStr + ". " + myParser);
		} else {
			GlopexMain.getInstance().debug(
					"Expression [" + expression + "] = "
							+ myParser.getValue());
			return myParser.getValue();
		}
	}

	/**
	 * One shared comparator instance, usable for sorting lists of Stock by symbol.
	 */
	public static final SymbolComparator SYMBOL_CMP = new SymbolComparator();
	/**
	 * Currency format for the default locale, used by getID and the ticker strings; NumberFormat
	 * is not thread-safe, so it is shared without locking.
	 */
	protected static final NumberFormat cnf = NumberFormat.getCurrencyInstance();
}
