package stubs;

import java.io.File;

/**
 * Starts every stand-in for the outside hosts on this machine and prints the settings that point
 * the program at them (started by stubs/start.sh): the web stand-in (HTTP proxy, 127.0.0.1:8089),
 * the LDAP directory (127.0.0.1:389), the SMTP server (127.0.0.1:2525, mail kept in
 * /tmp/glopex-mail) and the NTP server (udp 127.0.0.1:123). The browser and date commands are the
 * scripts in stubs/bin.
 */
public class StandIns {
    public static final int WEB_PORT = 8089;
    public static final int LDAP_PORT = 389;
    public static final int SMTP_PORT = 2525;
    public static final String MAIL_FOLDER = "/tmp/glopex-mail";

    public static void main(String[] args) throws Exception {
        File bin = new File("stubs/bin").getAbsoluteFile();
        WebStandIn.start(WEB_PORT);
        LdapStandIn.start(LDAP_PORT, LdapStandIn.LDIF);
        new SmtpStandIn(SMTP_PORT, new File(MAIL_FOLDER));
        new NtpStandIn(NtpStandIn.PORT).start();
        System.out.println("Stand-ins running: web proxy 127.0.0.1:" + WEB_PORT
                + ", LDAP ldap://localhost:" + LDAP_PORT + "/" + LdapStandIn.BASE_DN
                + ", SMTP 127.0.0.1:" + SMTP_PORT + " (mail kept in " + MAIL_FOLDER + ")"
                + ", NTP udp 127.0.0.1:" + NtpStandIn.PORT);
        System.out.println("Start the program with:");
        System.out.println("  PATH=" + bin + ":$PATH java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + WEB_PORT + " -Dmail.smtp.host=127.0.0.1 -Dmail.smtp.port=" + SMTP_PORT
                + " -Dglopex.browser=" + new File(bin, "browser") + " -jar target/glopex.jar");
        System.out.println("and set its NTP server to 127.0.0.1. Clock settings go to "
                + "/tmp/glopex-date.txt, opened addresses to /tmp/glopex-browser.txt.");
        Thread.currentThread().join();
    }
}
