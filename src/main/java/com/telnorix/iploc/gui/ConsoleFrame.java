/*
 * Builds a read-only text area seeded with the current log file, then replaces System.out and
 * System.err with PrintStreams that pass every write on to the previous stream and also echo it
 * into the area. Appends are queued onto the Swing event thread in the order writes arrive, so any
 * thread may print. When the frame closes, each stream is put back only if it is still the one
 * installed here.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame showing the program's log followed by everything written to the standard output
 * and error streams while it is open. The streams are restored when it closes.
 */
public class ConsoleFrame extends GenericInternalFrame {
    /**
     * Copies every byte to the original stream and appends the text to the console.
     */
    class ConsoleStream extends OutputStream {
        /**
         * The stream that was current when the frame opened; every byte still reaches it, so
         * output is not lost from the real console.
         */
        private final PrintStream original;

        ConsoleStream(PrintStream original) {
            this.original = original;
        }

        public void write(int b) {
            // Single bytes go through the array form, so both write paths forward and echo in the
            // same way.
            write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) {
            original.write(b, off, len);
            // Decodes with the platform default charset before appending.
            append(new String(b, off, len));
        }

        public void flush() {
            // Only the original stream needs flushing; the text area is updated as each write
            // arrives.
            original.flush();
        }
    }

    private JTextArea textA;
    private PrintStream oldOut, oldErr, out, err;

    public ConsoleFrame() {
        super(ConfigManager.getInstance().getString("glopex.gui.console"),
                true, true, true, true);
        JPanel pane = new JPanel(new BorderLayout());
        textA = new JTextArea(loadLog(), 20, 70);
        textA.setEditable(false);
        textA.setFont(new Font("Monospaced", Font.PLAIN, 12));
        pane.add(new JScrollPane(textA), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        JButton clearB = new JButton(ConfigManager.getInstance().getString("glopex.gui.clear"));
        clearB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clear only empties the view; the log file and the redirected streams are
                // untouched.
                textA.setText("");
            }
        });
        buttonPanel.add(clearB);
        JButton closeB = new JButton(ConfigManager.getInstance().getString("glopex.gui.close"));
        closeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // A veto is ignored and the frame stays open.
                    setClosed(true);
                } catch (PropertyVetoException ex) {
                }
            }
        });
        buttonPanel.add(closeB);
        pane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(pane);

        oldOut = System.out;
        oldErr = System.err;
        // Autoflush makes each println reach the original stream and the console at once.
        out = new PrintStream(new ConsoleStream(oldOut), true);
        err = new PrintStream(new ConsoleStream(oldErr), true);
        // Installed after the UI is built, so anything printed while building goes only to the
        // original streams.
        System.setOut(out);
        System.setErr(err);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                // Only our own streams are put back, in case someone replaced them since.
                if (System.out == out) {
                    System.setOut(oldOut);
                }
                if (System.err == err) {
                    System.setErr(oldErr);
                }
            }
        });

        setRequestFocusEnabled(true);
        setVisible(true);
        pack();
    }

    private void append(final String s) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textA.append(s);
                // Moving the caret to the end scrolls the view to the newest text.
                textA.setCaretPosition(textA.getDocument().getLength());
            }
        });
    }

    /**
     * The log written so far: the file named by the glopex.log.file property, else glopex.log in
     * the data directory (see ApplicationModel.getLogger). Empty when there is none yet.
     */
    private static String loadLog() {
        InputStream in = null;
        try {
            // An empty property counts as unset and falls back to glopex.log in the data
            // directory.
            String name = System.getProperty("glopex.log.file");
            in = name != null && name.length() != 0 ? new FileInputStream(name)
                    : ConfigManager.getInstance().getInputStream("glopex.log");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) != -1;) {
                bytes.write(buf, 0, n);
            }
            // Decodes the collected bytes with the platform default charset.
            return bytes.toString();
        } catch (IOException ex) {
            // A missing or unreadable log gives an empty console instead of failing the
            // constructor.
            return "";
        } finally {
            try {
                // in is still null when opening the file failed, so there is nothing to close.
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
    }
}
