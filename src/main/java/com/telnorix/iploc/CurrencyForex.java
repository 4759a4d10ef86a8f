/*
 * Converts money amounts between currencies by posting a form to an online converter and scraping
 * the converted figure from its HTML reply. It then formats the result in the destination
 * country's currency style. Country codes map to rows of COUNTRY_CURRENCIES by prefix, so the
 * String overload of convert resolves both sides and delegates to the array overload, which does
 * the HTTP round trip. Separately, getRate keeps a shared cache of per-country rates against the
 * default locale's country. Its first call starts a daemon Timer that runs this class as a
 * TimerTask, refreshing stale cache entries.
 */
package com.telnorix.iploc;

import com.telnorix.util.Countries;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.AccessControlException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for converting currency using web-service of OzForex.com
 */
public class CurrencyForex extends TimerTask {
    public static final String TARGET = "http://www.ozforex.com.au/cgi-bin/custconvert.asp";
    /**
     * Timer delays in milliseconds: the first refresh pass runs 15 s after the timer starts, then
     * every 5 min (REFRESH_INTERVAL).
     */
    public static final long FIRST_INTERVAL = 15 * 1000;
    public static final long REFRESH_INTERVAL = 5 * 60 * 1000;
    /**
     * A cached Rate older than this, 2 h in milliseconds, is refetched by run. Placeholders
     * stamped with time 0 always exceed it.
     */
    public static final long DEFAULT_RATE_TIMEOUT = 2 * 60 * 60 * 1000;
    /**
     * Formats the outgoing amount in the default locale with grouping separators, so 1234.5 may be
     * sent as "1,234.5" depending on that locale.
     */
    private static NumberFormat nf = NumberFormat.getInstance();
    static {
        nf.setGroupingUsed(true);
    }

