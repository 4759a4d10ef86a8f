/*
 * Drives Edit-menu features end to end in one JVM. Before the class runs, it starts a local SMTP
 * server, a web server and an in-memory LDAP directory on free ports, and points the mail and HTTP
 * proxy system properties at them; afterwards it restores those properties. Modal editors are
 * opened by show on a helper thread, found with dialog by polling the open windows, filled by
 * position with find, and closed with click, which then joins that helper thread. Entries added to
 * the shared AppointmentManager singleton are removed in finally blocks so they do not leak into
 * other tests, and one AppointmentScheduler is started lazily for the reminder tests.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnorix.iploc.Appointment;
import com.telnorix.iploc.AppointmentManager;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.LdapStandIn;
import stubs.SmtpStandIn;
import stubs.WebStandIn;

/**
 * The Edit menu's jobs through their panels and editors, the appointment scheduler and the
 * SMTP, LDAP and web stand-ins.
 */
public class EditJobsTest {
    /**
     * Receives the reminder mails; appointmentRemindsByPopupAndMail reads them back with waitFor.
     */
    static SmtpStandIn smtp;
    static WebStandIn web;
    static InMemoryDirectoryServer ldap;
    /**
     * Parallel to props: the value each property had before start, or null if it was unset.
     */
    static String[] props = { "mail.smtp.host", "mail.smtp.port", "http.proxyHost", "http.proxyPort" };
    static String[] old = new String[props.length];

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets each server take a free port, which is read back for the properties.
        smtp = new SmtpStandIn(0, null);
        web = WebStandIn.start(0);
        ldap = LdapStandIn.start(0, LdapStandIn.LDIF);
        // The HTTP proxy properties send the JDK's HTTP connections to the local web server, and
        // the mail properties send SMTP to the local mail server.
        String[] values = { "127.0.0.1", String.valueOf(smtp.getPort()), "127.0.0.1",
                String.valueOf(web.getPort()) };
        for (int i = 0; i < props.length; i++)
            old[i] = System.setProperty(props[i], values[i]);
    }

    @AfterClass
    public static void stop() {
        // A null previous value means the property was unset, so it is cleared; setProperty would
        // reject a null value.
        for (int i = 0; i < props.length; i++)
            if (old[i] == null)
                System.clearProperty(props[i]);
            else
                System.setProperty(props[i], old[i]);
        smtp.stop();
        web.stop();
        // True also closes connections that are still open.
        ldap.shutDown(true);
    }

    /**
     * The helper thread from the latest call to show; click joins it when a button closes the
     * dialog.
     */
    static Thread shown;

    /**
     * Runs a modal showDialog() on the event thread (its failure ends up in the reference);
     * shown is the thread that waits for it to return.
     */
    static AtomicReference<Throwable> show(Runnable r) {
        // invokeAndWait blocks this helper thread, not the caller, until the modal dialog closes.
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        shown = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Throwable t) {
                // invokeAndWait wraps an exception thrown by the task, so the cause is stored when
                // there is one.
                failure.set(t.getCause() == null ? t : t.getCause());
            }
        });
        shown.start();
        return failure;
    }

    /** The showing dialog with the title that holds the component, or one of the class. */
    static JDialog dialog(String title, Object holding) throws InterruptedException {
        // Polls for up to 200 × 50 ms, about 10 s, because a modal dialog opens asynchronously on
        // the event thread.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<Component> all = new ArrayList<Component>();
                // collect adds the window itself first, so the holder can also be the window.
                collect(w, all);
                // The holder matches either that exact component or any component of the given
                // Class.
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())
                        && all.stream().anyMatch(c -> c == holding
                                || holding instanceof Class && ((Class) holding).isInstance(c)))
                    return (JDialog) w;
            }
            Thread.sleep(50);
        }
        // On timeout, the titles of the open windows go into the failure message.
        StringBuffer open = new StringBuffer();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                open.append(w instanceof JDialog ? ((JDialog) w).getTitle() : w.toString()).append("; ");
        throw new AssertionError("no dialog " + title + " among " + open);
    }

    /**
     * Returns the nth match, counted from 0, in collect's depth-first order. A non-null text is
     * compared through a cast to AbstractButton, so text is only usable with button types.
     */
    static <T> T find(Container c, Class<T> k, String text, int nth) {
        List<Component> all = new ArrayList<Component>();
        collect(c, all);
        for (Component x : all)
            if (k.isInstance(x) && (text == null || text.equals(((AbstractButton) x).getText()))
                    && nth-- == 0)
                return k.cast(x);
        throw new AssertionError("no " + k.getSimpleName() + " " + text);
    }

    /**
     * Pre-order walk: a container comes before its children, which keeps find's indexes stable for
     * a given layout.
     */
    static void collect(Component c, List<Component> all) {
        all.add(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                collect(k, all);
    }

    /** Clicks the button; when it closes the dialog last shown, waits for the dialog's work. */
    static void click(Container c, String text) throws Exception {
        AbstractButton b = find(c, AbstractButton.class, text, 0);
        // doClick runs on the event thread; invokeAndWait returns once the button's listeners have
        // run.
        SwingUtilities.invokeAndWait(b::doClick);
        // If the click hid the container, the modal showDialog returns, and up to 5 s is allowed
        // for its work to finish.
        if (shown != null && !c.isShowing())
            shown.join(5000);
    }

    /**
     * A minimal alarm that ends one second after its start.
     */
    static Appointment alarm(String what, long start) {
        Appointment a = new Appointment();
        a.setWhat(what);
        a.setAlarm(true);
        a.setStartDueDate(start);
        a.setEndDueDate(start + 1000L);
        return a;
    }

    static AppointmentScheduler scheduler;

    /** The one scheduler the program runs; a second would remind twice. */
    static synchronized void scheduler() {
        // Synchronized lazy creation; the one instance then serves every test in the class.
        if (scheduler == null)
            scheduler = new AppointmentScheduler();
    }

    /** Jobs 11 and 14: an appointment added in its editor reminds by pop-up and by mail. */
    @Test
    public void appointmentRemindsByPopupAndMail() throws Exception {
        scheduler();
        AppointmentPanel.AppointmentEditer editer = new AppointmentPanel.AppointmentEditer(null);
        show(editer::showDialog);
        JDialog d = dialog("Appointment", editer);
        SwingUtilities.invokeAndWait(() -> {
            find(d, JTextArea.class, null, 0).setText("Dentist at noon");
            // The start is 2.5 s away so the reminder fires soon; the end is 10 minutes later.
            Date start = new Date(System.currentTimeMillis() + 2500L);
            find(d, JSpinner.class, null, 1).setValue(new Date(start.getTime() + 600000L));
            // Spinner 0 is the start and spinner 1 the end.
            find(d, JSpinner.class, null, 0).setValue(start);
            find(d, JCheckBox.class, "Pop-up", 0).setSelected(true);
            find(d, JCheckBox.class, "Mail to", 0).setSelected(true);
            find(d, JTextField.class, null, 3).setText("me@example.com"); // after 2 spinners, frequency
        });
        click(d, "OK");

        // The reminder dialog is recognised by its title and by holding a JLabel; its message is
        // split over the first two labels.
        JDialog popup = dialog("Appointment reminder", JLabel.class);
        String text = find(popup, JLabel.class, null, 0).getText()
                + find(popup, JLabel.class, null, 1).getText();
        SwingUtilities.invokeAndWait(popup::dispose);
        assertTrue(text, text.startsWith("Reminder: ") && text.endsWith("Dentist at noon"));
        // Waits up to 30 s for one mail on the local SMTP server.
        String mail = String.valueOf(smtp.waitFor(1, 30000));
        assertTrue(mail, mail.contains("To: me@example.com")
                && mail.contains("Subject: Appointment Reminder") && mail.contains("Dentist at noon"));
    }

    /** Find 8: a pop-up reminder set 3 s ahead comes 3 s before the start, not after it. */
    @Test
    public void reminderComesBeforeTheStart() throws Exception {
        scheduler();
        // With the start 4 s away and a 3000 ms lead, the pop-up is due about 1 s from now, well
        // before the start.
        long start = System.currentTimeMillis() + 4000L;
        Appointment a = new Appointment("Call the bank", start, start + 60000L, false, null,
                false, null, -1, -1, 3000, 0, 0, false, null);
        AppointmentManager.getInstance().add(a);
        try {
            JDialog popup = dialog("Appointment reminder", JLabel.class);
            long shown = System.currentTimeMillis();
            SwingUtilities.invokeAndWait(popup::dispose);
            assertTrue("shown " + (shown - start) + " ms after the start", shown < start);
        } finally {
            // Removed even on failure so the manager singleton does not carry it into other tests.
            AppointmentManager.getInstance().remove(a);
        }
    }

    /** Job 11: the appointments list, and what its Print button hands the printer. */
    @Test
    public void appointmentsListedAndPrinted() throws Exception {
        AppointmentManager m = AppointmentManager.getInstance();
        // One day ahead: b starts at t and a an hour later, but a is added first, so the table
        // order shows they are listed by start time.
        long t = System.currentTimeMillis() + 86400000L;
        Appointment a = new Appointment("Lunch with Ann", t + 3600000L, t + 7200000L, false,
                null, false, null, -1, -1, -1, 0, 0, false, null);
        Appointment b = new Appointment("Board meeting", t, t + 3600000L, false, null, false,
                null, -1, -1, -1, 0, 0, false, null);
        m.add(a);
        m.add(b);
        try {
            AppointmentPanel panel = new AppointmentPanel();
            assertEquals("Board meeting", panel.table.getValueAt(0, 0));
            assertEquals("Lunch with Ann", panel.table.getValueAt(1, 0));
            AppointmentPrinter printer = new AppointmentPrinter("Appointments",
                    panel.model.appts);
            // print runs on its own thread because it opens a modal message that this thread must
            // dismiss.
            Thread p = new Thread(printer::print);
            p.start();
            // no printer on this machine: the print dialog tells so and nothing is printed
            SwingUtilities.invokeAndWait(dialog("Message", JLabel.class)::dispose);
            p.join(10000);
            assertTrue(printer.lines[0], printer.lines[0].endsWith(": Board meeting"));
            assertTrue(printer.lines[2], printer.lines[2].endsWith(": Lunch with Ann"));
            // 612 × 792 is a Letter page in points at 72 per inch.
            BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = page.getGraphics();
            g.fillRect(0, 0, 612, 792);
            printer.new AppointmentPrintable(0, 4).print(g,
                    new AppointmentPrinter.FooterFormat("Appointments"), 0);
            // Counts pixels whose low byte (blue) is below 128 in the body region x 72–400, y
            // 100–160; more than 50 means the page body was drawn.
            int dark = 0;
            for (int y = 100; y < 160; y++)
                for (int x = 72; x < 400; x++)
                    if ((page.getRGB(x, y) & 0xff) < 128)
                        dark++;
            assertTrue("page body is blank", dark > 50);
        } finally {
            m.remove(a);
            m.remove(b);
        }
    }

    /** Jobs 12 and 13: a new alarm "for 1 minute from now" is listed, counts down, is removed. */
    @Test
    public void newAlarmListedCountedDownRemoved() throws Exception {
        AlarmEditer editer = new AlarmEditer(null);
        show(editer::showDialog);
        JDialog d = dialog("Appointment", editer);
        SwingUtilities.invokeAndWait(() -> {
            find(d, JTextComponent.class, null, 0).setText("Take the cake out");
            find(d, AbstractButton.class, "For", 0).doClick();
            find(d, JComboBox.class, null, 1).setSelectedIndex(1);
        });
        // Taken just before OK, so the stored start should be within 3 s of now + 60 s.
        long now = System.currentTimeMillis();
        click(d, "OK");
        AlarmPanel panel = new AlarmPanel();
        int row = 0;
        // Looks the alarm up by its text, since other alarms may be listed too.
        while (!"Take the cake out".equals(panel.table.getValueAt(row, 0)))
            row++;
        // Maps the view row to the model row, because sorting can reorder the view.
        Appointment a = panel.model.alarms[panel.table.convertRowIndexToModel(row)];
        assertTrue(Math.abs(a.getStartDueDate() - now - 60000L) < 3000L);
        // Either text is accepted, depending on rounding and the milliseconds between now and the
        // stored start.
        assertTrue(Arrays.asList("0:00:59", "0:01:00").contains(
                CountdownPanel.countdownText(a, now)));
        final int r = row;
        SwingUtilities.invokeAndWait(() -> panel.table.setRowSelectionInterval(r, r));
        click(panel, "Remove");
        // No matches left shows that Remove deleted the alarm from the manager, not only from the
        // table.
        assertEquals(0, AppointmentManager.getInstance().matches("Take the cake out").length);
    }

    /** Slip 12: closing the alarm editor with the window's X is a cancel, not an error. */
    @Test
    public void alarmEditerClosedWithX() throws Exception {
        AlarmEditer editer = new AlarmEditer(null);
        AtomicReference<Throwable> failure = show(editer::showDialog);
        JDialog d = dialog("Appointment", editer);
        // Dispatching WINDOW_CLOSING acts like pressing the window's X; the 500 ms wait lets
        // showDialog return on the helper thread.
        SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new WindowEvent(d,
                WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(500);
        assertNull(failure.get());
    }

    /** Editing an alarm and pressing Cancel leaves the listed alarm as it was. */
    @Test
    public void alarmEditCancelled() throws Exception {
        Appointment a = alarm("Feed the cat", System.currentTimeMillis() + 3600000L);
        AppointmentManager.getInstance().add(a);
        try {
            AlarmEditer editer = new AlarmEditer(a);
            show(editer::showDialog);
            JDialog d = dialog("Appointment", editer);
            SwingUtilities.invokeAndWait(() -> find(d, JTextComponent.class, null, 0).setText(
                    "Feed the dog"));
            click(d, "Cancel");
            // A fresh panel reads the manager again, so an edit that leaked through Cancel would
            // show here.
            assertEquals("Feed the cat", new AlarmPanel().model.alarms[0].getWhat());
        } finally {
            AppointmentManager.getInstance().remove(a);
        }
    }

    /** Slip 26: the What cell's tooltip belongs to the row shown after sorting. */
    @Test
    public void sortedAlarmRowTooltip() throws Exception {
        long t = System.currentTimeMillis() + 3600000L;
        Appointment a = alarm("Alpha", t), b = alarm("Beta", t + 60000L);
        AppointmentManager.getInstance().add(a);
        AppointmentManager.getInstance().add(b);
        try {
            AlarmPanel panel = new AlarmPanel();
            JTable table = panel.table;
            SwingUtilities.invokeAndWait(() -> {
                // The first toggle sorts ascending and the second reverses it.
                table.getRowSorter().toggleSortOrder(0);
                table.getRowSorter().toggleSortOrder(0); // descending: Beta first
            });
            assertEquals("Beta", table.getValueAt(0, 0));
            // prepareRenderer uses view row 0, so the tooltip has to come from the sorted row,
            // Beta.
            JComponent c = (JComponent) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
            assertEquals(b.getID(), c.getToolTipText());
        } finally {
            AppointmentManager.getInstance().remove(a);
            AppointmentManager.getInstance().remove(b);
        }
    }

    /** A recurrent appointment, once it occurs, moves on to its next occurrence. */
    @Test
    public void recurrentAppointmentMovesOn() throws Exception {
        Appointment a = new Appointment();
        a.setWhat("Stand-up");
        // A start one second in the past makes the appointment already due before _expire is
        // called directly.
        a.setStartDueDate(System.currentTimeMillis() - 1000L);
        a.setRecurrent(true);
        a.setFrequency("-1,0,0,-1,-1"); // every minute
        AppointmentManager.getInstance().add(a);
        try {
            AppointmentScheduler._expire(a);
            long now = System.currentTimeMillis();
            // The new start must be in the future and no more than one period, 60000 ms, away.
            assertTrue(a.getStartDueDate() > now && a.getStartDueDate() <= now + 60000L);
            // A single match shows the appointment was moved, not copied.
            assertEquals(1, AppointmentManager.getInstance().matches("Stand-up").length);
        } finally {
            Thread.sleep(500); // the scheduler's own expiry of the overdue start, too
            AppointmentManager.getInstance().remove(a);
        }
    }

    /** Job 15: Edit > Locale/Language stores the locale picked. */
    @Test
    public void localeMenu() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        Locale before = cm.getLocale();
        try {
            GlopexMenu.EncodingMenu menu = new GlopexMenu.EncodingMenu();
            // Fills the menu with locale items, which are found by their shown text.
            menu.populateMenu();
            JMenuItem german = null;
            for (int i = 0; i < menu.getItemCount(); i++)
                if ("German (Germany)".equals(menu.getItem(i).getText()))
                    german = menu.getItem(i);
            SwingUtilities.invokeAndWait(german::doClick);
            assertEquals(Locale.GERMANY, cm.getLocale());
        } finally {
            // Restores the locale in the shared ConfigManager for later tests.
            cm.setLocale(before);
        }
    }

    /** Job 16: a typed directory URL and a filter line, searched through the panel. */
    @Test
    public void ldapSearch() throws Exception {
        LdapSearchPanel panel = new LdapSearchPanel();
        SwingUtilities.invokeAndWait(() -> {
            // The URL carries the in-memory server's port and the search base; filter lines end
            // with a newline.
            panel.urlF.setText("ldap://localhost:" + ldap.getListenPort() + "/dc=example,dc=com");
            panel.filtersF.setText("sn=Smith\n");
        });
        click(panel, "Find");
        // Exactly the two Smith entries are expected from the directory data.
        assertEquals(2, panel.table.getRowCount());
        List<Object> names = Arrays.asList(panel.table.getValueAt(0, 0), panel.table.getValueAt(1, 0));
        assertTrue(names.toString(), names.contains("Alice Smith") && names.contains("Bob Smith"));
    }

    /** Job 17: Yahoo people search by last name and city. */
    @Test
    public void yahooPeopleSearch() throws Exception {
        YahooSearchPanel panel = new YahooSearchPanel();
        SwingUtilities.invokeAndWait(() -> {
            // Text field 1 is the last name and field 2 the city; field 0 is left empty.
            find(panel, JTextField.class, null, 1).setText("Smith");
            find(panel, JTextField.class, null, 2).setText("Boston");
        });
        click(panel, "Find");
        assertEquals(1, panel.table.getRowCount());
        // Column 2 holds the mail address.
        assertEquals("jsmith@example.org", panel.table.getValueAt(0, 2));
    }

    /** Job 18: Usenet address search by first and last name. */
    @Test
    public void usenetSearch() throws Exception {
        UsenetSearchPanel panel = new UsenetSearchPanel();
        SwingUtilities.invokeAndWait(() -> {
            // Field 0 is the first name and field 1 the last name; column 1 of the result holds
            // the address.
            find(panel, JTextField.class, null, 0).setText("Jane");
            find(panel, JTextField.class, null, 1).setText("Smith");
        });
        click(panel, "Find");
        assertEquals(1, panel.table.getRowCount());
        assertEquals("jane.smith@example.com", panel.table.getValueAt(0, 1));
    }
}
