/*
 * Keeps one shared store of settings, backed by a properties file in a per-user directory,
 * together with the localized user interface texts, and offers typed getters and setters over it.
 * Lookups fall through from the values read or set at run time to a table of defaults filled in
 * the constructor, and save() writes back only the former. Every change goes through setProperty,
 * which hands the key with its old and new value to firePropertyChange. Texts come from a resource
 * bundle that is reloaded when the locale setting changes, the location is cached against the text
 * it was parsed from, and passwords are kept as SHA-256 hex digests. showDocument hands a link to
 * the desktop browser or mailer, else to a command named by a system property.
 */
package com.telnorix.iploc.util;

import com.telnorix.iploc.AbstractManager;
import com.telnorix.iploc.KaabaDirection;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.NtpAdapter;
import com.telnorix.iploc.PrayerTiming;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Holds the user's settings, the user interface texts and the per-user data directory.
 * <p>
 * The data directory is the one named by the system property glopex.home, else ~/.glopex/. The
 * settings are a properties file there, read once when the instance is made and written by
 * save(). Every setting has a default, so the property editor always lists them all.
 * <p>
 * getInstance() runs inside static initializers, so making the instance never throws, needs no
 * GUI and never calls GlopexMain.
 */
public class ConfigManager extends AbstractManager {
    /**
     * The platform line ending, read once when the class loads.
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Fixed RGB colours with full opacity, shared as constants; none of them is kept in the
     * settings.
     */
    public static final Color COLOR_BLUE = new Color(0, 51, 153);
    public static final Color COLOR_BROWN = new Color(153, 102, 51);
    public static final Color COLOR_BURGUNDY = new Color(128, 0, 32);
    public static final Color COLOR_DARK_GRAY = new Color(64, 64, 64);
    public static final Color COLOR_DARK_YELLOW = new Color(204, 153, 0);
    public static final Color COLOR_LIGHT_BLUE = new Color(173, 216, 230);

    /** Base name of the user interface texts. */
    public static final String BUNDLE = "resources.PlexIpLoc.glopex";
    /** Name of the settings file in the data directory. */
    public static final String SETTINGS = "glopex.settings";
    /** The vendor's licence-signing key; only the vendor's own data directory holds it. */
    public static final String PRIVATE_KEY = "glopex.private.key";

    /**
     * Keys of the settings file; most get a default in the constructor, but LOCATION and
     * APP_PASSWORD have none, so they read as null until set.
     */
    private static final String LOCALE = "glopex.locale";
    private static final String APP_X = "glopex.app.x";
    private static final String APP_Y = "glopex.app.y";
    private static final String APP_WIDTH = "glopex.app.width";
    private static final String APP_HEIGHT = "glopex.app.height";
    private static final String LNF = "glopex.lnf";
    private static final String THEME = "glopex.theme";
    private static final String CLOCK_BG = "glopex.color.clockBG";
    private static final String CLOCK_MAIN_BG = "glopex.color.clockMainBG";
    private static final String LOC_TEXT = "glopex.color.locText";
    private static final String TIME_TEXT = "glopex.color.timeText";
    private static final String DATE_FORMAT = "glopex.dateFormat";
    private static final String TIME_FORMAT = "glopex.timeFormat";
    private static final String CLOCK_ANALOG = "glopex.clock.analog";
    private static final String CLOCK_TABLE = "glopex.clock.table";
    private static final String SHOW_ANALOG = "glopex.clock.showAnalog";
    private static final String TIMETABLE_CURRENCY = "glopex.timetable.currency";
    private static final String LOCATION = "glopex.location";
    private static final String JURISDICTION = "glopex.prayer.jurisdiction";
    private static final String ASR_SHAFI = "glopex.prayer.asrShafi";
    private static final String PLAY_ADHAN = "glopex.prayer.playAdhan";
    private static final String FAJR_INC = "glopex.prayer.fajrIncrement";
    private static final String ZUHR_INC = "glopex.prayer.zuhrIncrement";
    private static final String ASR_INC = "glopex.prayer.asrIncrement";
    private static final String MAGHRIB_INC = "glopex.prayer.maghribIncrement";
    private static final String ISHA_INC = "glopex.prayer.ishaIncrement";
    private static final String RESTRICT_CHIME = "glopex.chime.restrict";
    private static final String CHIME_START = "glopex.chime.start";
    private static final String CHIME_END = "glopex.chime.end";
    private static final String CHIME_HOUR = "glopex.chime.hour";
    private static final String CHIME_HALF_HOUR = "glopex.chime.halfHour";
    private static final String HOUR_SOUND = "glopex.chime.hourSound";
    private static final String HALF_HOUR_SOUND = "glopex.chime.halfHourSound";
    private static final String NTP_SERVER = "glopex.ntp.server";
    private static final String NTP_STARTUP = "glopex.ntp.syncStartup";
    private static final String NTP_EVERY = "glopex.ntp.syncEvery";
    private static final String PASSWORD_PROTECT = "glopex.passwordProtect";
    private static final String APP_PASSWORD = "glopex.appPassword";
    private static final String LOCK_TIMEOUT = "glopex.lockTimeout";
    private static final String CHECK_UPGRADE = "glopex.checkUpgrade";
    private static final String LAST_PATCH = "glopex.lastPatch";
    private static final String SHOW_TIPS = "glopex.showTips";
    private static final String LAST_TIP = "glopex.lastTipIndex";
    private static final String TICKER_REFRESH = "glopex.ticker.refresh";
    private static final String CACHE_SIZE = "glopex.cacheSize";
    private static final String DEBUG = "glopex.debug";

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still share
     * one object.
     */
    private static ConfigManager instance;