    /**
     * Rows of {currency code, currency name}. Lookups return the first matching row, so the
     * leading block of eleven rows wins over later rows with the same codes. For example, "CAD"
     * resolves to {"CAD", "Canadian Dollars"} rather than {"CAD", "Canadian Dollar"}.
     */
    public static final String[][] COUNTRY_CURRENCIES = new String[][]{
            {"USD", "US Dollars"}, {"CAD", "Canadian Dollars"}, 
            {"EUR", "EURO"}, {"FRF", "French Francs"},
            {"DEM", "German Deutsche Marks"}, {"HKD", "Hong Kong Dollars"}, {"ITL",
                    "Italian Lira"}, {"JPY", "Japanese Yen"},
            {"NZD", "New Zealand Dollars"}, {"SGD", "Singapore Dollars"},
            {"GBP", "United Kingdom Pounds"}, {"AFA", "Afghanistan Afghani"},
            {"ALL", "Albanian Lek"}, {"DZD", "Algerian Dinar"},
            {"ADF", "Andorran Franc"}, {"ADP", "Andorran Peseta"}, {"AON",
                    "Angolan New Kwanza"}, {"ARS", "Argentine Peso"},
            {"AWG", "Aruban Florin"}, {"AUD", "Australian Dollar"},
            {"ATS", "Austrian Schilling"}, {"BSD", "Bahamanian Dollar"},
            {"BHD", "Bahraini Dinar"}, {"BDT", "Bangladeshi Taka"},
            {"BBD", "Barbados Dollar"}, {"BEF", "Belgian Franc"}, {"BZD",
                    "Belize Dollar"}, {"BMD", "Bermudian Dollar"},
            {"BTN", "Bhutan Ngultrum"}, {"BOB", "Bolivian Boliviano"},
            {"BWP", "Botswana Pula"}, {"BRL", "Brazilian Real"}, {"GBP",
                    "British Pound"}, {"BND", "Brunei Dollar"},
            {"BGL", "Bulgarian Lev"}, {"BIF", "Burundi Franc"}, {"XOF",
                    "CFA Franc BCEAO"}, {"XAF", "CFA Franc BEAC"},
            {"KHR", "Cambodian Riel"}, {"CAD", "Canadian Dollar"}, {"CVE",
                    "Cape Verde Escudo"}, {"KYD", "Cayman Islands Dollar"},
            {"CLP", "Chilean Peso"}, {"CNY", "Chinese Yuan Renminbi"},
            {"COP", "Colombian Peso"}, {"KMF", "Comoros Franc"}, {"CRC",
                    "Costa Rican Colon"}, {"HRK", "Croatian Kuna"},
            {"CUP", "Cuban Peso"}, {"CYP", "Cyprus Pound"}, {"CSK",
                    "Czech Koruna"}, {"DKK", "Danish Krone"},
            {"DJF", "Djibouti Franc"}, {"DOP", "Dominican Peso"}, {"NLG",
                    "Dutch Guilder"}, {"XEU", "ECU"},
            {"ECS", "Ecuador Sucre"}, {"EGP", "Egyptian Pound"}, {"SVC",
                    "El Salvador Colon"}, {"EEK", "Estonian Kroon"},
            {"ETB", "Ethiopian Birr"}, {"EUR", "Euro"}, {"FKP",
                    "Falkland Islands Pound"}, {"FJD", "Fiji Dollar"},
            {"FIM", "Finnish Markka"}, {"FRF", "French Franc"}, {"GMD",
                    "Gambian Dalasi"}, {"DEM", "German Mark"},
            {"GHC", "Ghanaian Cedi"}, {"GIP", "Gibraltar Pound"}, {"GRD",
                    "Greek Drachma"}, {"GTQ", "Guatemalan Quetzal"},
            {"GNF", "Guinea Franc"}, {"GYD", "Guyanan Dollar"}, {"HTG",
                    "Haitian Gourde"}, {"HNL", "Honduran Lempira"},
            {"HKD", "Hong Kong Dollar"}, {"HUF", "Hungarian Forint"},
            {"ISK", "Iceland Krona"}, {"INR", "Indian Rupee"}, {"IDR",
                    "Indonesian Rupiah"}, {"IRR", "Iranian Rial"},
            {"IQD", "Iraqi Dinar"}, {"IEP", "Irish Punt"}, {"ILS",
                    "Israeli New Shekel"}, {"ITL", "Italian Lira"},
            {"JMD", "Jamaican Dollar"}, {"JPY", "Japanese Yen"}, {"JOD",
                    "Jordanian Dinar"}, {"KZT", "Kazakhstan Tenge"},
            {"KES", "Kenyan Shilling"}, {"KWD", "Kuwaiti Dinar"}, {"LAK",
                    "Lao Kip"}, {"LVL", "Latvian Lats"},
            {"LBP", "Lebanese Pound"}, {"LSL", "Lesotho Loti"}, {"LRD",
                    "Liberian Dollar"}, {"LYD", "Libyan Dinar"},
            {"LTL", "Lithuanian Litas"}, {"LUF", "Luxembourg Franc"},
            {"MOP", "Macau Pataca"}, {"MGF", "Malagasy Franc"}, {"MWK",
                    "Malawi Kwacha"}, {"MYR", "Malaysian Ringgit"},
            {"MVR", "Maldive Rufiyaa"}, {"MTL", "Maltese Lira"}, {"MRO",
                    "Mauritanian Ouguiya"}, {"MUR", "Mauritius Rupee"},
            {"MXP", "Mexican Peso"}, {"MNT", "Mongolian Tugrik"}, {"MAD",
                    "Moroccan Dirham"}, {"MZM", "Mozambique Metical"},
            {"MMK", "Myanmar Kyat"}, {"ANG", "NL Antillian Guilder"},
            {"NAD", "Namibia Dollar"}, {"NPR", "Nepalese Rupee"}, {"NZD",
                    "New Zealand Dollar"}, {"NIO", "Nicaraguan Cordoba Oro"},
            {"NGN", "Nigerian Naira"}, {"KPW", "North Korean Won"}, {"NOK",
                    "Norwegian Kroner"}, {"OMR", "Omani Rial"},
            {"PKR", "Pakistan Rupee"}, {"PAB", "Panamanian Balboa"}, {"PGK",
                    "Papua New Guinea Kina"}, {"PYG", "Paraguay Guarani"},
            {"PEN", "Peruvian Nuevo Sol"}, {"PHP", "Philippine Peso"},
            {"PLZ", "Polish Zloty"}, {"PTE", "Portuguese Escudo"},
            {"QAR", "Qatari Rial"}, {"ROL", "Romanian Leu"}, {"RUB",
                    "Russian Rouble"}, {"WST", "Samoan Tala"},
            {"STD", "Sao Tome/Principe Dobra"}, {"SAR", "Saudi Riyal"},
            {"SCR", "Seychelles Rupee"}, {"SLL", "Sierra Leone Leone"},
            {"SGD", "Singapore Dollar"}, {"SKK", "Slovak Koruna"},
            {"SIT", "Slovenian Tolar"}, {"SBD", "Solomon Islands Dollar"},
            {"SOS", "Somali Shilling"}, {"ZAR", "South African Rand"},
            {"KRW", "South-Korean Won"}, {"ESP", "Spanish Peseta"},
            {"LKR", "Sri Lanka Rupee"}, {"SHP", "St. Helena Pound"},
            {"SDD", "Sudanese Dinar"}, {"SDP", "Sudanese Pound"},
            {"SRG", "Suriname Guilder"}, {"SZL", "Swaziland Lilangeni"},
            {"SEK", "Swedish Krona"}, {"CHF", "Swiss Franc"},
            {"SYP", "Syrian Pound"}, {"TWD", "Taiwan Dollar"}, {"TZS",
                    "Tanzanian Shilling"}, {"THB", "Thai Baht"}, {"TOP",
                    "Tonga Pa'anga"}, {"TTD", "Trinidad/Tobago Dollar"},
            {"TND", "Tunisian Dinar"}, {"TRL", "Turkish Lira"}, {"UGS",
                    "Uganda Shilling"}, {"UAH", "Ukraine Hryvnia"},
            {"UYP", "Uruguayan Peso"}, {"AED", "Utd. Arab Emir. Dirham"},
            {"VUV", "Vanuatu Vatu"}, {"VEB", "Venezuelan Bolivar"}, {"VND",
                    "Vietnamese Dong"}, {"YUN", "Yugoslav Dinar"},
            {"ZMK", "Zambian Kwacha"}, {"ZWD", "Zimbabwe Dollar"}};

