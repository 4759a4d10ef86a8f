package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnorix.gui.ReTextField;
import com.telnorix.iploc.CurrencyForex;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.StockManager;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.ErrorEvent;
import com.telnorix.iploc.event.ErrorListener;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telnorix.iploc.WebJobsTest;

/**
 * The Tools menu's web jobs one level above the loaders: the windows and the stock manager as
 * the menu opens them, against the web stand-in reached as the HTTP proxy.
 */
public class ToolsWebJobsTest {
    /**
     * The portfolio as it was before each test, put back afterwards.
     */
    Stock[] saved;

    @BeforeClass
    public static void startWeb() throws Exception {
        // The web server answers every page, quote and lookup these tests expect.
        WebJobsTest.startWeb();
    }

    @AfterClass
    public static void stopWeb() {
        WebJobsTest.stopWeb();
    }

    /** The portfolio is a shared singleton: each test starts from an empty one and puts it back. */
    @Before
    public void emptyPortfolio() throws Exception {
        saved = StockManager.getInstance().getAll();
        StockManager.getInstance().clear();
    }

    @After
    public void restorePortfolio() throws Exception {
        // Cleared first, so stocks a test added do not remain beside the restored ones.
        StockManager.getInstance().clear();
        for (int i = 0; i < saved.length; i++) StockManager.getInstance().add(saved[i]);
    }

    static Stock holding(String symbol, int count, float paid) {
        // Only symbol, price paid and count are set; every other field is null or zero.
        return new Stock(symbol, null, paid, null, count, 0, null, null, 0);
    }