    /**
     * Fallback table, filled only in the constructor and never written to disk.
     */
    private final Properties defaults = new Properties();
    /**
     * Values read from the file or set since; a lookup that misses here falls through to defaults.
     */
    private final Properties properties;
    /**
     * The cached bundle and the locale it was loaded for; getBundle reloads when the locale
     * setting no longer matches.
     */
    private ResourceBundle bundle;
    private Locale bundleLocale;
    /** The last location read or stored, with the text it was read from. */
    private Location location;
    /**
     * The text that location was parsed from; getLocation compares against it to avoid parsing the
     * same text again.
     */
    private String locationData;

    public static synchronized ConfigManager getInstance() {
        if (instance == null)
            instance = new ConfigManager();
        return instance;
    }

    /**
     * Reads the settings file of the data directory; a missing or unreadable file leaves the
     * defaults.
     */
    protected ConfigManager() {
        // Taken from the JVM default when the instance is made, so a later change of the JVM
        // default does not move this setting.
        defaults.setProperty(LOCALE, Locale.getDefault().toLanguageTag());
        defaults.setProperty(APP_X, "0");
        defaults.setProperty(APP_Y, "0");
        defaults.setProperty(APP_WIDTH, "800");
        defaults.setProperty(APP_HEIGHT, "600");
        defaults.setProperty(LNF, "javax.swing.plaf.metal.MetalLookAndFeel");
        defaults.setProperty(THEME, "");
        // Colours are kept as decimal RGB integers, e.g. 0xFFFFCC is stored as 16777164; getInt
        // and new Color(int) read them back from the low 24 bits with full opacity.
        defaults.setProperty(CLOCK_BG, Integer.toString(0xFFFFFF));
        defaults.setProperty(CLOCK_MAIN_BG, Integer.toString(0xFFFFCC));
        defaults.setProperty(LOC_TEXT, Integer.toString(0x003399));
        defaults.setProperty(TIME_TEXT, Integer.toString(0x000000));
        defaults.setProperty(DATE_FORMAT, "EEE, MMM dd, yyyy hh:mm:ss a z");
        defaults.setProperty(TIME_FORMAT, "hh:mm:ss a");
        defaults.setProperty(CLOCK_ANALOG, "false");
        defaults.setProperty(CLOCK_TABLE, "true");
        defaults.setProperty(SHOW_ANALOG, "true");
        defaults.setProperty(TIMETABLE_CURRENCY, "true");
        defaults.setProperty(JURISDICTION, "0");
        defaults.setProperty(ASR_SHAFI, "true");
        defaults.setProperty(PLAY_ADHAN, "false");
        defaults.setProperty(FAJR_INC, "0");
        defaults.setProperty(ZUHR_INC, "0");
        defaults.setProperty(ASR_INC, "0");
        defaults.setProperty(MAGHRIB_INC, "0");
        defaults.setProperty(ISHA_INC, "0");
        defaults.setProperty(RESTRICT_CHIME, "false");
        defaults.setProperty(CHIME_START, "8");
        defaults.setProperty(CHIME_END, "22");
        defaults.setProperty(CHIME_HOUR, "false");
        defaults.setProperty(CHIME_HALF_HOUR, "false");
        defaults.setProperty(HOUR_SOUND, "/resources/PlexIpLoc/hourchime.wav");
        defaults.setProperty(HALF_HOUR_SOUND, "/resources/PlexIpLoc/halfhourchime.wav");
        // The second column of the first row of NtpAdapter.SERVERS_INFO.
        defaults.setProperty(NTP_SERVER, NtpAdapter.SERVERS_INFO[0][1]);
        defaults.setProperty(NTP_STARTUP, "false");
        defaults.setProperty(NTP_EVERY, "0");
        defaults.setProperty(PASSWORD_PROTECT, "false");
        // 600000 ms is ten minutes; the ticker default of 300000 ms further down is five.
        defaults.setProperty(LOCK_TIMEOUT, "600000");
        defaults.setProperty(CHECK_UPGRADE, "true");
        defaults.setProperty(LAST_PATCH, "0");
        defaults.setProperty(SHOW_TIPS, "true");
        defaults.setProperty(LAST_TIP, "-1");
        defaults.setProperty(TICKER_REFRESH, "300000");
        defaults.setProperty(CACHE_SIZE, "100");
        defaults.setProperty(DEBUG, "false");
        // Passing defaults as the fallback table keeps them out of properties itself, which is why
        // store() in save() writes only explicit values.
        properties = new Properties(defaults);
        try {
            // Properties.load(InputStream) reads ISO 8859-1 with escapes, the same encoding
            // store() writes in save().
            InputStream in = getInputStream(SETTINGS);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Throwable t) {
            // a first run has no settings yet
        }
    }

