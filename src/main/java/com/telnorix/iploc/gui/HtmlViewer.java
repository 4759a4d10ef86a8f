/*
 * Shows text, HTML or other content in an internal frame with a read-only JEditorPane, and offers
 * saving, printing and closing through a File menu whose actions call back into the viewer.
 * Content arrives through setMimeType, the setPage methods, setTextContent or
 * setInputStreamContent, and activated links are followed inside the same pane. close() drops the
 * pane and the link listener, and save, print and close check for that dropped pane and return at
 * once. print() hands the pane to SwingPrinter, while the Printable callback wraps the pane's raw
 * text into lines of about LINE_WIDTH characters and pages them.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.CodeViewer;
import com.telnorix.gui.EFileChooser;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.gui.GenericMenu;
import com.telnorix.gui.SwingPrinter;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.beans.PropertyVetoException;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.BreakIterator;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HtmlViewer extends GenericInternalFrame implements Printable {
    /**
     * Character budget for one wrapped line in makeLines: a line is stored as soon as adding the
     * next word would bring it to 70 or more.
     */
    public static final int LINE_WIDTH = 70;
    /**
     * Set to null by close(). save, print and close test it to tell an open viewer from a closed
     * one, while the content setters use it without a check, so they belong before close().
     */
    protected JEditorPane htmlPane;
    /**
     * Kept in a field so close() can remove the same listener instance that the constructor added.
     */
    protected HyperlinkListener linkListener;
    /**
     * Wrapped text for the Printable callback; rebuilt by makeLines when page 0 is requested and
     * only read for later pages.
     */
    protected String[] lines;

    /**
     * Menu bar with a single File menu; it keeps the viewer so the nested FileMenu can hand it to
     * each action.
     */
    public static class MainMenu extends JMenuBar {
        private final HtmlViewer viewer;

        static class FileMenu extends GenericMenu {
            private final MainMenu mainMenu;

            /**
             * The label and mnemonic come from ConfigManager keys; the items are Save, Print and
             * Close, with a separator between each pair.
             */
            FileMenu(MainMenu mainMenu) {
                super(ConfigManager.getInstance().getString("glopex.gui.file"));
                this.mainMenu = mainMenu;

                setMnemonic(ConfigManager.getInstance().getChar(
                        "glopex.gui.fileMnemonic"));

                add(new SaveAction(mainMenu.viewer));
                addSeparator();

                add(new PrintAction(mainMenu.viewer));
                addSeparator();

                add(new CloseAction(mainMenu.viewer));
            }
        }

        public MainMenu(HtmlViewer viewer) {
            this.viewer = viewer;

            setBorder(new BevelBorder(BevelBorder.RAISED));

            add(new FileMenu(this));
        }
    }

    public static class SaveAction extends GenericAction {
        private final HtmlViewer viewer;

        public SaveAction(HtmlViewer viewer) {
            this.viewer = viewer;
            setName(ConfigManager.getInstance().getString("glopex.gui.save"));
            setCommand("save");
            setToolTipText(ConfigManager.getInstance().getString(
                    "glopex.gui.saveDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "glopex.gui.saveMnemonic"));
        }

        /**
         * Any failure in save is turned into an error event instead of being thrown out of the
         * action.
         */
        public void actionPerformed(ActionEvent ae) {
            try {
                viewer.save();
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName() + ".actionPerformed failed", t);
            }
        }
    }

    public static class PrintAction extends GenericAction {
        private final HtmlViewer viewer;

        public PrintAction(HtmlViewer viewer) {
            this.viewer = viewer;
            setName(ConfigManager.getInstance().getString("glopex.gui.print"));
            setCommand("print");
            setToolTipText(ConfigManager.getInstance().getString(
                    "glopex.gui.printDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "glopex.gui.printMnemonic"));
        }

        /**
         * Same error routing as SaveAction: a failed print becomes an error event.
         */
        public void actionPerformed(ActionEvent ae) {
            try {
                viewer.print();
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName() + ".actionPerformed failed", t);
            }
        }
    }

    public static class CloseAction extends GenericAction {
        private final HtmlViewer viewer;

        public CloseAction(HtmlViewer viewer) {
            this.viewer = viewer;

            setName(ConfigManager.getInstance().getString("glopex.gui.close"));
            setCommand("close");
            setToolTipText(ConfigManager.getInstance().getString(
                    "glopex.gui.closeDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "glopex.gui.closeMnemonic"));
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                viewer.close();
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName() + ".actionPerformed failed", t);
            }
        }
    }

    public HtmlViewer(String title) {
        super(title, true, /* resizable */true, /* closable */
                true, /* maximizable */false/* iconifiable */
        );

        // The closed handler calls close(), so closing through the frame's own button also removes
        // the link listener and drops the pane.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent e) {
            }

            // Also reached when close() itself calls setClosed(true); the pane is already null
            // then, so this nested close() returns at once.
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
        setRequestFocusEnabled(true);
        setVisible(true);

        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        JScrollPane sp = new JScrollPane(htmlPane);
        sp.setPreferredSize(new Dimension(500, 400));
        sp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        setSize(new Dimension(600, 400));
        linkListener = new HyperlinkListener() {
            public void hyperlinkUpdate(final HyperlinkEvent e) {
                // Only ACTIVATED events act; the ENTERED and EXITED events sent while hovering are
                // ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // Links that target a frame inside an HTML frameset are handled by the
                    // HTMLDocument, so only that frame changes.
                    if (e instanceof HTMLFrameHyperlinkEvent) {
                        ((HTMLDocument) htmlPane.getDocument())
                                .processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
                    } else {
                        // Other links are loaded by a Runnable on a pool thread, so setPage is
                        // called off the listener's thread; a failure there becomes an error
                        // event.
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            htmlPane.setPage(e.getURL());
                                        } catch (Throwable t) {
                                            DispatcherSupport
                                                    .getInstance()
                                                    .fireErrorEvent(
                                                            "HtmlViewer: Error displaying page",
                                                            t);
                                        }
                                    }
                                });
                    }
                }
            }
        };
        htmlPane.addHyperlinkListener(linkListener);

        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(sp, BorderLayout.CENTER);
        setJMenuBar(new MainMenu(this));
    }

    /**
     * Returns at once after close(), because the pane has been dropped. Nothing is written if the
     * user cancels the chooser, even with a file selected in it.
     */
    public synchronized void save() {
        if (htmlPane == null) {
            return;
        }
        try {
            EFileChooser fc = new EFileChooser("glopex.shortcuts",
                    GlopexMain.getInstance());
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File fileToWrite = fc.getSelectedFile();
            if (fileToWrite == null) {
                return;
            }
            OutputStream os = new BufferedOutputStream(new FileOutputStream(
                    fileToWrite));
            // Writes the pane's current text, encoded with the platform default charset by
            // getBytes(); for an HTML pane getText returns the document written back out as
            // markup.
            os.write(htmlPane.getText().getBytes());
            os.close();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "HtmlViewer: Failed to save", t);
        }
    }

    public synchronized void print() {
        if (htmlPane == null) {
            return;
        }
        try {
            // The whole pane goes to SwingPrinter with an empty title string.
            SwingPrinter printer = new SwingPrinter("", htmlPane);
            printer.print();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "HtmlViewer: Failed to print", t);
        }
    }

    public synchronized void close() {
        if (htmlPane == null) {
            return;
        }
        // The listener is removed and the pane cleared before setClosed, because setClosed fires
        // internalFrameClosed, whose handler calls close() again; the null check then ends that
        // nested call.
        htmlPane.removeHyperlinkListener(linkListener);
        htmlPane = null;
        try {
            setClosed(true);
        } catch (PropertyVetoException ve) {
            // A veto from a VetoableChangeListener is reported as an error event and not rethrown.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "HtmlViewer: Failed to close ", ve);
        }
    }

    public void setMimeType(String mimeType) {
        // A null type falls back to plain text. The kit is looked up with the lower-cased type, so
        // "TEXT/HTML" finds the HTML kit, while setContentType gets the type as it was passed.
        if (mimeType == null) {
            mimeType = "text/plain";
        }
        htmlPane.setEditorKit(htmlPane
                .getEditorKitForContentType(mimeType.toLowerCase()));
        htmlPane.setContentType(mimeType);
    }

    public void setInputStreamContent(InputStream is) throws IOException {
        // Reads with the pane's current editor kit, so setMimeType comes first when the input is
        // HTML; the stream is closed here, so callers must not reuse it.
        htmlPane.read(is, null);
        is.close();
    }

    public void setPage(String url) throws IOException {
        htmlPane.setPage(url);
    }

    public void setPage(URL url) throws IOException {
        htmlPane.setPage(url);
    }

    public void setTextContent(String text) {
        htmlPane.setText(text);
    }

    public JEditorPane getViewerPane() {
        return htmlPane;
    }

    /**
     * Reads a classpath resource relative to this class line by line with the platform default
     * charset, passes each line through CodeViewer.syntaxHighlight and appends a newline, then
     * wraps the result in html and pre tags so the line breaks and spacing stay as they were; a
     * three-line file gives three highlighted lines inside one pre block.
     */
    protected String loadAsHtml(String path) throws IOException {
        CodeViewer codeViewer = new CodeViewer();
        URL url = getClass().getResource(path);
        InputStream is = url.openStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String s = null;
        StringBuffer data = new StringBuffer(1024);
        while ((s = reader.readLine()) != null) {
            data.append(codeViewer.syntaxHighlight(s)).append("\n");
        }
        return "<html><pre>" + data + "</pre></html>";
    }

    /**
     * Draws the frame title on the first row of every page, then up to linesPerPage wrapped lines
     * starting at line pageIndex * linesPerPage. The origin is moved to the corner of the
     * imageable area first, so x 0 and y 0 fall inside the printable margins.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        try {
            Graphics2D g2d = (Graphics2D) graphics;
            g2d.translate(pageFormat.getImageableX(), pageFormat
                    .getImageableY());
            FontMetrics metrics = g2d.getFontMetrics(g2d.getFont());

            // Rows that fit, less 5 as a margin; an imageable height of 648 with a line height of
            // 12 gives 648 / 12 - 5 = 49 lines. The cast applies to the height alone, so the
            // division is on integers.
            int linesPerPage = (int) pageFormat.getImageableHeight()
                    / metrics.getHeight() - 5;

            int y = 0, i = 0;
            // Lines are rebuilt only for page 0, so one print job pages over a single snapshot of
            // the text even if the pane changes between pages.
            if (pageIndex == 0) {
                makeLines();
            }
            int imax = lines.length;
            int n = pageIndex * linesPerPage;
            if (n >= imax) {
                return Printable.NO_SUCH_PAGE;
            }

            y += metrics.getHeight();
            // The baseline is the row bottom minus the descent so descenders stay inside the row;
            // i is still 0 here, so the title starts at x 0.
            g2d.drawString(title, i, y - metrics.getDescent());

            for (i = 0; i < linesPerPage && (i + n) < imax; i++) {
                y += metrics.getHeight();
                g2d.drawString(lines[i + n], 0, y - metrics.getDescent());
            }

            return Printable.PAGE_EXISTS;
        } finally {
            graphics.dispose();
        }
    }

    /**
     * Splits the pane's text with a word BreakIterator; every segment between two boundaries, runs
     * of spaces and punctuation included, counts as a word and gets one added space after it. With
     * 65 characters already in the line, a 5-character word makes 70, which reaches LINE_WIDTH, so
     * the line is stored and the word starts the next one. A single segment of 70 or more still
     * goes on one line, longer than the limit.
     */
    protected void makeLines() {
        ArrayList lines = new ArrayList();
        String text = htmlPane.getText();
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text);
        int start = words.first();
        int end = words.next();
        StringBuffer line = new StringBuffer();

        while (end != BreakIterator.DONE) {
            String word = text.substring(start, end);
            if ((line.length() + word.length()) >= LINE_WIDTH) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(word).append(' ');
            start = end;
            end = words.next();
        }

        // the partial line left when the loop ends holds the last words
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        // Copied into an array so the print callback can index lines directly.
        this.lines = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            this.lines[i] = (String) lines.get(i);
        }
    }
}
