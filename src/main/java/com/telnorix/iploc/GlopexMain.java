package com.telnorix.iploc;

import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.gui.AppointmentScheduler;
import com.telnorix.iploc.gui.BellRinger;
import com.telnorix.iploc.gui.GlopexDesktop;
import com.telnorix.iploc.gui.NtpSyncher;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;
import com.telnorix.mail.BulkMailer;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.LocalHost;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The application: the model singleton every class reaches, the main frame and desktop, the
 * online state, sounds, bug reports, exit and restart, and the start of the program.
 */
public class GlopexMain extends ApplicationModel {
    /** How often the connection check runs, in ms. */
    static final long ALIVE_CHECK_PERIOD = 60 * 1000;

    private static GlopexMain instance;
    /**
     * This field is volatile because the check thread writes it while other threads read it.
     */
    private static volatile boolean alive;
    private JFrame frame;
    private GlopexDesktop desktop;

    protected GlopexMain() {
        super();
    }

    /**
     * Synchronized so that two first calls cannot create two instances.
     */
    public static synchronized GlopexMain getInstance() {
        if (instance == null)
            instance = new GlopexMain();
        return instance;
    }

    /** The main frame, or null when there is no GUI. */
    public JFrame getFrame() {
        return frame;
    }

    public GlopexDesktop getDesktop() {
        return desktop;
    }

    /** The last known online state; the connection check keeps it up to date. */
    public static boolean isAlive() {
        return alive;
    }

    /**
     * Checks once whether the vendor's web site answers (through the JVM's proxy settings) and
     * fires a NetConnectionEvent when the state changes.
     */
    static void checkAlive() {
        boolean now;
        try {
            // Any HTTP answer counts as online, even an error status. Only a failure to connect or
            // read, or a missing response code, counts as offline.
            HttpURLConnection con = (HttpURLConnection) new URL(APP_VENDOR_URL)
                    .openConnection();
            // Both timeouts together bound one check to about 20 s, below the 60 s period.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("HEAD");
            now = con.getResponseCode() > 0;
            con.disconnect();
        } catch (Throwable t) {
            now = false;
        }
        // alive starts false, so the first check fires an event only if online. After that, only
        // changes fire.
        if (now != alive) {
            alive = now;
            DispatcherSupport.getInstance().fireNetConnectionEvent(
                    now ? NetConnectionEvent.CONNECTION_ONLINE
                            : NetConnectionEvent.CONNECTION_OFFLINE);
        }
    }

    /**
     * Starts playing a sound (a class path resource, a file or a URL) and returns its clip at
     * once.
     */
    public static AudioClip play(String resource) throws IOException {
        // The lookup order is class path, then an existing file, then a URL. A string that is none
        // of these throws MalformedURLException.
        URL url = GlopexMain.class.getResource(resource);
        if (url == null)
            url = new File(resource).exists() ? new File(resource).toURI().toURL()
                    : new URL(resource);
        AudioClip clip = Applet.newAudioClip(url);
        clip.play();
        return clip;
    }

    /** Mails a bug report with the system facts and the end of the log to the vendor. */
    public static void reportBug() throws Exception {
        StringBuffer text = new StringBuffer(APP_NAME + " " + APP_VERSION + " bug report\n");
        String[] keys = { "os.name", "os.version", "os.arch", "java.version", "java.vendor" };
        for (int i = 0; i < keys.length; i++)
            text.append(keys[i] + ": " + System.getProperty(keys[i]) + "\n");
        text.append("\n");
        // Only the last 200 log lines are kept: the 201st line pushes out the oldest.
        List lines = new ArrayList();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(getInstance()
                    .getInputStream("glopex.log")));
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
                if (lines.size() > 200)
                    lines.remove(0);
            }
            in.close();
        } catch (IOException e) {
            // A missing or unreadable log still sends the report, with a note in its place.
            text.append("no log: " + e + "\n");
        }
        for (int i = 0; i < lines.size(); i++)
            text.append(lines.get(i) + "\n");

        Session session = Session.getDefaultInstance(System.getProperties(), null);
        MimeMessage message = new MimeMessage(session);
        String sender = LicenseManager.getInstance().getUser().getEmail();
        // Without a user email, the host name becomes the sender.
        if (sender == null || sender.length() == 0)
            sender = LocalHost.getHostName();
        message.setFrom(new InternetAddress(sender));
        message.setSubject(APP_NAME + " " + APP_VERSION + " bug report");
        message.setSentDate(new Date());
        message.setText(text.toString());
        message.setRecipients(Message.RecipientType.TO,
                new InternetAddress[] { new InternetAddress(APP_EMAIL) });
        BulkMailer.sendMessage(new String[] { APP_EMAIL }, message, session, null);
    }

    /**
     * Ends the program; the session goes into the licence's usage record first. With restart,
     * it then starts the program again in a new JVM with the same java, JVM options, class path
     * and main class.
     */
    public static void terminate(boolean restart) throws IOException {
        // If either update throws, terminate throws before exiting, and no restart happens.
        LicenseManager.getInstance().getLicense().update();
        LicenseManager.getInstance().update();
        if (restart) {
            String java = System.getProperty("java.home") + File.separator + "bin"
                    + File.separator + "java";
            List cmd = new ArrayList();
            cmd.add(java);
            cmd.addAll(ManagementFactory.getRuntimeMXBean()
                    .getInputArguments()); // the same -D settings
            cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"),
                    GlopexMain.class.getName()));
            // The child shares this console and is started before this JVM exits.
            new ProcessBuilder(cmd).inheritIO().start();
        }
        System.exit(0);
    }

    public static void main(String[] args) {
        final GlopexMain main = getInstance();
        main.frame = new JFrame(APP_NAME + " " + APP_VERSION);
        // Closing goes through terminate so the usage record is written. If that fails, the
        // program still exits.
        main.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        main.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                try {
                    terminate(false);
                } catch (Throwable t) {
                    System.exit(0);
                }
            }
        });
        // The first check runs at once. The loop ends only when the thread is interrupted.
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                while (true) {
                    checkAlive();
                    try {
                        Thread.sleep(ALIVE_CHECK_PERIOD);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        // Licence and runtime failures end in refuse, which exits, so the three services below
        // start only with a desktop.
        try {
            main.desktop = new GlopexDesktop(main.frame);
        } catch (IllegalLicenseException e) {
            refuse(e);
        } catch (LicenseExpireException e) {
            refuse(e);
        } catch (RuntimeException e) {
            refuse(e);
        }
        new AppointmentScheduler();
        new BellRinger();
        new NtpSyncher();
    }

    /** Tells the user why the program cannot start, then exits. */
    private static void refuse(Exception e) {
        getInstance().log("Glopex cannot start", e);
        // Shows the message, or the exception's own text when it has none.
        JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage() == null ? e : e
                .getMessage()), APP_NAME + " " + APP_VERSION, JOptionPane.ERROR_MESSAGE);
        System.exit(1);
    }
}
