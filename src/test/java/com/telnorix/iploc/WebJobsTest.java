/*
 * Exercises the program's web loaders through the HTTP proxy properties. The class starts
 * WebStandIn once, points http.proxyHost and http.proxyPort at it, and puts the old values back at
 * the end. A test that needs its own page calls serve, which starts a local HttpServer and moves
 * the proxy port to it; the @After method stops that server and points the port back. Tests check
 * parsed values, unknown or empty replies, and failure when nothing listens.
 */
package com.telnorix.iploc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telnorix.iploc.tools.UsenetEmailSearch;
import com.telnorix.iploc.tools.YahooEmailSearch;
import com.telnorix.web.Translater;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.junit.After;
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
    /**
     * setProperty returns the previous value, or null if there was none, so stopWeb can restore
     * exactly what was there.
     */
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
        // A null previous value means the key was absent, so it is cleared; System.setProperty
        // would throw NullPointerException on a null value.
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    /**
     * JUnit makes a new instance for each test method, so this stays null unless that test called
     * serve.
     */
    HttpServer pages;

    /** Points the proxy, for one test, at a server answering each request with answer(query). */
    void serve(final Function<String, String> answer) throws IOException {
        // Port 0 on the loopback address takes a free port, and a backlog of 0 leaves the queue
        // length to the system default.
        this.pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.pages.createContext("/", ex -> {
            byte[] b = answer.apply(ex.getRequestURI().getQuery()).getBytes("UTF-8");
            ex.getResponseHeaders().set("Connection", "close"); // kept-alive answers lag ~40 ms each
            // The exact body length is sent, so the client reads the whole answer and then sees
            // the connection close.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        this.pages.start();
        System.setProperty("http.proxyPort", String.valueOf(this.pages.getAddress().getPort()));
    }

    @After
    public void backToTheStandIn() {
        if (pages != null) pages.stop(0);
        // This runs after every test, so the next test finds the proxy at WebStandIn again,
        // whether or not serve or searchesWithTheServerDown changed the port.
        System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
    }

    /**
     * Joins each String[] element with "|", so a whole result list compares as one string;
     * {"a","b"} becomes "a|b".
     */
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
            // Only the message's beginning is fixed, so anything after "[0]" may vary.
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

    /** A row without the small cells, such as a header row of links, is passed over. */
    @Test
    public void symbolLookupPassesOverARowWithoutCells() throws Exception {
        // The header row has th cells with a link and no small cells, so only the MSFT row gives a
        // result.
        serve(q -> "<p>Results for <b>micro</b></p>\n<table>\n"
                + "<tr><th><a href=\"/l?s=micro&o=s\">Symbol</a></th><th>Name</th></tr>\n"
                + "<tr><td><a href=\"/q?s=MSFT\">MSFT</a></td><td><small>Microsoft Corp</small></td>"
                + "<td><small>NASDAQ</small></td><td><small>Stock</small></td></tr>\n</table>\n");
        StockLooker.Result[] r = StockLooker.lookup("micro", true);
        assertEquals(1, r.length);
        assertEquals("MSFT", r[0].getSymbol());
    }

    @Test
    public void valuation() throws Exception {
        StockValue v = StockValue.newStock("ibm");
        assertEquals("IBM", v.getSymbol());
        assertEquals(10, v.getExcessReturnPeriod());
        assertEquals(85.30f, v.getStockPrice(), 0.001);
        assertTrue(v.getIntrinsicValue() > 0);
    }

    /** The cash flow holds the base year, each year of the period and then the terminal row. */
    @Test
    public void cashFlowRowsFollowThePeriod() throws Exception {
        StockValue v = StockValue.newStock("ibm");
        // p takes 5 and then 12, one period shorter and one longer than the 10 that valuation()
        // expects by default.
        for (int p = 5; p <= 12; p += 7) {
            v.setExcessReturnPeriod(p);
            StockValue.CashFlow[] f = v.getCashEntry().getFlow();
            // With p = 5 there are 7 rows: period 0 is the base year, periods 1 to 5 are the
            // years, and f[6] with period 6 is the terminal row.
            assertEquals(p + 2, f.length);
            assertEquals(p, f[p].getPeriod());
            assertEquals(p + 1, f[p + 1].getPeriod());
        }
    }

    @Test
    public void valuationEmptyReply() {
        try {
            StockValue.newStock("nosuch");
            fail();
        } catch (IOException e) {
            // The message shows the symbol upper-cased, even though it was asked for in lower
            // case.
            assertEquals("NOSUCH not found", e.getMessage());
        }
    }

    @Test
    public void weather() throws Exception {
        String html = WeatherLoader.get("Boston");
        assertTrue(html, html.contains("<h2>Boston, MA</h2>") && html.contains("54&deg;F"));
        // The loader removes the page's links and title and keeps the weather content.
        assertFalse(html, html.contains("<a href") || html.contains("<title>"));
    }

    @Test
    public void currencyConversion() throws Exception {
        float eur = CurrencyForex.convert(new String[] { "USD", "US Dollars" },
                new String[] { "EUR", "EURO" }, 100);
        assertEquals(82.12f, eur, 0.001);
    }

    /** The timer's refresh goes on past a currency the server cannot convert (the schilling). */
    @Test
    public void rateRefreshGoesPastAFailure() {
        // Both rates are asked for before run, and CH has to carry a refresh time afterwards even
        // though AT cannot be converted.
        CurrencyForex.getRate("AT");
        CurrencyForex.getRate("CH");
        // run is called directly, without the timer, so the refresh finishes before the assertion.
        new CurrencyForex().run();
        assertTrue(CurrencyForex.getRate("CH").time > 0);
    }

    /** A city page without a country code is passed over; the pages after it still load. */
    @Test
    public void cityPagesPastOneWithoutCountryCode() throws Exception {
        // Only the answer to query n=1 differs; every other query gets the same Oslo page.
        serve(q -> "<span class=\"biggest\">" + (q.equals("n=1") ? "Atlantis, Nowhere" : "Oslo, Norway")
                + "</span>\nNo known DST-adjustments \n");
        File f = File.createTempFile("timedate", ".dat");
        TimedateLoader.save(f.getPath());
        // Ids 2 to 1036 make 1035 pages, and one fewer gives 1034.
        assertEquals(1034, TimedateLoader.load(f).length); // ids 2 to 1036 but 1033
        f.delete();
    }

    @Test
    public void airportDistance() throws Exception {
        AirportDistance d = AirportDistance.calculate("DFW", "ORD");
        assertEquals("Dallas, TX", d.getDepartureCity());
        assertEquals(802, d.getMileage());
        // In the page served below, the km value is written "1,291", so the thousands separator
        // has to be parsed.
        assertEquals(1291, d.getKm());
        // The expected value is the 1:56 flight time, not the 2:16 total: (60 + 56) × 60 × 1000 =
        // 6,960,000 ms.
        assertEquals((60 + 56) * 60 * 1000L, d.getFlightTime());
    }

    /** A code the server does not know gives no distance, not one of zero miles. */
    @Test
    public void airportDistanceUnknownCode() throws Exception {
        // null lets callers tell an unknown code apart from a real distance of zero miles.
        assertNull(AirportDistance.calculate("DFW", "XXX"));
    }

    /** A blank after the last quoted value of the result call is passed over. */
    @Test
    public void airportDistanceBlankAfterTheValues() throws Exception {
        // The space before ")" is the blank after the last value, and the mileage still has to
        // come out as 802.
        serve(q -> "<script>parent.body.results(\"Dallas\",\"TX\",\"DFW\",\"Chicago\",\"IL\",\"ORD\","
                + "\"Jet\",\"2:16:00\",\"1:56:00\",\"0:20:00\",\"802\",\"1,291\",\"697\",\"842\","
                + "\"1,356\",\"732\" );</script>\n");
        assertEquals(802, AirportDistance.calculate("DFW", "ORD").getMileage());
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
        // The row holds three strings: the name, the address and a lookup link built from the
        // address.
        assertArrayEquals(new String[] { "John Smith", "jsmith@example.org",
                "http://usenet-addresses.mit.edu/cgi-bin/udb?A=jsmith@example.org" },
                (String[]) c.iterator().next());
        assertEquals(1, c.size());
    }

    /** The command line's city option (-t) searches by city. */
    @Test
    public void peopleSearchCommandLineCity() throws Exception {
        // The child does not inherit this JVM's system properties, so the proxy is passed as -D
        // options placed before the class name.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dhttp.proxyHost=127.0.0.1",
                "-Dhttp.proxyPort=" + web.getPort(), YahooEmailSearch.class.getName(),
                "-l", "Smith", "-t", "Boston").redirectErrorStream(true).start();
        // readAllBytes returns only when the child closes its output, normally when it ends, and
        // there is no timeout here.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // With the city option Boston, the Boston entry is printed and the Dallas entry is left
        // out.
        assertTrue(out, out.contains("email jsmith@example.org") && !out.contains("rsmith"));
    }

    /** The searches fail, rather than find no one, when their server cannot be reached. */
    @Test
    public void searchesWithTheServerDown() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port with nothing listening on
        // it, so the searches get a refused connection; the @After method puts the port back.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            UsenetEmailSearch.search("John", "Smith", "", "");
            fail();
        } catch (IOException expected) {
        }
        try {
            YahooEmailSearch.search("", "Smith", "", "", "", null);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void translation() throws Exception {
        // The line break and the punctuation of the source text have to come through in the
        // translation.
        assertEquals("Bonjour monde,\n le grand chat.",
                Translater.translateBig(Locale.ENGLISH, Locale.FRENCH, "Hello world,\n the big cat."));
    }
}