    /**
     * The per-user data directory: the system property glopex.home when set, else ~/.glopex/.
     * Read on each call, so a test may point it elsewhere.
     */
    public File getDataDirectory() {
        // An empty property counts as unset, so a property set to "" falls back to the home
        // directory.
        String home = System.getProperty("glopex.home");
        if (home != null && home.length() != 0)
            return new File(home);
        // Nothing is created here; getOutputStream makes the directory on the first write.
        return new File(System.getProperty("user.home"), ".glopex");
    }

    /**
     * Writes the settings file; the defaults are not written.
     */
    public synchronized void save() throws Exception {
        // The flag is cleared before writing, so a change marked while the file is being written
        // sets it again for the next cycle.
        dirty = false;
        OutputStream out = getOutputStream(SETTINGS);
        try {
            // store writes this table's own entries under a comment header; keys left at their
            // defaults stay out of the file.
            properties.store(out, "Glopex settings");
        } finally {
            out.close();
        }
    }

    /**
     * Records that a stored file changed; it gets saved with the next save cycle.
     */
    public void markDirty(String name) {
        // The name is not used; one inherited flag covers every stored file.
        dirty = true;
    }

    // ---------------------------------------------------------------- storage

    public InputStream getInputStream(String name) throws IOException {
        // FileInputStream throws FileNotFoundException for an absent file
        return new FileInputStream(new File(getDataDirectory(), name));
    }

    /**
     * A name with a subdirectory, such as "cache/x", gets that subdirectory made first; the result
     * of mkdirs is not checked, so a failure surfaces as the FileNotFoundException from
     * FileOutputStream, and an existing file is truncated.
     */
    public OutputStream getOutputStream(String name) throws IOException {
        File f = new File(getDataDirectory(), name);
        File dir = f.getParentFile();
        if (dir != null && !dir.isDirectory())
            dir.mkdirs();
        return new FileOutputStream(f);
    }

    /**
     * UTF-8 regardless of the platform charset, unlike the settings file, which goes through the
     * Properties stream methods.
     */
    public Reader getReader(String name) throws IOException {
        return new InputStreamReader(getInputStream(name), StandardCharsets.UTF_8);
    }

