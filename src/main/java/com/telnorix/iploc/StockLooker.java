/*
 * Looks up stock symbols for a company name by reading an HTML lookup page and cutting each result
 * row into a Result holding symbol, name, exchange and type. lookup builds the query URL, skips
 * the response until the marker line, then parses one row per line until a closing table tag. It
 * returns the rows as an array in page order. main prints the matches for its first argument.
 */
package com.telnorix.iploc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * This class looks-up Stock symbol for organization name or partial name of
 * organization.
 */
public class StockLooker {
    /**
     * lookup appends the m (market), s (search text) and t parameters to this prefix.
     */
    public static final String TARGET = "http://finance.yahoo.com/l?";
    /**
     * Only lines after the first line containing this text are parsed as result rows.
     */
    public static final String RESULT = "Results for";

    /**
     * One parsed row; each field is plain text cut out of the HTML and may be empty.
     */
    public static class Result implements Serializable {
        protected String symbol;
        protected String name;
        protected String exchange;
        protected String type;

        public Result() {
        }

        public Result(String symbol, String name, String exchange, String type) {
            setSymbol(symbol);
            setName(name);
            setExchange(exchange);
            setType(type);
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExchange() {
            return exchange;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String toString() {
            return "symbol=" + symbol + ",name=" + name + ",exchange=" + exchange
                    + ",type=" + type;
        }
    }

    /**
     * The search text is URL-encoded as UTF-8, and usOnly sets m to US, otherwise m is left empty.
     * The result is an empty array when the marker never appears or no row parses, and an
     * IOException is thrown if opening or reading the page fails.
     */
    public static Result[] lookup(final String string, final boolean usOnly)
            throws IOException {
        URL url = null;
        if (usOnly) {
            url = new URL(StockLooker.TARGET + "m=US&s="
                    + URLEncoder.encode(string, "UTF8") + "&t=");
        } else {
            url = new URL(StockLooker.TARGET + "m=&s="
                    + URLEncoder.encode(string, "UTF8") + "&t=");
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(
                url.openStream()));
        String line = null;
        boolean foundResult = false;
        ArrayList<Result> list = new ArrayList<Result>();
        try {
            while ((line = in.readLine()) != null) {
                // The marker line itself is skipped, so rows are only looked for on the lines
                // after it.
                if (foundResult == false && line.indexOf(StockLooker.RESULT) != -1) {
                    foundResult = true;
                    continue;
                } else if (foundResult == false) {
                    continue;
                }
                // Parsing ends at the first closing table tag after the marker, even if that line
                // also holds a row.
                if (line.indexOf("</table>") != -1) {
                    break; // no more results
                }
                // A row must sit on a single line; a line without "<tr" is ignored.
                int index = line.indexOf("<tr");
                if (index == -1) {
                    continue;
                }
                // The symbol runs from just after the first '">' following "<tr" up to the next
                // '<'; for example "<tr><td><a href=\"q\">IBM</a>" yields IBM.
                int index1 = line.indexOf("\">", index);
                if (index1 == -1) {
                    continue;
                }
                index1 += 2;
                int index2 = line.indexOf("<", index1);
                String symbol = line.substring(index1, index2);
                int index3 = line.indexOf("<small>", index2);
                if (index3 == -1) {
                    continue;
                }
                // Adding 7 steps past the seven characters of "<small>".
                index3 += 7;
                // The field ends at the next '>', so it can carry a closing-tag fragment: "Big
                // Corp&nbsp;</small" is cut at "&nbsp;" below to give "Big Corp".
                int index4 = line.indexOf(">", index3 + 1);
                String name = line.substring(index3, index4);
                // Each field is cut at the first &nbsp; and then at any remaining tag.
                int index5 = name.indexOf("&nbsp;");
                if (index5 != -1) {
                    name = name.substring(0, index5);
                }
                int tagStart = name.indexOf("<");
                if (tagStart != -1) {
                    name = name.substring(0, tagStart);
                }

                // Exchange and then type are read in the same way from the second and third
                // "<small>", and each search starts where the previous field ended.
                int index6 = line.indexOf("<small>", index4);
                if (index6 == -1) {
                    continue;
                }
                index6 += 7;
                int index7 = line.indexOf(">", index6 + 1);
                String exchange = line.substring(index6, index7);
                int index8 = exchange.indexOf("&nbsp;");
                if (index8 != -1) {
                    exchange = exchange.substring(0, index8);
                }
                tagStart = exchange.indexOf("<");
                if (tagStart != -1) {
                    exchange = exchange.substring(0, tagStart);
                }

                int index9 = line.indexOf("<small>", index7);
                if (index9 == -1) {
                    continue;
                }
                index9 += 7;
                int index10 = line.indexOf(">", index9 + 1);
                String type = line.substring(index9, index10);
                int index11 = type.indexOf("&nbsp;");
                if (index11 != -1) {
                    type = type.substring(0, index11);
                }
                tagStart = type.indexOf("<");
                if (tagStart != -1) {
                    type = type.substring(0, tagStart);
                }

                // A row is kept only when all three "<small>" fields were found on its line.
                list.add(new Result(symbol, name, exchange, type));
            }
        } finally {
            in.close();
        }
        final Result[] results = new Result[list.size()];
        for (int i = 0; i < list.size(); i++) {
            results[i] = list.get(i);
        }
        return results;
    }

    public static void main(final String[] args) throws Exception {
        // args[0] must be given, and the search is always limited to US listings.
        Result r[] = lookup(args[0], true);
        for (int i = 0; i < r.length; i++) {
            System.out.println(r[i]);
        }
    }
}
