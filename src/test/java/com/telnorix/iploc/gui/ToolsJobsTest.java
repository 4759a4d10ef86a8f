/*
 * Tests that drive the Tools, Windows and Help jobs through their Swing components, the way a user
 * would. Before any test runs, a visible frame is put into GlopexMain's frame field, and it is
 * disposed afterwards. The helpers walk component trees to read text, find a component by its type
 * and nearby text, poll until a matching dialog is showing, and click buttons on the event thread.
 * Tests that open a dialog that blocks start it with invokeLater and then poll for it with
 * dialog(). Many tests change the ConfigManager or LicenseManager singletons and set the old
 * values back at their end.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telnorix.gui.AddressesField;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.NetConnectionEvent;
import com.telnorix.iploc.gui.actions.BuyAction;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;

import stubs.SmtpStandIn;

/** The jobs of the Tools, Windows and Help menus, each as the user starts it. */
public class ToolsJobsTest {
    /**
     * Reflective handle to GlopexMain's frame field: set in giveAFrame and used again in
     * dropTheFrame to clear it.
     */
    static Field frameField;

    /** The dialogs centre on the main frame, as in the program. */
    @BeforeClass
    public static void giveAFrame() throws Exception {
        frameField = GlopexMain.class.getDeclaredField("frame");
        // getDeclaredField also finds non-public fields; setAccessible lets both set calls write
        // the field whatever its access modifier.
        frameField.setAccessible(true);
        JFrame frame = new JFrame();
        frame.setSize(400, 300);
        frame.setVisible(true);
        frameField.set(GlopexMain.getInstance(), frame);
    }

    /**
     * Disposes the frame through getFrame, then writes null back so the singleton no longer holds
     * a disposed window.
     */
    @AfterClass
    public static void dropTheFrame() throws Exception {
        GlopexMain.getInstance().getFrame().dispose();
        frameField.set(GlopexMain.getInstance(), null);
    }

    /** Text of every label, button and text component in c, one per line. */
    static String text(Container c) {
        // Depth-first: each child's own text comes before its descendants' text. A child with null
        // text adds nothing, but its children are still visited. For example, a panel with a label
        // "Host" and an empty text field gives "Host\n\n", because an empty field adds "" plus a
        // newline.
        StringBuffer sb = new StringBuffer();
        for (Component ch : c.getComponents()) {
            // Checked in this order: label, then button, then text component; any other component
            // gives null.
            String t = ch instanceof JLabel ? ((JLabel) ch).getText() : ch instanceof AbstractButton
                    ? ((AbstractButton) ch).getText() : ch instanceof JTextComponent
                    ? ((JTextComponent) ch).getText() : null;
            sb.append(t == null ? "" : t + "\n").append(ch instanceof Container ? text((Container) ch) : "");
        }
        return sb.toString();
    }

    /**
     * Returns the first match in depth-first order. With null text, this is the first component of
     * the type. Otherwise the text of the candidate's parent must contain text, and a button's own
     * caption must also equal it exactly. So a field is found through the label beside it, and a
     * button only by its own caption.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component ch : c.getComponents()) {
            // && binds tighter than ||, so the null check alone is enough to accept a component.
            if (type.isInstance(ch) && (text == null || text(ch.getParent()).contains(text)
                    && (!(ch instanceof AbstractButton) || text.equals(((AbstractButton) ch).getText()))))
                return type.cast(ch);
            T t = ch instanceof Container ? find((Container) ch, type, text) : null;
            if (t != null)
                return t;
        }
        // Null when nothing matches. click then throws NullPointerException, because b::doClick
        // evaluates b at once.
        return null;
    }

    /** Waits for a showing dialog whose text contains text. */
    static Dialog dialog(String text) throws Exception {
        // Up to 100 rounds with a 100 ms sleep after each failed round, so about ten seconds.
        // Window.getWindows lists every window this program has created, showing or not.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && text(w).contains(text))
                    return (Dialog) w;
        throw new AssertionError("no dialog showing " + text);
    }

    static void click(Container c, String button) throws Exception {
        AbstractButton b = find(c, AbstractButton.class, button);
        // invokeLater keeps the test thread free if the click opens a modal dialog. The 300 ms
        // sleep gives the queued click time to run first.
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(300);
    }