    /**
     * Upper-cases the input and returns the first row whose code starts with it. A two-letter
     * country code such as "jp" therefore finds {"JPY", "Japanese Yen"}, and "ca" finds CAD. A
     * prefix shared by several codes gets whichever row comes first; an unmatched prefix gives
     * null, and a null argument throws NullPointerException.
     */
    public static String[] getCurrencyByCountryCode(String cc) {
        cc = cc.toUpperCase();
        for (int i = 0; i < COUNTRY_CURRENCIES.length; i++) {
            if (COUNTRY_CURRENCIES[i][0].startsWith(cc)) {
                return COUNTRY_CURRENCIES[i];
            }
        }
        return null;
    }

    /**
     * Matches the name column case-insensitively and returns the whole row, or null. For example,
     * "euro" matches {"EUR", "EURO"} before the later "Euro" row.
     */
    public static String[] getCountryCodeByCurrency(String currency) {
        for (int i = 0; i < COUNTRY_CURRENCIES.length; i++) {
            if (COUNTRY_CURRENCIES[i][1].equalsIgnoreCase(currency)) {
                return COUNTRY_CURRENCIES[i];
            }
        }
        return null;
    }

    /**
     * The IOException from the request passes straight through, and the result is formatted for
     * the destination code.
     */
    public static String convertFormat(String fromCountryCode,
            String toCountryCode, float amount) throws IOException {
        float convertedAmount = convert(fromCountryCode, toCountryCode, amount);
        return format(toCountryCode, convertedAmount);
    }

    private static final HashMap cnfCache = new HashMap();

    /**
     * Formatters are cached by country alone. The first locale seen for a country therefore fixes
     * the language of the formatter that every later locale with that country receives.
     */
    public static NumberFormat getNumberFormat(Locale theLocale) {
        NumberFormat theFormatter = (NumberFormat) cnfCache
                .get(theLocale.getCountry());
        if (theFormatter == null) {
            theFormatter = NumberFormat.getCurrencyInstance(theLocale);
            cnfCache.put(theLocale.getCountry(), theFormatter);
        }
        return theFormatter;
    }

