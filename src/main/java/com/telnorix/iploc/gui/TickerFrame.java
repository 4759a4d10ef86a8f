/*
 * Shows the stocks from StockManager as a strip of ticker strings that scrolls leftwards inside an
 * internal frame. The frame creates a TickerUpdater, runs it once and then repeats it on a daemon
 * Timer. The updater reloads the stock array into the panel and raises filter notifications. The
 * panel runs its own scroll loop on a pool thread; that loop and the painting share the position
 * fields x_c, iActif and s_h and the stocks array. Mouse handlers pause the loop, highlight the
 * ticker under the pointer and open its URL, and the frame's close event stops the scroll thread
 * and cancels the timer.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.FixedInternalFrame;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.StockManager;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.license.User;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * This class displays LED like ticker scroll for stock quotes.
 */
public class TickerFrame extends FixedInternalFrame {
    /**
     * Label that double-buffers its own painting. update and paintLabel lay the tickers out from
     * x_c, the loop in run moves x_c, and mouseMoved repeats the same layout walk to find the
     * hovered ticker, so those walks must stay in step with each other.
     */
    protected static class TickerPanel extends JLabel implements Runnable,
            MouseMotionListener, PropertyChangeListener, MouseListener {
        Vector dFile;

        /**
         * Pool thread running this panel's run loop, kept so the mouse handlers can suspend and
         * resume it and the frame's close can stop it.
         */
        Thread scrollmessage;

        char cSep;

        String sMess;

        boolean bLoc;

        /**
         * s_h is minus the pixel width of the leftmost message and is 0 until one is measured.
         * iActif is the index of the leftmost stock drawn, iCur the hovered stock index or -1, and
         * cBk the background as 0xRRGGBB. x_c is the left edge of the leftmost ticker and y_c the
         * text baseline.
         */
        int s_h, iActif, iCur, cBk, x_c, y_c;

        /**
         * speed is pixels moved per step, iPas the pixel gap between tickers, delay the
         * milliseconds per step, and aWidth and aHeight the size the back buffer was last built
         * for.
         */
        int speed, iPas, delay, aWidth, aHeight;

        /**
         * Current quotes. propertyChange and TickerUpdater replace the whole array, and the paint,
         * mouse and scroll code each read the reference afresh.
         */
        Stock[] stocks;

        /**
         * Back buffer, rebuilt by update whenever the label's size changes.
         */
        Image offScreenImage;

        Graphics offScreen;

        /**
         * wFont1 with colour cT1 draws ordinary tickers; wFont2 with cT2 draws the one under the
         * pointer.
         */
        Font wFont1, wFont2;

        int cT1, cT2;

        /**
         * Metrics of wFont1 only; every width in the layout is measured with them, the hovered
         * ticker's included.
         */
        FontMetrics wM;

        private final TickerFrame tickerFrame;

        /**
         * Reads the ticker settings with the defaults shown, parses the two font specs, loads the
         * stocks, hands run to the default pool and then subscribes to StockManager changes. A
         * font spec with an empty or non-numeric size, style or colour field makes setFont throw
         * NumberFormatException, which leaves this constructor.
         */
        protected TickerPanel(TickerFrame t) throws Exception {
            tickerFrame = t;
            dFile = new Vector(5, 5);
            bLoc = false;
            iCur = -1;
            cBk = 0;
            cT1 = 0x00FFFFFF;
            cT2 = 0x00FFFF00;
            setOpaque(false);
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createLineBorder(Color.black));
            addMouseMotionListener(this);
            addMouseListener(this);

            speed = ConfigManager.getInstance().getIntegerProperty(
                    "glopex.gui.ticker.speed", "1");
            delay = ConfigManager.getInstance().getIntegerProperty(
                    "glopex.gui.ticker.delay", "20");
            iPas = ConfigManager.getInstance().getIntegerProperty(
                    "glopex.gui.ticker.pas", "20");
            // Colours are packed 0xRRGGBB ints, and the default is passed as its decimal string.
            cBk = ConfigManager.getInstance().getIntegerProperty(
                    "glopex.gui.ticker.bgcolor", String.valueOf(0x00B65C61));
            // Only the first character of this setting is kept; an empty value would throw
            // StringIndexOutOfBoundsException.
            cSep = ConfigManager.getInstance().getProperty(
                    "glopex.gui.ticker.cSep", ";").charAt(0);
            bLoc = ConfigManager.getInstance().getBooleanProperty(
                    "glopex.gui.ticker.local", "false");
            // Font specs take the form "name, size, style, colour", with the colour as a decimal
            // int; setFont parses them.
            setFont(1, ConfigManager.getInstance().getProperty(
                    "glopex.gui.ticker.font1",
                    "Arial, 10, 1, " + String.valueOf(0x00FFFFFF) + " "));
            setFont(2, ConfigManager.getInstance().getProperty(
                    "glopex.gui.ticker.font2",
                    "Arial, 10, 2, " + String.valueOf(0x00FFFF00) + " "));
            // Measured once here, so a later setFont call on font 1 does not change the widths
            // used for layout.
            wM = getFontMetrics(wFont1);
            stocks = StockManager.getInstance().getAll();
            scrollmessage = ThreadPool.getDefaultThreadPool().allocateThread(this);
            StockManager.getInstance().addPropertyChangeListener(this);
        }