    static String symbols(Stock[] stocks) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < stocks.length; i++) l.add(stocks[i].getSymbol());
        return l.toString();
    }

    /**
     * Every descendant that is an instance of type, depth first; a match's own children are
     * searched too.
     */
    static List<Component> all(Container c, Class type) {
        List<Component> l = new ArrayList<Component>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) l.add(k);
            if (k instanceof Container) l.addAll(all((Container) k, type));
        }
        return l;
    }

    static List<String> labels(Container c) {
        List<String> l = new ArrayList<String>();
        for (Component k : all(c, JLabel.class)) l.add(((JLabel) k).getText());
        return l;
    }

    static String text(String key) {
        return ConfigManager.getInstance().getString(key);
    }

    /**
     * The first button whose text is exactly text, or null if there is none.
     */
    static AbstractButton button(Container c, String text) {
        for (Component k : all(c, AbstractButton.class))
            if (text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
        return null;
    }

    /**
     * Tools > Stock Ticker: the strip scrolls at once; an unknown symbol shows "?" and the quotes
     * after it still come.
     */
    @Test
    public void tickerQuotesPastAnUnknownSymbol() throws Exception {
        StockManager.getInstance().add(holding("ABC", 0, 0)); // not a listed symbol
        StockManager.getInstance().add(holding("IBM", 0, 0));
        final TickerFrame[] opened = new TickerFrame[1];
        Thread opener = new Thread(() -> {
            try {
                opened[0] = new TickerFrame();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Holds the shared portfolio's lock for 300 ms while the frame is built, delaying anything
        // the frame synchronizes on it.
        synchronized (StockManager.getInstance()) { // a portfolio slow to answer
            opener.start();
            Thread.sleep(300);
        }
        opener.join();
        TickerFrame frame = opened[0];
        TickerFrame.TickerPanel strip = (TickerFrame.TickerPanel) frame.getContentPane();
        // Starting position of the strip, compared again after 500 ms.
        int x = strip.x_c;
        Stock[] shown = strip.stocks;
        // The unknown symbol shows "?" and does not stop the quote after it; 85.30 is the price
        // served for IBM.
        assertEquals("ABC ?", shown[0].getTicker(false));
        assertEquals("IBM [" + CashTable.cnf.format(85.30f) + "]", shown[1].getTicker(false));
        Thread.sleep(500);
        assertTrue("the strip scrolls at once", strip.x_c != x);
        frame.setClosed(true); // stops its scrolling and its timer
    }

    /** Tools > Stock Ticker: an empty portfolio, then one that shrinks under the leading ticker. */
    @Test
    public void tickerWithNoStocksOrFewer() throws Exception {
        TickerFrame frame = new TickerFrame();
        TickerFrame.TickerPanel strip = (TickerFrame.TickerPanel) frame.getContentPane();
        // An off-screen image gives paintLabel a Graphics without the frame being shown.
        Graphics g = new BufferedImage(300, 20, BufferedImage.TYPE_INT_RGB).getGraphics();
        MouseEvent move = new MouseEvent(strip, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false);
        // Painting and a mouse move over an empty portfolio must not end the scroll thread.
        strip.paintLabel(g);
        strip.mouseMoved(move);
        Thread.sleep(200);
        assertTrue("the scroll thread died", strip.scrollmessage.isAlive());
        Stock msft = holding("MSFT", 0, 0);
        StockManager.getInstance().add(holding("IBM", 0, 0));
        StockManager.getInstance().add(msft);
        strip.speed = 0; // holds MSFT in the lead
        // Index 1 is MSFT, removed next, which leaves the lead index past the end of a one-stock
        // list.
        strip.iActif = 1;
        StockManager.getInstance().remove(msft);
        // Painting and moving again with the lead index out of range must not throw.
        strip.paintLabel(g);
        strip.mouseMoved(move);
        frame.setClosed(true);
    }

    /** Portfolio > Add a symbol typed in lower case, Get quote, then Remove: the row goes. */
    @Test
    public void portfolioAddQuoteRemove() throws Exception {
        StockManager.getInstance().add(holding("AAPL", 20, 30));
        StockManager.getInstance().add(holding("MSFT", 20, 30));
        // null opens the editor for a new entry rather than an existing one.
        StockEditer editer = new StockEditer(null);
        // Field 0 is the symbol and field 1 the count.
        List<Component> fields = all(editer, ReTextField.class);
        ((ReTextField) fields.get(0)).setText("intc");
        ((ReTextField) fields.get(1)).setText("10");
        editer.save(); // OK
        StocksPanel panel = new StocksPanel();
        // The symbol is stored in lower case as typed, so its row is searched for by that
        // spelling.
        int row = 0;
        while (!panel.model.stocks[row].getSymbol().equals("intc")) row++;
        // The quote heading shows the symbol in upper case, with the price served for it, 22.40.
        List<String> quote = labels(new StockDetailsPanel(panel.model.stocks[row]));
        assertEquals(ConfigManager.getInstance().messageFormatWithKey("glopex.gui.stockheading",
                new Object[] { " (INTC) [" + CashTable.cnf.format(22.40) + "]" }), quote.get(0));
        // Remove acts on the selected row.
        panel.table.setRowSelectionInterval(row, row);
        button(panel, text("glopex.gui.remove")).doClick();
        // Only the two holdings added first remain.
        assertEquals("[AAPL, MSFT]", symbols(panel.model.stocks));
    }

    /**
     * Portfolio > Properties: Cancel leaves the entry as it was; a new symbol and count replace
     * the old entry, once.
     */
    @Test
    public void portfolioEditsTheSymbol() throws Exception {
        Stock t = holding("T", 10, 15);
        StockManager.getInstance().add(holding("AAPL", 20, 30));
        StockManager.getInstance().add(holding("MSFT", 20, 30));
        StockManager.getInstance().add(t);
        StockEditer editer = new StockEditer(t);
        List<Component> fields = all(editer, ReTextField.class);
        ((ReTextField) fields.get(0)).setText("GE");
        ((ReTextField) fields.get(3)).setText("99"); // then Cancel
        // Nothing was saved, so the symbol and price paid are unchanged.
        assertEquals("T", t.getSymbol());
        assertEquals(15f, t.getInitialPrice(), 0f);

        editer = new StockEditer(t);
        fields = all(editer, ReTextField.class);
        ((ReTextField) fields.get(0)).setText("GE");
        ((ReTextField) fields.get(1)).setText("30");
        editer.save(); // OK
        // The edited entry takes T's place rather than being added beside it, and the list stays
        // in symbol order.
        assertEquals("[AAPL, GE, MSFT]", symbols(StockManager.getInstance().getAll()));
        assertEquals(30, StockManager.getInstance().getAll()[1].getCount());
    }

    /** Portfolio totals: today's and overall gains in percent of what was put in. */
    @Test
    public void portfolioGainsInPercent() throws Exception {
        Stock ibm = holding("IBM", 100, 80), msft = holding("MSFT", 200, 30);
        StockManager.getInstance().add(ibm);
        StockManager.getInstance().add(msft);
        ibm.initialize(); // as the ticker and Get quote do
        msft.initialize();
        // Each total follows its heading label, so the value is read at the label's index plus
        // one.
        List<String> l = labels(new StocksPanel());
        // today 70 - 20 on an opening value of 8460 + 5180; overall 530 - 840 on 8000 + 6000
        assertEquals(CashTable.cnf.format(50) + "/" + CashTable.pnf.format(50 / 13640.0),
                l.get(l.indexOf(text("glopex.gui.tgain")) + 1));
        // Overall: (530 − 840) / (100 × 80 + 200 × 30) = -310 / 14000, about -2.2%.
        assertEquals(CashTable.cnf.format(-310) + "/" + CashTable.pnf.format(-310 / 14000.0),
                l.get(l.indexOf(text("glopex.gui.pgain")) + 1));
    }

    /** Tools > Country Info: a country picked with "Select a new country", CIA source, Get info. */
    @Test
    public void countryInfoForAPickedCountry() throws Exception {
        CountryInfoPanel panel = new CountryInfoPanel();
        Location germany = new Location();
        germany.setCountryCode("DE");
        germany.setCountry("Germany");
        panel.locsL.add(germany); // as the selector's OK does
        // Index 1 of the source box is the CIA source.
        panel.sourceB.setSelectedIndex(1);
        panel.calcB.doClick();
        // The page loads in the background, so its text is polled until "Capital" appears.
        String page = pageText(panel.htmlPane, "Capital");
        assertTrue(page, page.contains("Berlin"));
    }

    /** Country Info for a country the source has no page for: the user is told so. */
    @Test
    public void countryInfoWithoutAPage() throws Exception {
        CountryInfoPanel panel = new CountryInfoPanel();
        Location andorra = new Location();
        andorra.setCountryCode("AD");
        andorra.setCountry("Andorra");
        panel.locsL.add(andorra);
        // errorsOf clicks the button itself and waits for the error it fires.
        assertEquals("[No Information is available for Andorra from "
                + panel.sourceB.getSelectedItem() + "]", errorsOf(panel.calcB).toString());
    }

    /** The messages of the error events that a click on the button fires. */
    static List<String> errorsOf(AbstractButton button) throws InterruptedException {
        final List<String> errors = new ArrayList<String>();
        ErrorListener l = new ErrorListener() {
            public void handleError(ErrorEvent e) {
                // notify wakes the wait below as soon as the first error arrives.
                synchronized (errors) { errors.add(e.message); errors.notify(); }
            }
        };
        DispatcherSupport.getInstance().addErrorListener(l);
        try {
            button.doClick();
            // Waits up to 10 s, and only if no error came before the check; holding the lock keeps
            // an error from slipping in between the check and the wait.
            synchronized (errors) { if (errors.isEmpty()) errors.wait(10000); }
            return errors;
        } finally {
            DispatcherSupport.getInstance().removeErrorListener(l);
        }
    }

    /** Country Info: a country picked, then one that sorts just before it; the second is asked about. */
    @Test
    public void countryInfoForTheLastPickedCountry() throws Exception {
        CountryInfoPanel panel = new CountryInfoPanel();
        Location germany = new Location(), georgia = new Location();
        germany.setCountryCode("DE");
        germany.setCountry("Germany");
        georgia.setCountryCode("GE");
        georgia.setCountry("Georgia");
        panel.locsL.add(germany);
        panel.locsL.add(georgia);
        // The selection follows the last country added, even though Georgia sorts before Germany.
        assertEquals("GE", panel.locsL.getSelectedLocation().getCountryCode());
    }

    /** The country selector opened on a preset country: OK with no other pick gives it back. */
    @Test
    public void countrySelectorOkKeepsThePreset() throws Exception {
        Location germany = new Location();
        germany.setCountryCode("DE");
        germany.setCountry("Germany");
        final CountrySelector selector = new CountrySelector(germany);
        final Location[] chosen = new Location[1];
        // showDialog blocks until closed, so it runs on its own thread while this one presses OK.
        Thread shown = new Thread(() -> chosen[0] = selector.showDialog());
        shown.start();
        ToolsJobsTest.click(ToolsJobsTest.dialog(text("glopex.gui.selectcountry")),
                text("glopex.gui.ok"));
        // Waits up to 10 s; a null result fails the assertion rather than throwing.
        shown.join(10000);
        assertEquals("DE", chosen[0] == null ? null : chosen[0].getCountryCode());
    }

    /** Tools > Translate: English to French. */
    @Test
    public void translate() throws Exception {
        // Combo 1 is the target language, and its index 1 is French.
        TranslateDialog dialog = new TranslateDialog("Translate", "Good morning, my friend.");
        ((JComboBox) all(dialog, JComboBox.class).get(1)).setSelectedIndex(1); // French
        button(dialog, text("glopex.gui.translate")).doClick();
        assertEquals("Bon matin, my ami.",
                ((JEditorPane) all(dialog, JEditorPane.class).get(1)).getText());
    }

    /** Tools > Currency Converter: 1000 US dollars in yen, shown in the yen's own format. */
    @Test
    public void currencyConverter() throws Exception {
        // The dialog stores its chosen currencies in configuration, so the old indexes are saved
        // and restored.
        String src = ConfigManager.getInstance().getProperty(ForexDialog.SRC_NDX, "0");
        String dst = ConfigManager.getInstance().getProperty(ForexDialog.DST_NDX, "0");
        try {
            ForexDialog dialog = new ForexDialog("Currency Converter");
            ((JComboBox) all(dialog, JComboBox.class).get(0)).setSelectedItem("US Dollars");
            ((JComboBox) all(dialog, JComboBox.class).get(1)).setSelectedItem("Japanese Yen");
            List<Component> fields = all(dialog, JTextField.class);
            ((JTextField) fields.get(0)).setText("1000");
            button(dialog, text("glopex.gui.convert")).doClick();
            // 1000 dollars at 108.45 yen each gives 108450, formatted in the yen's own pattern.
            assertEquals(CurrencyForex.format("JPY", 108450f) + " Japanese Yen",
                    ((JTextField) fields.get(1)).getText());
        } finally {
            ConfigManager.getInstance().setProperty(ForexDialog.SRC_NDX, src);
            ConfigManager.getInstance().setProperty(ForexDialog.DST_NDX, dst);
        }
    }

    /** Tools > Airport Distance: two typed codes, Calculate distance. */
    @Test
    public void airportDistance() throws Exception {
        AirportDistancePanel panel = new AirportDistancePanel(null);
        panel.departAirportF.setText("DFW");
        panel.arrivingAirportF.setText("ORD");
        panel.calculateDistanceB.doClick();
        String page = panel.htmlPane.getText();
        // 802 miles is about 1291 km, since 802 × 1.609344 ≈ 1290.7.
        assertTrue(page, page.contains("DFW/Dallas, TX") && page.contains("ORD/Chicago, IL")
                && page.contains("1:56:00") && page.contains("802 miles/1291km"));
    }

    /** Tools > Airport Distance with a code the source does not know: the user is told so. */
    @Test
    public void airportDistanceUnknownCode() throws Exception {
        AirportDistancePanel panel = new AirportDistancePanel(null);
        panel.departAirportF.setText("DFW");
        panel.arrivingAirportF.setText("XXX");
        assertEquals("[No distance found from DFW to XXX]",
                errorsOf(panel.calculateDistanceB).toString());
    }

    /** Tools > Weather: a location added with "Select a new location", Weather. */
    @Test
    public void weather() throws Exception {
        WeatherPanel panel = new WeatherPanel();
        Location london = new Location();
        london.setCity("London");
        london.setCountryCode("GB");
        london.setCountry("United Kingdom");
        panel.locsL.add(london);
        panel.calcB.doClick();
        String page = panel.htmlPane.getText();
        assertTrue(page, page.contains("London, United Kingdom") && page.contains("Drizzle"));
    }

    /** Tools > World Map: the map page in its window, then a region through its link. */
    @Test
    public void worldMap() throws Exception {
        HtmlViewer viewer = new HtmlViewer("World Map");
        viewer.setPage(GlopexDesktop.MAP_URL); // as GlopexDesktop.createMapFrame
        JEditorPane pane = viewer.getViewerPane();
        assertTrue(pageText(pane, "Maps of the World").contains("Europe"));
        // A link click is simulated with an ACTIVATED event whose URL is the region page resolved
        // against the map URL.
        pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED,
                new URL(new URL(GlopexDesktop.MAP_URL), "europe.html")));
        assertTrue(pageText(pane, "Maps of Europe").contains("Germany"));
        viewer.dispose();
    }

    /** A viewer's File > Print of a short text: its page holds the text's last words. */
    @Test
    public void viewerPrintsAShortText() throws Exception {
        HtmlViewer viewer = new HtmlViewer("Text");
        viewer.setTextContent("Short text.");
        // An image's graphics takes the printer page's place; page 0 must exist for a short text.
        Graphics g = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics();
        assertEquals(Printable.PAGE_EXISTS, viewer.print(g, new PageFormat(), 0));
        // lines holds the laid-out lines, which must include the text's last word.
        assertTrue(Arrays.toString(viewer.lines), Arrays.toString(viewer.lines).contains("text"));
        viewer.dispose();
    }

    /** A viewer's File > Save with an existing file picked, then Cancel: the file is kept. */
    @Test
    public void viewerSaveCancelledKeepsTheFile() throws Exception {
        HtmlViewer viewer = new HtmlViewer("Text");
        viewer.setTextContent("new text");
        final File kept = File.createTempFile("viewer", ".txt");
        Files.writeString(kept.toPath(), "old text");
        // save blocks while its file chooser is open, so it runs on its own thread.
        Thread saving = new Thread(viewer::save);
        saving.start();
        JFileChooser chooser = null;
        // Polls every showing window for the chooser, up to about 10 s.
        for (int i = 0; chooser == null && i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && chooser == null)
                    chooser = ToolsJobsTest.find(w, JFileChooser.class, null);
        final JFileChooser picked = chooser;
        // A file is selected and then cancelled; the cancel must keep the save from writing to it.
        SwingUtilities.invokeAndWait(() -> {
            picked.setSelectedFile(kept);
            picked.cancelSelection();
        });
        saving.join(10000);
        assertEquals("old text", Files.readString(kept.toPath()));
        viewer.dispose();
    }

    /** The text of a pane that loads its page in the background, once it holds what. */
    static String pageText(JEditorPane pane, String what) throws Exception {
        // Polls up to about 10 s for what to appear, then returns the text either way.
        for (int i = 0; i < 100 && !text(pane).contains(what); i++) Thread.sleep(100);
        return text(pane);
    }

    /** The pane's text, read under its document's lock while the loader may still write. */
    static String text(final JEditorPane pane) {
        final String[] text = new String[1];
        // render runs the reader under the document's read lock, so the text is not read halfway
        // through a write.
        pane.getDocument().render(new Runnable() {
            public void run() { text[0] = pane.getText(); }
        });
        return text[0];
    }
}