    public static String format(String countryCode, float amount) {
        // Only the first two letters are used, so a currency code like "USD" is read as country
        // "us". An input shorter than two characters throws StringIndexOutOfBoundsException.
        countryCode = countryCode.substring(0, 2).toLowerCase();
        String lang = Countries.getLanguage(countryCode);
        Locale theLocale = null;
        // When Countries has no language for the country, the country code doubles as the
        // language, for example Locale("fr", "fr").
        if (lang != null) {
            theLocale = new Locale(lang, countryCode);
        } else {
            theLocale = new Locale(countryCode, countryCode);
        }
        NumberFormat theFormatter = getNumberFormat(theLocale);
        return theFormatter.format(amount);
    }

    /**
     * Both codes are checked before any lookup. Codes that are equal ignoring case return the
     * amount untouched with no request, so -5 stays -5 here. Unknown codes become null rows, which
     * the array overload rejects with IllegalArgumentException.
     */
    public static float convert(String fromCountryCode, String toCountryCode,
            float amount) throws IOException {
        if (fromCountryCode == null) {
            throw new IllegalArgumentException("No source country code");
        }
        if (toCountryCode == null) {
            throw new IllegalArgumentException("No destination country code");
        }
        if (fromCountryCode.equalsIgnoreCase(toCountryCode)) {
            return amount;
        }
        String[] currency1 = getCurrencyByCountryCode(fromCountryCode);
        String[] currency2 = getCurrencyByCountryCode(toCountryCode);

        return convert(currency1, currency2, amount);
    }

    public static String convertFormat(String[] currency1, String[] currency2,
            float amount) throws IOException {
        float convertedAmount = convert(currency1, currency2, amount);
        // format receives the destination currency code and uses only its first two letters as the
        // country.
        return format(currency2[0], convertedAmount);
    }