        /**
         * Any StockManager change reloads the whole array; if that fails, the old array stays in
         * use.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                stocks = StockManager.getInstance().getAll();
            } catch (Exception ex) {
                GlopexMain.getInstance().log("Failed to update stocks", ex);
            }
        }

        /**
         * Returns a square 100 px larger than the larger of the label's own preferred width and
         * height; for example, 40x20 gives 140x140.
         */
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            int size = Math.max(d.width, d.height);

            return new Dimension(size + 100, size + 100);
        }

        protected void paintComponent(Graphics g) {
            Dimension d = getSize();
            for (int i = 0, x = 0, y = 0; x < d.width && y < d.height; i++, x += 10, y += 10) {
                g.setColor((i % 2 == 0) ? Color.red : Color.white);
                g.fillOval(x, y, d.width - (2 * x), d.height - (2 * y));
            }
        }

        /**
         * Splits sFont on commas into at most four trimmed fields: name, size, style and colour.
         * Fields that are not given keep the defaults (empty name, size 10, bold, white), and any
         * field after the fourth is ignored. For example, "Arial, 10, 2, 16776960 " yields Arial
         * at size 10, style 2 (italic), colour 0xFFFF00. iIndice 1 sets the normal font and
         * colour; any other value sets the hovered ones.
         */
        public void setFont(int iIndice, String sFont) {
            int iVirg = -1;
            String sVal;
            String sName = "";
            int iSize = 10;
            int iSt = Font.BOLD;
            int iT = 0x00FFFFFF;
            int i = 0;
            int iPrev;
            Font wF;

            iPrev = 0;
            for (;;) {
                iVirg = sFont.indexOf(',', iPrev);
                if (iVirg > 0) {
                    sVal = new String(sFont.substring(iPrev, iVirg).trim());
                } else {
                    sVal = new String(sFont.substring(iPrev).trim());
                }

                // An empty field followed by a comma still takes its position, so an empty size,
                // style or colour there throws NumberFormatException; an empty field after the
                // last comma is skipped.
                if (iVirg > -1 || sVal.length() > 0) {
                    if (i == 0) {
                        sName = new String(sVal);
                    }
                    if (i == 1) {
                        iSize = Integer.parseInt(sVal);
                    }
                    if (i == 2) {
                        iSt = Integer.parseInt(sVal);
                    }
                    if (i == 3) {
                        iT = Integer.parseInt(sVal);
                    }
                    i++;
                }
                if (iVirg == -1) {
                    break;
                }
                iPrev = iVirg + 1;
            }
            wF = new Font(sName, iSt, iSize);

            if (wF == null) {
                wF = this.getFont();
            }

            if (iIndice == 1) {
                this.wFont1 = wF;
                this.cT1 = iT;
            } else {
                this.wFont2 = wF;
                this.cT2 = iT;
            }
        } // SetFont

        /**
         * Moves the strip left by speed pixels about every delay milliseconds, until the frame is
         * closed. While stocks is unset or empty, it instead polls every 15 seconds.
         */
        public void run() {
            int iVal;
            long rep;
            long st = 15 * 1000; // sleep 15 seconds

            // Lowest priority, so the scroll loop yields to other threads.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            while (!tickerFrame.isClosed()) {
                if (stocks == null || stocks.length == 0) {
                    try {
                        // Interrupts are ignored; the loop only re-checks whether the frame has
                        // closed.
                        Thread.currentThread().sleep(st);
                    } catch (java.lang.InterruptedException ex) {
                    }
                    continue;
                }

                // Deadline for this step, so the time spent repainting comes out of the sleep
                // below.
                rep = System.currentTimeMillis() + delay;

                this.x_c -= speed;

                // Once x_c passes s_h, the leftmost message has fully left the strip. The next
                // stock then becomes leftmost, and x_c moves right by the old message's width plus
                // the gap, which is where paintLabel had drawn that next stock. For example, with
                // an 80 px message, x_c = -81 and iPas = 20, x_c becomes -81 + 80 + 20 = 19.
                if (this.x_c < this.s_h) {
                    this.iActif++;
                    this.x_c = this.x_c - this.s_h + this.iPas;
                    if (this.iActif >= stocks.length) {
                        this.iActif = 0;
                    }
                    this.sMess = stocks[this.iActif].getTicker(false);
                    // Stored as a negative width so the test above can compare x_c with it
                    // directly.
                    this.s_h = -wM.stringWidth(this.sMess);
                }
                repaint();
                // If the step overran its delay, the next step starts at once without sleeping.
                iVal = (int) (rep - System.currentTimeMillis());
                if (iVal < 0) {
                    continue;
                }
                try {
                    Thread.currentThread().sleep(iVal);
                } catch (java.lang.InterruptedException ex) {
                }
            }

        }

        public void mouseDragged(MouseEvent e) {
        }

        /**
         * Walks the tickers from x_c as paintLabel lays them out and picks the one whose span
         * contains the pointer's x. It yields -1 if the walk passes the right edge first. Only a
         * change of hovered ticker updates the cursor, the tooltip (the stock's detailed ticker)
         * and iCur, and repaints so that ticker is drawn with the second font and colour.
         */
        public void mouseMoved(MouseEvent e) {
            int ip;
            int x = e.getX();
            // A refresh may have left fewer stocks than iActif; the strip then starts at stocks[0].
            int iIndice = this.iActif < stocks.length ? this.iActif : 0;
            int pos = this.x_c;
            int i = -1;

            while (stocks.length > 0) {
                int l = wM.stringWidth(stocks[iIndice].getTicker(false));
                // Both edges and the iPas gap between tickers count as no ticker.
                if (x > pos && x < pos + l) {
                    i = iIndice;
                    break;
                }
                ip = l + this.iPas;

                iIndice++;
                if (stocks == null || iIndice >= stocks.length) {
                    iIndice = 0;
                }
                pos = pos + ip;
                if (pos > this.aWidth)
                    break;
            }

            if (i != this.iCur) {
                if (i == -1) {
                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                } else {
                    this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                }
                this.iCur = i;
                if (this.iCur == -1) {
                    this.setToolTipText("");
                } else {
                    this
                            .setToolTipText(stocks[this.iCur]
                                    .getDetailedTicker(false));
                }
                repaint();
            }
        }

        /**
         * Opens the hovered stock's URL through ConfigManager.showDocument. A click with nothing
         * hovered, or on a stock with no URL, does nothing, and failures are only logged.
         */
        public void mouseClicked(MouseEvent e) {
            String url = null;
            if (this.iCur == -1 || stocks == null)
                return;
            try {
                url = stocks[this.iCur].getURL();
                if (url != null) {
                    ConfigManager.getInstance().showDocument(url);
                }

            } catch (Exception ex) {
                GlopexMain.getInstance().log(
                        "Failed to show URL " + url, ex);
            }
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        /**
         * Pausing the scroll thread holds the strip still while the pointer is over it; any
         * exception from suspend is dropped.
         */
        public void mouseEntered(MouseEvent e) {
            try {
                scrollmessage.suspend();
            } catch (Exception ex) {
            }
        }

        /**
         * Restarts scrolling and clears the hover state without repainting, so the highlight
         * disappears on the resumed loop's next repaint.
         */
        public void mouseExited(MouseEvent e) {
            try {
                scrollmessage.resume();
            } catch (Exception ex) {
            }
            this.iCur = -1;
            this.setToolTipText("");
        }

        /**
         * Sends painting through update's buffer handling instead of JLabel's own painting.
         */
        public void paint(Graphics g) {
            update(g);
        }

        /**
         * Synchronized, so two update calls never rebuild or fill the shared buffer at once. On a
         * size change, or with no buffer yet, it creates a new buffer, resets x_c to the right
         * edge so the strip restarts there, and recomputes the baseline. It then draws into the
         * buffer and copies it out, or draws straight onto g if the buffer could not be made.
         */
        public synchronized void update(Graphics g) {
            int w = getSize().width;
            int h = getSize().height;

            if ((this.aWidth != w) || (this.aHeight != h)
                    || (this.offScreen == null)) {
                try {
                    this.offScreenImage = createImage(w, h);
                    this.offScreen = this.offScreenImage.getGraphics();
                } catch (Exception ex) {
                    // A null buffer makes the code below paint unbuffered.
                    this.offScreen = null;
                }

                this.aWidth = w;
                this.aHeight = h;
                // Centres the text vertically: for a 30 px strip and a font 13 px high with
                // descent 3, y_c = 15 + (13 - 3) / 2 = 20.
                this.y_c = this.aHeight / 2 + (wM.getHeight() - wM.getDescent())
                        / 2;
                this.x_c = this.aWidth;
            }

            if (this.offScreen != null) {
                paintLabel(this.offScreen);
                g.drawImage(this.offScreenImage, 0, 0, this);
            } else {
                paintLabel(g);
            }
        }

        /**
         * Fills the background, then draws tickers starting with iActif at x_c, each followed by
         * an iPas gap and wrapping to stock 0 after the last. It stops once the next start lies
         * past the right edge. With one stock the same ticker repeats across the width, and with
         * none only the background is drawn.
         */
        public void paintLabel(Graphics g) {
            g.clearRect(0, 0, this.aWidth, this.aHeight);

            g.setColor(new Color(cBk));
            g.fillRect(0, 0, this.aWidth, this.aHeight);

            int iIndice = this.iActif < stocks.length ? this.iActif : 0;
            int pos = this.x_c;
            int l;

            while (stocks.length > 0) {

                if (this.iCur == iIndice) {
                    g.setColor(new Color(cT2));
                    g.setFont(this.wFont2);
                } else {
                    g.setColor(new Color(cT1));
                    g.setFont(this.wFont1);
                }
                g.drawString(stocks[iIndice].getTicker(false), pos, this.y_c);

                l = wM.stringWidth(stocks[iIndice].getTicker(false));

                pos = pos + l + this.iPas;
                iIndice++;
                if (stocks == null || iIndice >= stocks.length) {
                    iIndice = 0;
                }
                if (pos > this.aWidth)
                    break;
            }

        }
    }

    /**
     * Timer task that reloads the stock list straight into the panel's stocks field. For each
     * stock whose checkForNotification(true) returns true, it shows a warning dialog naming the
     * user, the filter expression, company, symbol and price. The dialog is queued from a pool
     * thread through invokeLater, so it is built on the Swing event thread. Any exception reaching
     * this method ends the current pass and is logged, and because it is caught here the Timer
     * keeps running later passes.
     */
    protected static class TickerUpdater extends TimerTask {
        private final TickerFrame tickerFrame;

        protected TickerUpdater(TickerFrame tickerFrame) {
            this.tickerFrame = tickerFrame;
        }

        public void run() {
            try {
                // Needs tickerFrame.tp to be set already; the frame builds the panel before the
                // first call.
                tickerFrame.tp.stocks = StockManager.getInstance().getAll();
                for (int i = 0; i < tickerFrame.tp.stocks.length; i++) {
                    final Stock stock = tickerFrame.tp.stocks[i];
                    // an unknown symbol is logged and the later stocks still get their quotes
                    if (stock.checkForNotification(true)) {
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            SwingUtilities
                                                    .invokeLater(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                User u = LicenseManager
                                                                        .getInstance()
                                                                        .getUser();
                                                                JOptionPane.showMessageDialog(
                                                                        null,
                                                                        "Dear "
                                                                                + u
                                                                                        .getName()
                                                                                + ",\n"
                                                                                + "  The filter you set\n\t\t ["
                                                                                + stock
                                                                                        .getExpression()
                                                                                + "]\nis active now for stock "
                                                                                + stock
                                                                                        .getCompany()
                                                                                + " ["
                                                                                + stock
                                                                                        .getSymbol()
                                                                                + " @"
                                                                                + stock
                                                                                        .getPrice()
                                                                                + "\n\n",
                                                                        ConfigManager
                                                                                .getInstance()
                                                                                .getString(
                                                                                        "glopex.gui.stocknotify"),
                                                                        JOptionPane.WARNING_MESSAGE);
                                                            } catch (Throwable t) {
                                                                GlopexMain
                                                                        .getInstance()
                                                                        .log(
                                                                                "Failed to show notification",
                                                                                t);
                                                            }
                                                        }
                                                    });
                                        } catch (Throwable t) {
                                            GlopexMain.getInstance().log(
                                                    "Failed to show prompt for notification",
                                                    t);
                                        }
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                GlopexMain.getInstance().log("Failed to update stock price", e);
            }
        }
    }

    private TickerPanel tp;

    private TickerUpdater updater;

    /**
     * Stays null when the configured refresh interval is 0 or less.
     */
    private Timer timer;

    /**
     * Runs the updater only after the panel exists, since the task writes into tp.stocks; that
     * first run happens synchronously here. Refreshes then repeat every getTickerRefresh()
     * milliseconds on a daemon Timer, which does not keep the JVM alive. An interval of 0 or less
     * means a single load only.
     */
    public TickerFrame() throws Exception {
        super(ConfigManager.getInstance().getString("glopex.gui.ticker"),
                false, true, false, false, 0f, 90f, 100f, 10f);
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent e) {
            }

            // Every close event of this frame runs close, which stops scrolling and the timer.
            public void internalFrameClosed(InternalFrameEvent e) {
                close();
            }

            public void internalFrameClosing(InternalFrameEvent e) {
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
            }

            public void internalFrameDeiconified(InternalFrameEvent e) {
            }

            public void internalFrameIconified(InternalFrameEvent e) {
            }

            public void internalFrameOpened(InternalFrameEvent e) {
            }
        });
        this.setRequestFocusEnabled(true);
        this.updater = new TickerUpdater(this);
        this.tp = new TickerPanel(this);
        updater.run();
        this.setContentPane(tp);
        int interval = ConfigManager.getInstance().getTickerRefresh();
        if (interval > 0) {
            timer = new Timer(true);
            timer.schedule(updater, interval, interval);
        }
        this.setVisible(true);
    }

    private synchronized void close() {
        // Stops the scroll thread first so it does not keep repainting a closed frame. A
        // ThreadDeath thrown back from stop is ignored on purpose. Where stop is unsupported, the
        // thread ends by itself now that the frame is closed.
        try {
            tp.scrollmessage.stop();
        } catch (UnsupportedOperationException ex) {
        }
        // The timer is cancelled only after setClosed succeeds, so a vetoed close is logged and
        // leaves refreshes running. setClosed fires internalFrameClosed, which calls close again
        // on this thread. The synchronized lock is reentrant, so that nested call proceeds, and
        // its setClosed finds the frame already closed.
        try {
            this.setClosed(true);
            if (this.timer != null) {
                this.timer.cancel();
            }
        } catch (PropertyVetoException ex) {
            GlopexMain.getInstance().log("TickerFrame: Failed to close ", ex);
        } catch (ThreadDeath ex) {
        } catch (Throwable ex) {
            GlopexMain.getInstance().log("TickerFrame: Failed to close ", ex);
        }
    }
}
