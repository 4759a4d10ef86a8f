/*
 * Holds the application's shared services and creates each one on first use under the instance
 * lock: the logger, cookie manager, favorite locations and cache. File access is passed on to the
 * ConfigManager singleton, and this object is passed to the cookie manager and file cache. The
 * constructor registers a shutdown hook that closes the logger, creates the printables map and
 * runs init(). init() discards any open logger and queues an optional clock sync on the default
 * thread pool. The debug methods forward to log only while ConfigManager reports debug mode.
 */
package com.telnorix.iploc;

import com.telnorix.cache.FileCacher;
import com.telnorix.cache.ICacher;
import com.telnorix.cache.TransientCacher;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.net.NtpClient;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.DateUtil;
import com.telnorix.util.Logger;
import com.telnorix.util.PersistLayerI;
import com.telnorix.web.CookieManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;

/**
 * This class maintains the data (model) for Applet including setup information
 * and logger etc.
 * 
 * 
 */
public class ApplicationModel implements ApplicationI, PersistLayerI {
    protected Logger logger;
    protected CookieManager cookieManager;
    protected FavoriteLocations favLocs;
    protected ICacher cache;
    protected HashMap printables;
    protected boolean validLicense;

    /**
     * Closing the logger and then nulling it makes the next getLogger() call open a fresh one; a
     * failing close is ignored. Because the constructor calls this method, an override in a
     * subclass runs before that subclass's field initializers.
     */
    protected void init() {
        try {
            if (this.logger != null)
                this.logger.close();
        } catch (Throwable t) {
        }
        logger = null;

        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                try {
                    // The task reads the startup flag and the NTP server when it runs, not when
                    // init() is called. Any failure is printed and startup goes on.
                    if (ConfigManager.getInstance().isNtpSyncStartup()) {
                        NtpClient client = new NtpClient(ConfigManager
                                .getInstance().getNtpServer());
                        long correction = client.correction();
                        if (correction != Long.MAX_VALUE) // MAX_VALUE: no answer
                            DateUtil.setTime(
                                System.currentTimeMillis() + correction,
                                new StringBuffer(), new StringBuffer());
                    }
                } catch (Throwable t) {
                    System.out.println("synchronized clock at startup failed");
                    t.printStackTrace();
                }
            }
        });
    }
    /**
     * Opens lazily. The glopex.log.file property wins when set and non-empty; otherwise glopex.log
     * comes from ConfigManager. If opening fails, the error is printed and the entries go to
     * System.out.
     */
    public synchronized Logger getLogger() {
        if (logger == null) {
            String logFileName = System.getProperty("glopex.log.file");
            try {
                PrintStream out = null;
                if (logFileName != null && logFileName.length() != 0) {
                    // FileOutputStream replaces an existing file of that name, so each run starts
                    // a new log.
                    out = new PrintStream(new FileOutputStream(logFileName));
                } else {
                    out = new PrintStream(getOutputStream("glopex.log"));
                }
                logger = new Logger(out, true);
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                // The fallback makes logger non-null, so later calls write to System.out without
                // retrying the file.
                logger = new Logger(System.out, true);
            }
        }
        return logger;
    }

    /**
     * The debug flag is read on each call, so turning debug on or off takes effect at once.
     */
    public final void debug(Object message) {
        if (ConfigManager.getInstance().isDebug())
            log(message);
    }

    public final void debug(Throwable t) {
        if (ConfigManager.getInstance().isDebug())
            log(t);
    }

    public final void debug(String prefix, Throwable t) {
        if (ConfigManager.getInstance().isDebug())
            log(prefix, t);
    }
    

    public final void log(Object message) {
        getLogger().log(message);
    }

    /**
     * A String argument picks this overload at compile time rather than log(Object).
     */
    public final void log(String message) {
        getLogger().log(message);
    }

    public final void log(Throwable t) {
        getLogger().log(t);
    }

    public final void log(String prefix, Throwable t) {
        getLogger().log(prefix, t);
    }

    public synchronized FavoriteLocations getFavoriteLocations()
            throws IOException, ClassNotFoundException {
        // If the constructor throws, favLocs stays null and the next call tries again.
        if (favLocs == null)
            favLocs = new FavoriteLocations();
        return favLocs;
    }

    public synchronized CookieManager getCookieManager() {
        if (cookieManager == null)
            cookieManager = new CookieManager("glopex.cookies", this);
        return cookieManager;
    }

    public synchronized ICacher getCache() {
        if (cache == null) {
            try {
                cache = new FileCacher(ConfigManager.getInstance()
                        .getCacheSize(), "glopex.cache", 60, 43200L, this);
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                // Used when the file cache cannot be built. It keeps the configured size, and
                // nothing in this class replaces it later.
                cache = new TransientCacher(ConfigManager.getInstance()
                        .getCacheSize());
            }
        }
        return cache;
    }
    /**
     * These four methods pass straight to ConfigManager, so names such as glopex.log and
     * glopex.cookies resolve through its storage.
     */
    public InputStream getInputStream(String name) throws IOException {
        return ConfigManager.getInstance().getInputStream(name);
    }

    public OutputStream getOutputStream(String name) throws IOException {
        return ConfigManager.getInstance().getOutputStream(name);
    }

    public Reader getReader(String name) throws IOException {
        return ConfigManager.getInstance().getReader(name);
    }

    public Writer getWriter(String name) throws IOException {
        return ConfigManager.getInstance().getWriter(name);
    }

    protected ApplicationModel() {
        try {
            // The hook reads logger without the lock and closes it only if one was opened; errors
            // during close are ignored.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        if (logger != null)
                            logger.close();
                    } catch (Throwable t) {
                    }
                }
            });
        } catch (Throwable t) {
        }
        printables = new HashMap();
        init();
    }
}