    public Writer getWriter(String name) throws IOException {
        return new OutputStreamWriter(getOutputStream(name), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- texts

    /**
     * The text of key in the current locale; a missing key returns the key itself.
     */
    public String getString(String key) {
        // The catch also covers ResourceBundle.getBundle finding no bundle for BUNDLE at all, so
        // texts fall back to their keys then too.
        try {
            return getBundle().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * The first character of getString(key), or 0 when the text is empty.
     */
    public char getChar(String key) {
        String s = getString(key);
        // An empty text gives the char 0; a missing key gives the first character of the key
        // itself.
        return s.length() == 0 ? 0 : s.charAt(0);
    }

    public String messageFormatWithKey(String key, Object[] args) {
        // A missing key makes the key itself the pattern; the locale shapes numbers and dates in
        // the arguments, e.g. {0,number} with 1234 gives "1,234" in English.
        return new MessageFormat(getString(key), getLocale()).format(args);
    }

    /**
     * Synchronized so that bundle and bundleLocale always change together.
     */
    private synchronized ResourceBundle getBundle() {
        Locale locale = getLocale();
        // Comparing with the locale the bundle was loaded for makes setLocale take effect on the
        // next text lookup, with no explicit reload.
        if (bundle == null || !locale.equals(bundleLocale)) {
            bundle = ResourceBundle.getBundle(BUNDLE, locale);
            bundleLocale = locale;
        }
        return bundle;
    }

    public Locale getLocale() {
        // trim copes with stray spaces from hand editing; the tag is parsed again on every call.
        return Locale.forLanguageTag(getProperty(LOCALE).trim());
    }

    public void setLocale(Locale locale) {
        // Goes through setProperty, so listeners hear of the change, and getBundle picks it up
        // lazily.
        setProperty(LOCALE, locale.toLanguageTag());
    }

    // ---------------------------------------------------------------- generic properties

    public Properties getProperties() {
        // The live table, not a copy; setting values on it directly skips firePropertyChange.
        return properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String def) {
        // def is used only when the key is in neither properties nor defaults.
        return properties.getProperty(key, def);
    }

    public void setProperty(String key, String value) {
        // old is read through the defaults, so changing a key still at its default reports that
        // default as the old value.
        String old = getProperty(key);
        // A null value removes the explicit entry, which brings back the default where one exists;
        // for LOCATION there is none, so the key becomes unset.
        if (value == null)
            properties.remove(key);
        else
            properties.setProperty(key, value);
        // Fired after the change, so a listener reading the setting sees the new value.
        firePropertyChange(key, old, value);
    }

    /**
     * Throws NumberFormatException when the key is unset or not a number.
     */
    public int getIntegerProperty(String key) {
        return Integer.parseInt(getProperty(key).trim());
    }

    public int getIntegerProperty(String key, String def) {
        return Integer.parseInt(getProperty(key, def).trim());
    }

    public boolean getBooleanProperty(String key, String def) {
        // Only "true" in any letter case gives true; any other text, e.g. "yes" or "1", gives
        // false.
        return Boolean.valueOf(getProperty(key, def).trim()).booleanValue();
    }

    /**
     * A typed setting; a value the property editor made unreadable gives the default.
     */
    private long getLong(String key) {
        // Text that is not a whole number, e.g. "10m" for LOCK_TIMEOUT, throws
        // NumberFormatException, and the default is parsed instead, giving 600000 here.
        try {
            return Long.parseLong(getProperty(key).trim());
        } catch (RuntimeException e) {
            // This parse has no guard, so it needs a key with a numeric default; each key read
            // through getLong or getInt here has one.
            return Long.parseLong(defaults.getProperty(key));
        }
    }

    private int getInt(String key) {
        // The cast keeps the low 32 bits, so a stored 4294967297 reads as 1.
        return (int) getLong(key);
    }

    private boolean getBoolean(String key) {
        // Each key read this way has a default, so the text is never null; unreadable text reads
        // as false, even where the default is true.
        return Boolean.valueOf(getProperty(key).trim()).booleanValue();
    }

    private void set(String key, long value) {
        // Numbers are stored in decimal, the form getLong parses back.
        setProperty(key, Long.toString(value));
    }

    private void set(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    // ---------------------------------------------------------------- window, look and formats

    public Dimension getAppSize() {
        return new Dimension(getInt(APP_WIDTH), getInt(APP_HEIGHT));
    }

    public void setAppSize(Dimension d) {
        set(APP_WIDTH, d.width);
        set(APP_HEIGHT, d.height);
    }

    public Point getAppLocation() {
        return new Point(getInt(APP_X), getInt(APP_Y));
    }

    public void setAppLocation(Point p) {
        set(APP_X, p.x);
        set(APP_Y, p.y);
    }

    public String getLnf() {
        return getProperty(LNF);
    }

    public void setLnf(String lnf) {
        setProperty(LNF, lnf);
    }

    public String getTheme() {
        return getProperty(THEME);
    }

    public void setTheme(String theme) {
        setProperty(THEME, theme);
    }

    public Color getClockBGColor() {
        return new Color(getInt(CLOCK_BG));
    }

    public Color getClockMainBGColor() {
        return new Color(getInt(CLOCK_MAIN_BG));
    }

    /**
     * LOC_TEXT's default 13209 is 0x003399: red 0, green 51, blue 153, the same as COLOR_BLUE.
     */
    public Color getLocTextColor() {
        return new Color(getInt(LOC_TEXT));
    }

    public Color getTimeTextColor() {
        return new Color(getInt(TIME_TEXT));
    }

    /** A date and time pattern, used by the clocks. */
    public String getDateFormat() {
        return getProperty(DATE_FORMAT);
    }

    public void setDateFormat(String format) {
        setProperty(DATE_FORMAT, format);
    }

    /** A time-only pattern. */
    public String getTimeFormat() {
        return getProperty(TIME_FORMAT);
    }

    public void setTimeFormat(String format) {
        setProperty(TIME_FORMAT, format);
    }

    public boolean isClockModeAnalog() {
        return getBoolean(CLOCK_ANALOG);
    }

    public void setClockModeAnalog(boolean b) {
        set(CLOCK_ANALOG, b);
    }

    public boolean isClockModeTable() {
        return getBoolean(CLOCK_TABLE);
    }

    public void setClockModeTable(boolean b) {
        set(CLOCK_TABLE, b);
    }

    public boolean isShowAnalogClock() {
        return getBoolean(SHOW_ANALOG);
    }

    public void setShowAnalogClock(boolean b) {
        set(SHOW_ANALOG, b);
    }

    public boolean isTimetableCurrency() {
        return getBoolean(TIMETABLE_CURRENCY);
    }

    public void setTimetableCurrency(boolean b) {
        set(TIMETABLE_CURRENCY, b);
    }

    // ---------------------------------------------------------------- location and Kaaba

    /**
     * The user's own location, or null when none is set yet.
     */
    public synchronized Location getLocation() {
        // The text is read on each call, so a value changed through setProperty or getProperties
        // is noticed.
        String s = getProperty(LOCATION);
        if (s == null || s.length() == 0)
            return null;
        // Parses only when the text differs from the cached source; the same text returns the same
        // Location object each time.
        if (!s.equals(locationData)) {
            try {
                location = Location.mimeDeserialize(s);
                locationData = s;
            } catch (Exception e) {
                e.printStackTrace(System.out);
                return null;
            }
        }
        return location;
    }

    public synchronized void setLocation(Location loc) {
        String s = null;
        if (loc != null) {
            try {
                // Serialized before anything changes, so a failure leaves both the cache and the
                // setting untouched.
                s = loc.mimeSerialize();
            } catch (IOException e) {
                throw new RuntimeException("Cannot store location " + loc, e);
            }
        }
        // The cache is set before setProperty fires, so a listener calling getLocation finds
        // matching text and gets loc without parsing it back.
        location = loc;
        locationData = s;
        // A null loc removes the setting, and with no default getLocation then returns null.
        setProperty(LOCATION, s);
    }

    /**
     * The true-north bearing from the place to the Kaaba, as text.
     */
    public String getKaabaDirection(float lat, float lon) {
        // Takes the first element of the array that KaabaDirection.toString returns for the
        // computed bearing.
        return KaabaDirection.toString(KaabaDirection.calculate(lat, lon))[0];
    }

    // ---------------------------------------------------------------- prayers

    public int getPrayerJurisdictionIndex() {
        // Out-of-range indices fall back to 0, e.g. 99 or -1 both give the first convention, which
        // keeps the index inside CONVENTIONS whenever it has at least one entry.
        int i = getInt(JURISDICTION);
        return i >= 0 && i < PrayerTiming.CONVENTIONS.length ? i : 0;
    }

    public void setPrayerJurisdictionIndex(int i) {
        set(JURISDICTION, i);
    }

    public PrayerTiming.Jurisdiction getPrayerJurisdiction() {
        return PrayerTiming.CONVENTIONS[getPrayerJurisdictionIndex()];
    }

    public boolean isAsrModeShafi() {
        return getBoolean(ASR_SHAFI);
    }

    /**
     * Both Asr setters write the one boolean ASR_SHAFI: true here, false in setAsrModeHanafi.
     */
    public void setAsrModeShafi() {
        set(ASR_SHAFI, true);
    }

    public void setAsrModeHanafi() {
        set(ASR_SHAFI, false);
    }

    public boolean isPlayAdhan() {
        return getBoolean(PLAY_ADHAN);
    }

    public void setPlayAdhan(boolean b) {
        set(PLAY_ADHAN, b);
    }

    /** Milliseconds added to the computed prayer time. */
    public long getFajrIncrement() {
        return getLong(FAJR_INC);
    }

    public long getZuhrIncrement() {
        return getLong(ZUHR_INC);
    }

    public long getAsrIncrement() {
        return getLong(ASR_INC);
    }

    public long getMaghribIncrement() {
        return getLong(MAGHRIB_INC);
    }

    public long getIshaIncrement() {
        return getLong(ISHA_INC);
    }

    // ---------------------------------------------------------------- chimes

    public boolean isRestrictChime() {
        return getBoolean(RESTRICT_CHIME);
    }

    public void setRestrictChime(boolean b) {
        set(RESTRICT_CHIME, b);
    }

    /** First hour (0-23) in which chimes ring when restricted. */
    public int getRestrictChimeStart() {
        // Returned as stored; nothing here keeps the hour within 0-23.
        return getInt(CHIME_START);
    }

    public void setRestrictChimeStart(int hour) {
        set(CHIME_START, hour);
    }

    /** Last hour (0-23) in which chimes ring when restricted. */
    public int getRestrictChimeEnd() {
        return getInt(CHIME_END);
    }

    public void setRestrictChimeEnd(int hour) {
        set(CHIME_END, hour);
    }

    public boolean isPlayChimeHour() {
        return getBoolean(CHIME_HOUR);
    }

    public void setPlayChimeHour(boolean b) {
        set(CHIME_HOUR, b);
    }

    public boolean isPlayChimeHalfHour() {
        return getBoolean(CHIME_HALF_HOUR);
    }

    public void setPlayChimeHalfHour(boolean b) {
        set(CHIME_HALF_HOUR, b);
    }

    public String getHourSound() {
        return getProperty(HOUR_SOUND);
    }

    public String getHalfHourSound() {
        return getProperty(HALF_HOUR_SOUND);
    }

    // ---------------------------------------------------------------- NTP

    public String getNtpServer() {
        return getProperty(NTP_SERVER);
    }

    public void setNtpServer(String server) {
        setProperty(NTP_SERVER, server);
    }

    public boolean isNtpSyncStartup() {
        return getBoolean(NTP_STARTUP);
    }

    public void setNtpSyncStartup(boolean b) {
        set(NTP_STARTUP, b);
    }

    /** Hours between clock synchronizations; 0 or less is off. */
    public int getNtpSyncEvery() {
        return getInt(NTP_EVERY);
    }

    public void setNtpSyncEvery(int hours) {
        set(NTP_EVERY, hours);
    }

    // ---------------------------------------------------------------- security

    public boolean isPasswordProtect() {
        return getBoolean(PASSWORD_PROTECT);
    }

    public void setPasswordProtect(boolean b) {
        set(PASSWORD_PROTECT, b);
    }

    /**
     * Stores only the hash of the password.
     */
    public void setAppPassword(String password) {
        // hash throws NullPointerException for a null password before anything is stored.
        setProperty(APP_PASSWORD, hash(password));
    }

    /**
     * True when password hashes to the stored one; false when none is stored.
     */
    public boolean checkAppPassword(String password) {
        String stored = getProperty(APP_PASSWORD);
        // The null checks come first, so hash never sees null here; an empty password still hashes
        // and can match.
        return stored != null && password != null && stored.equals(hash(password));
    }

    private static String hash(String s) {
        try {
            // SHA-256 yields 32 bytes, so the result is 64 lower-case hex characters.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(
                    s.getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < d.length; i++)
                sb.append(Integer.toString((d[i] & 0xff) + 0x100, 16).substring(1));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /** Milliseconds without input before the screen locks. */
    public long getLockTimeout() {
        return getLong(LOCK_TIMEOUT);
    }

    public void setLockTimeout(long millis) {
        set(LOCK_TIMEOUT, millis);
    }

    /**
     * True only on the vendor's own machine, whose data directory holds the licence-signing key.
     */
    public boolean isDevHost() {
        // isFile is false both for a missing entry and for a directory of that name.
        return new File(getDataDirectory(), PRIVATE_KEY).isFile();
    }

    // ---------------------------------------------------------------- upgrade, tips, ticker

    public boolean isCheckUpgrade() {
        return getBoolean(CHECK_UPGRADE);
    }

    public void setCheckUpgrade(boolean b) {
        set(CHECK_UPGRADE, b);
    }

    public int getLastPatch() {
        return getInt(LAST_PATCH);
    }

    public void setLastPatch(int patch) {
        set(LAST_PATCH, patch);
    }

    public boolean showTips() {
        return getBoolean(SHOW_TIPS);
    }

    public void setShowTips(boolean b) {
        set(SHOW_TIPS, b);
    }

    public int getLastTipIndex() {
        return getInt(LAST_TIP);
    }

    public void setLastTipIndex(int i) {
        set(LAST_TIP, i);
    }

    /** Milliseconds between ticker refreshes; 0 or less is off. */
    public int getTickerRefresh() {
        // Kept as a long in the file but returned as int through getInt.
        return getInt(TICKER_REFRESH);
    }

    public void setTickerRefresh(int millis) {
        set(TICKER_REFRESH, millis);
    }

    public int getCacheSize() {
        return getInt(CACHE_SIZE);
    }

    public boolean isDebug() {
        return getBoolean(DEBUG);
    }

    // ---------------------------------------------------------------- browser

    /**
     * Opens url in the system browser (or mailer for mailto:). Without one, runs the command named
     * by the system property glopex.browser with url as its argument, without waiting for it.
     * Throws when neither can be done.
     */
    public static void showDocument(String url) throws Exception {
        Exception failure = null;
        try {
            // When the Desktop API is absent or lacks the needed action, nothing is thrown and
            // control falls through to the command below.
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                // mailto: links go only to the mail action and others only to browse; the prefix
                // check is case-sensitive.
                boolean mail = url.startsWith("mailto:");
                if (mail && desktop.isSupported(Desktop.Action.MAIL)) {
                    // A malformed url makes new URI throw URISyntaxException, which is kept in
                    // failure like any Desktop error.
                    desktop.mail(new URI(url));
                    return;
                }
                if (!mail && desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(new URI(url));
                    return;
                }
            }
        } catch (Exception e) {
            failure = e;
        }
        // A configured command takes over from an earlier Desktop failure, which is then dropped.
        String command = System.getProperty("glopex.browser");
        if (command != null && command.length() != 0) {
            // The property is passed as one program name, not a shell line, so spaces inside
            // glopex.browser are not split into arguments.
            ProcessBuilder pb = new ProcessBuilder(command, url);
            // Output and errors are discarded and stdin is closed, so the child never blocks on a
            // pipe; the process is not waited for.
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            pb.start().getOutputStream().close();
            return;
        }
        // With no command, a Desktop error is rethrown as it was; the plain IOException is used
        // only when none happened.
        if (failure != null)
            throw failure;
        throw new IOException("No browser to show " + url);
    }
}
