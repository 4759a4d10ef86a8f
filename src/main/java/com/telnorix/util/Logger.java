package com.telnorix.util;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log entries to a stream; safe to call from many threads.
 */
public class Logger {
    private PrintStream out;
    private boolean timestamp;
    /**
     * SimpleDateFormat is not thread-safe. It is used only from prefix, which runs only inside the
     * synchronized log methods.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * @param out the stream that receives the entries
     * @param timestamp true to start every entry with the date and time
     */
    public Logger(PrintStream out, boolean timestamp) {
        this.out = out;
        this.timestamp = timestamp;
    }

    private void prefix() {
        if (timestamp)
            out.print(format.format(new Date()) + " ");
    }

    public synchronized void log(Object message) {
        // A Throwable passed as Object still gets its stack trace rather than its toString.
        if (message instanceof Throwable) {
            log((Throwable) message);
            return;
        }
        prefix();
        out.println(message);
        // Flushed after every entry, so entries show at once on a buffered stream.
        out.flush();
    }

    public synchronized void log(String message) {
        prefix();
        out.println(message);
        out.flush();
    }

    public synchronized void log(Throwable t) {
        prefix();
        t.printStackTrace(out);
        out.flush();
    }

    public synchronized void log(String prefix, Throwable t) {
        prefix();
        out.print(prefix + ": ");
        // A null t leaves just the prefix line.
        if (t == null)
            out.println();
        else
            t.printStackTrace(out);
        out.flush();
    }

    /**
     * This also closes the stream given to the constructor.
     */
    public synchronized void close() {
        out.flush();
        out.close();
    }
}