    @Test
    public void buyOpensTheStoreInTheBrowser() throws Exception {
        File seen = File.createTempFile("browser", ".txt");
        File browser = File.createTempFile("browser", ".sh");
        // The script writes its first argument to the seen file. echo ends the line, which is why
        // the expected URL ends with a newline.
        Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" > " + seen + "\n");
        browser.setExecutable(true);
        System.setProperty("glopex.browser", browser.getPath());
        new BuyAction().actionPerformed(null);
        // Gives the browser process time to start and write its file.
        Thread.sleep(1000);
        assertEquals("http://www.vendor.example/software/store\n", Files.readString(seen.toPath()));
    }

    /** OK with an illegal e-mail keeps the form open with an error; a legal one is stored. */
    @Test
    public void registrationRefusesAnIllegalEmail() throws Exception {
        // Saved so the end of the test can put the user's e-mail back.
        String email = LicenseManager.getInstance().getUser().getEmail();
        SwingUtilities.invokeLater(() -> new Registration().showDialog());
        Dialog form = dialog("Host");
        // With null text, find takes the first AddressesField in the form.
        find(form, AddressesField.class, null).setText("ann-at-example");
        click(form, ConfigManager.getInstance().getString("glopex.gui.ok"));
        // The invalid-address message opens its own dialog, which must be closed before the form
        // can take input again.
        click(dialog("not a valid e-mail"), "OK");
        assertTrue(form.isShowing());
        find(form, AddressesField.class, null).setText("ann@example.com");
        click(form, ConfigManager.getInstance().getString("glopex.gui.ok"));
        assertFalse(form.isShowing());
        assertEquals("ann@example.com", LicenseManager.getInstance().getUser().getEmail());
        com.telnorix.iploc.license.User u = LicenseManager.getInstance().getUser();
        // Puts the saved e-mail back and passes the user's other fields through unchanged.
        LicenseManager.getInstance().update("", u.getCompany(), u.getName(), email, u.getUrl(),
                u.getDayPhone(), u.getStreetAddress(), u.getCity(), u.getState(), u.getZipcode(),
                u.getCountry(), u.getHost());
    }

    /** Tools > Password Protect asks the password twice and turns protection on once they match. */
    @Test
    public void passwordProtectionNeedsTheSamePasswordTwice() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        // Starts with protection off, so turning it on can only come from a matching pair.
        cm.setPasswordProtect(false);
        GlopexMenu.ToolsMenu.PasswordProtectMenu item = new GlopexMenu.ToolsMenu.PasswordProtectMenu();
        SwingUtilities.invokeLater(item::doClick);
        Dialog d = dialog(cm.getString("glopex.gui.apppassword_prompt"));
        // collect keeps depth-first order, so the first two text components are taken as the
        // password field and its confirmation.
        java.util.List<JTextComponent> fields = new java.util.ArrayList<>();
        collect(d, fields);
        fields.get(0).setText("s3cret");
        fields.get(1).setText("s3crat");
        click(d, cm.getString("glopex.gui.ok"));
        click(dialog(cm.getString("glopex.gui.passwordVerificationFailed")), "OK");
        // A mismatch must leave protection off.
        assertFalse(cm.isPasswordProtect());
        fields.get(1).setText("s3cret");
        click(d, cm.getString("glopex.gui.ok"));
        assertTrue(cm.isPasswordProtect() && LockScreen.accepts("s3cret") && !LockScreen.accepts("s3crat"));
        cm.setPasswordProtect(false);
    }

    /** An invalid date pattern stores nothing (ICU checks patterns only when formatting). */
    @Test
    public void preferencesStoreOnlyValidPatterns() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        // Both values are read first so the end of the test can restore them.
        String format = cm.getDateFormat();
        boolean chime = cm.isPlayChimeHour();
        PreferencesDialog prefs = new PreferencesDialog();
        // The checkbox is flipped so the test can see that the refused save stores neither the
        // pattern nor the checkbox.
        find(prefs, AbstractButton.class, cm.getString("glopex.gui.pref.chimehour")).setSelected(!chime);
        JTextComponent dateF = find(prefs, JTextComponent.class, cm.getString("glopex.gui.pref.dateformat"));
        dateF.setText("EEE qqq");
        prefs.save();
        assertEquals(format, cm.getDateFormat());
        assertEquals(chime, cm.isPlayChimeHour());
        dateF.setText("yyyy-MM-dd HH:mm");
        prefs.save();
        assertEquals("yyyy-MM-dd HH:mm", cm.getDateFormat());
        assertEquals(!chime, cm.isPlayChimeHour());
        cm.setDateFormat(format);
        cm.setPlayChimeHour(chime);
    }

    @Test
    public void propertyEditorChangesTheChosenProperty() throws Exception {
        ConfigManager cm = ConfigManager.getInstance();
        // old is also used by find below: the text field is located through its parent text, which
        // holds the current value.
        String old = cm.getProperty("glopex.ntp.server");
        SwingUtilities.invokeLater(PropertyEditer::new);
        Dialog d = dialog(cm.getString("glopex.gui.change"));
        // invokeAndWait applies the change on the event thread and waits, so the next step sees
        // it.
        SwingUtilities.invokeAndWait(() -> find(d, javax.swing.JSpinner.class, null).setValue("glopex.ntp.server"));
        SwingUtilities.invokeAndWait(() -> find(d, javax.swing.JTextField.class, old).setText("127.0.0.1"));
        click(d, cm.getString("glopex.gui.change"));
        click(d, cm.getString("glopex.gui.close"));
        assertEquals("127.0.0.1", cm.getNtpServer());
        cm.setNtpServer(old);
    }

    @Test
    public void reportBugMailsTheVendor() throws Exception {
        SmtpStandIn smtp = new SmtpStandIn(0, null);
        System.setProperty("mail.smtp.host", "127.0.0.1");
        // The mail settings point at the local SMTP server object created above, on whatever port
        // it reports.
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getPort()));
        GlopexMain.reportBug();
        String mail = (String) smtp.waitFor(1, 5000).get(0);
        assertTrue(mail, mail.contains("To: support@vendor.example") && mail.contains("bug report")
                && mail.contains("java.version: " + System.getProperty("java.version")));
        // Skipped if an assertion above fails.
        smtp.stop();
    }

    @Test
    public void consoleShowsWhatIsPrinted() throws Exception {
        // Kept so the test can check that closing the console sets back the very same stream.
        PrintStream out = System.out;
        ConsoleFrame console = new ConsoleFrame();
        System.out.println("hello console");
        Thread.sleep(300);
        assertTrue(text(console).contains("hello console"));
        console.setClosed(true);
        // Compares identity, not equality.
        assertTrue(System.out == out);
    }

    @Test
    public void licencePropertiesListTheTrial() throws Exception {
        assertTrue(text(new LicenseFrame()).contains("glopex.license.installDate:"
                + LicenseManager.getInstance().getLicense().getInstallDate()));
    }

    /** Windows > (a frame) brings a frame hidden behind another to the front. */
    @Test
    public void switchToWindowBringsItToTheFront() throws Exception {
        JDesktopPane desktop = new JDesktopPane();
        JInternalFrame back = new JInternalFrame("back"), front = new JInternalFrame("front");
        desktop.add(back);
        desktop.add(front);
        back.setVisible(true);
        front.setVisible(true);
        // moveToFront puts front at index 0 of the desktop.
        front.moveToFront();
        new GlopexMenu.WindowFrameMenu(back).doClick();
        // Index 0 is the frontmost frame, so back has passed front.
        assertEquals(0, desktop.getIndexOf(back));
    }

    @Test
    public void tipsShowTheNextTipAndRememberIt() throws Exception {
        // invokeAndWait builds the dialog on the event thread. The checked exception is wrapped
        // because a Runnable cannot throw it.
        SwingUtilities.invokeAndWait(() -> {
            try {
                new TipsDialog();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Dialog d = dialog(ConfigManager.getInstance().getString("glopex.gui.next_tip"));
        String first = text(d);
        int index = ConfigManager.getInstance().getLastTipIndex();
        click(d, ConfigManager.getInstance().getString("glopex.gui.next_tip"));
        assertFalse(first.equals(text(d)));
        // Next tip must also store a new index, not just change the text shown.
        assertFalse(index == ConfigManager.getInstance().getLastTipIndex());
        d.dispose();
    }

    @Test
    public void aboutNamesTheTrial() throws Exception {
        SwingUtilities.invokeLater(AboutDialog::new);
        // Closed once found, so the dialog does not linger into later tests.
        dialog("Demo, expires").dispose();
    }

    @Test
    public void memoryBarShowsTheHeapInUse() {
        // For example, "12 / 256 MB".
        assertTrue(new MemoryBar().getString().matches("\\d+ / \\d+ MB"));
    }

    /** The status bar follows the connection state and shows error messages. */
    @Test
    public void statusBarShowsOnlineOfflineAndErrors() throws Exception {
        StatusBar bar = new StatusBar();
        DispatcherSupport events = DispatcherSupport.getInstance();
        events.fireNetConnectionEvent(NetConnectionEvent.CONNECTION_OFFLINE);
        // Gives the event time to reach the bar before its text is read.
        Thread.sleep(300);
        assertTrue(text(bar).contains(ConfigManager.getInstance().getString("glopex.gui.offline")));
        events.fireNetConnectionEvent(NetConnectionEvent.CONNECTION_ONLINE);
        // Both events are fired before a single wait, and both results are checked afterwards.
        events.fireErrorEvent("Failed to get quote", null);
        Thread.sleep(300);
        assertTrue(text(bar).contains(ConfigManager.getInstance().getString("glopex.gui.online")));
        assertTrue(text(bar).contains("Failed to get quote"));
        // Takes the bar off both listener lists so events in later tests do not reach it.
        events.removeNetConnectionListener(bar);
        events.removeErrorListener(bar);
    }

    /**
     * Depth-first collection. Text components are added but not searched inside; only other
     * containers are recursed into.
     */
    static void collect(Container c, java.util.List<JTextComponent> out) {
        for (Component ch : c.getComponents())
            if (ch instanceof JTextComponent)
                out.add((JTextComponent) ch);
            else if (ch instanceof Container)
                collect((Container) ch, out);
    }
}