    /**
     * A non-positive amount is replaced by 1 before anything else. So convert(row, row, -5)
     * returns 1.0, and a request asks for the value of one unit.
     */
    public static float convert(final String[] currency1,
            final String[] currency2, float amount) throws IOException {
        if (amount <= 0.0f) {
            amount = 1.0f;
        }
        String sAmount1 = nf.format(amount);
        if (currency1 == null) {
            throw new IllegalArgumentException(
                    "Source currency not found for country code");
        }
        if (currency2 == null) {
            throw new IllegalArgumentException(
                    "Dest currency not found for country code");
        }
        if (currency1[0].equalsIgnoreCase(currency2[0])) {
            return amount;
        }
        // ccy1 carries the source currency code and ccy2 the destination one, both from column 0.
        // The other fields are fixed values sent with every request.
        UrlSubmission submission = new UrlSubmission(new URL(
                CurrencyForex.TARGET));
        submission.addParam("submit", "Convert Now !");
        submission.addParam("Background", "your_background_image_here");
        submission.addParam("Banner",
                "http://www.ozforex.com.au/images/flashbanner.gif");
        submission.addParam("Comment", "Your Company Currency Converter");
        submission.addParam("URL", "http://www.ozforex.com.au");
        submission.addParam("Amount", sAmount1);
        submission.setMethod("POST");
        submission.addParam("ccy1", currency1[0]);
        submission.addParam("ccy2", currency2[0]);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                submission.submit()));
        int idxLow = 0;
        int idxHigh = 0;
        String line = null;
        try {
            while (true) {
                if ((line = reader.readLine()) == null) {
                    break;
                }
                if (line == null || line.length() == 0) {
                    continue;
                }

                // Lines without the marker are skipped. If the reply ends before one appears, the
                // loop exits and the RuntimeException after the finally block is thrown.
                if ((idxLow = line.indexOf(CC3300)) == -1) {
                    continue;
                }

                // the converted amount is the text of the next element marked CC3300
                idxLow = line.indexOf(">", idxLow) + 1;
                // Trace for a line like <td CC3300>1 =</td><td CC3300>0.7</td>: the end of the
                // first marked tag, then the "<" of its closing tag, then the second marker, then
                // the end of that tag. The next "<" bounds the figure, giving "0.7".
                idxLow = line.indexOf("<", idxLow);
                idxLow = line.indexOf(CC3300, idxLow);
                idxLow = line.indexOf(">", idxLow) + 1;
                idxHigh = line.indexOf("<", idxLow);

                String sAmount2 = line.substring(idxLow, idxHigh);

                // Parsed with Float, so text that is not a plain decimal number throws
                // NumberFormatException.
                return new Float(sAmount2).floatValue();
            }
        } finally {
            // Closes the reader whether the loop returns a value or throws.
            reader.close();
        }

        throw new RuntimeException("Internal error parsing results");

    }

    /**
     * Text searched for in each reply line to locate the converted figure.
     */
    private static final String CC3300 = "CC3300";

    /**
     * Timer callback. It iterates over a copy of the keys, so puts into rateCache from this pass
     * or from getRate do not disturb the loop. Each stale entry is replaced by a Rate built from
     * two one-unit requests against the default locale's country. fromLocalCurrency is what one
     * local unit buys in the entry's currency, toLocalCurrency is the reverse, and both carry the
     * pass start time.
     */
    public void run() {
        try {
            long now = System.currentTimeMillis();
            ArrayList al = new ArrayList(rateCache.keySet());
            for (Iterator iter = al.iterator(); iter.hasNext();) {
                Object key = iter.next();
                Rate rate = (Rate) rateCache.get(key);
                // Placeholders from getRate carry time 0, so the next pass always fetches their
                // first real values.
                if (now - rate.time > rateTimeout)

                {
                    // A country that fails stays stale and is tried again on the next run; the
                    // others are still refreshed.
                    try {
                        Rate newRate = new Rate(rate.country, convert(java.util.Locale.getDefault().getCountry(), rate.country, 1),
                                convert(rate.country, java.util.Locale.getDefault().getCountry(), 1), now);
                        rateCache.put(newRate.country, newRate);
                    } catch (AccessControlException e) {
                        // Rethrowing sends the exception to the outer catch, which ignores it.
                        // That ends the whole pass rather than moving on to the next country.
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (AccessControlException ignore) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned only by the first getRate call, under getRate's lock.
     */
    private static Timer timer;
    private static final long rateTimeout = DEFAULT_RATE_TIMEOUT;
    // Shared by the timer thread and the callers of getRate.
    private static final Map rateCache = Collections.synchronizedMap(new HashMap());

    /**
     * Conversion factors for one country against the default locale's country, with the fetch time
     * in milliseconds. Time 0 marks a placeholder that has not been fetched yet.
     */
    public static class Rate {
        public final String country;
        public final float fromLocalCurrency;
        public final float toLocalCurrency;
        public final long time;

        public Rate(String country, float fromLocal, float toLocal, long time) {
            this.country = country;
            this.fromLocalCurrency = fromLocal;
            this.toLocalCurrency = toLocal;
            this.time = time;
        }

        /**
         * Space-separated country and both factors, for example "FR 0.0 0.0" for a placeholder.
         */
        public String toString() {
            return new StringBuffer().append(country).append(" ").append(
                    fromLocalCurrency).append(" ").append(toLocalCurrency)
                    .toString();
        }


    }
    /**
     * The first call starts a daemon Timer, so refreshes never keep the JVM alive; synchronization
     * ensures only one timer is created. An uncached country returns null and leaves a zero
     * placeholder behind. Later calls return that placeholder, with both factors 0.0, until a
     * timer pass has fetched real values.
     */
    public static synchronized Rate getRate(String country) {
        if (timer == null) {

            timer = new Timer(true);
            timer.schedule(new CurrencyForex(), FIRST_INTERVAL, REFRESH_INTERVAL);
        }

        Rate result = null;
        try {
            result = (Rate) rateCache.get(country);
            if (result == null) {
                rateCache.put(country, new Rate(country, 0, 0, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Arguments are the source country code, the destination country code and the amount; the
     * converted float is printed.
     */
    public static void main(String[] args) throws Exception {
        float converted = convert(args[0], args[1], new Float(args[2])
                                .floatValue());
                        System.out.println(converted);


    }
}
