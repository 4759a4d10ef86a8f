package com.telnorix.iploc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telnorix.iploc.tools.UsenetEmailSearch;
import com.telnorix.iploc.tools.YahooEmailSearch;
import com.telnorix.web.Translater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.WebStandIn;

/**
 * The web jobs through the program's own loaders, as the panels call them, against the web
 * stand-in reached as the HTTP proxy.
 */
public class WebJobsTest {
    static WebStandIn web;
    static String oldHost, oldPort;

    @BeforeClass
    public static void startWeb() throws IOException {
        web = WebStandIn.start(0);
        oldHost = System.setProperty("http.proxyHost", "127.0.0.1");
        oldPort = System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
    }

    @AfterClass
    public static void stopWeb() {
        web.stop();
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    static List<String> rows(Collection c) {
        List<String> l = new ArrayList<String>();
        for (Object o : c) l.add(String.join("|", (String[]) o));
        return l;
    }

    @Test
    public void stockQuote() throws Exception {
        Stock s = new Stock();
        s.setSymbol("ibm");
        s.initialize(); // TickerFrame and StockDetailsPanel
        assertEquals("IBM", s.getSymbol());
        assertEquals(85.30f, s.getPrice(), 0.001);
        assertEquals(84.10f, s.getPreviousClose(), 0.001);
        assertEquals(7, s.getRating());
        assertEquals(139900f, s.getMarketCap(), 100);
        assertEquals("NYSE", s.getExchange());
    }

    @Test
    public void unknownSymbolFailsToParse() {
        Stock s = new Stock();
        s.setSymbol("NOSUCH");
        try {
            s.initialize();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to parse stocks [0]"));
        }
    }

    @Test
    public void symbolLookup() throws Exception {
        StockLooker.Result[] r = StockLooker.lookup("micro", true);
        assertEquals(2, r.length);
        assertEquals("symbol=MSFT,name=Microsoft Corp,exchange=NASDAQ,type=Stock", r[0].toString());
        assertEquals("SUNW", r[1].getSymbol());
    }

    @Test
    public void valuation() throws Exception {
        StockValue v = StockValue.newStock("ibm");
        assertEquals("IBM", v.getSymbol());
        assertEquals(10, v.getExcessReturnPeriod());
        assertEquals(85.30f, v.getStockPrice(), 0.001);
        assertTrue(v.getIntrinsicValue() > 0);
    }

    @Test
    public void valuationEmptyReply() {
        try {
            StockValue.newStock("nosuch");
            fail();
        } catch (IOException e) {
            assertEquals("NOSUCH not found", e.getMessage());
        }
    }

    @Test
    public void weather() throws Exception {
        String html = WeatherLoader.get("Boston");
        assertTrue(html, html.contains("<h2>Boston, MA</h2>") && html.contains("54&deg;F"));
        assertFalse(html, html.contains("<a href") || html.contains("<title>"));
    }

    @Test
    public void currencyConversion() throws Exception {
        float eur = CurrencyForex.convert(new String[] { "USD", "US Dollars" },
                new String[] { "EUR", "EURO" }, 100);
        assertEquals(82.12f, eur, 0.001);
    }

    @Test
    public void airportDistance() throws Exception {
        AirportDistance d = AirportDistance.calculate("DFW", "ORD");
        assertEquals("Dallas, TX", d.getDepartureCity());
        assertEquals(802, d.getMileage());
        assertEquals(1291, d.getKm());
        assertEquals((60 + 56) * 60 * 1000L, d.getFlightTime());
    }

    @Test
    public void peopleSearch() throws Exception {
        Collection c = YahooEmailSearch.search("", "Smith", "", "", "", null);
        assertEquals("[Jane Smith|Chicago, IL|jane.smith@example.com, " // sorted by email
                + "John Smith|Boston, MA|jsmith@example.org, Robert Smith|Dallas, TX|rsmith@example.net]",
                rows(c).toString());
    }

    @Test
    public void usenetSearch() throws Exception {
        Collection c = UsenetEmailSearch.search("John", "Smith", "", "");
        assertArrayEquals(new String[] { "John Smith", "jsmith@example.org",
                "http://usenet-addresses.mit.edu/cgi-bin/udb?A=jsmith@example.org" },
                (String[]) c.iterator().next());
        assertEquals(1, c.size());
    }

    @Test
    public void translation() throws Exception {
        assertEquals("Bonjour monde,\n le grand chat.",
                Translater.translateBig(Locale.ENGLISH, Locale.FRENCH, "Hello world,\n the big cat."));
    }
}
