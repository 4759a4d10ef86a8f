package stubs;

import org.subethamail.smtp.server.SMTPServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside SMTP server that receives the program's mail (stock notifications,
 * appointment reminders, bug reports; all sent through com.telnorix.mail.BulkMailer with the
 * server of mail.smtp.host/mail.smtp.port): a SubEtha SMTP server on 127.0.0.1 that accepts every
 * message and keeps it, in memory (messages()) and, when a folder is given, as one .eml file per
 * message in that folder.
 */
public class SmtpStandIn {
    private final List messages = new ArrayList(); // raw RFC 822 text of each message
    private final File folder;
    private SMTPServer server;

    public SmtpStandIn(int port, File folder) throws Exception {
        this.folder = folder;
        if (folder != null) {
            folder.mkdirs();
        }
        // Takes every sender and recipient without authentication or relay checks; a real mail
        // server may refuse such messages.
        server = SMTPServer.port(port).bindAddress(InetAddress.getByName("127.0.0.1"))
                .messageHandler((context, from, to, data) -> received(from, to, data)).build();
        server.start();
    }

    private synchronized void received(String from, String to, byte[] data) {
        String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        messages.add(text);
        if (folder != null) {
            try (OutputStream out = new FileOutputStream(new File(folder, messages.size() + ".eml"))) {
                out.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("SMTP stand-in: mail from " + from + " to " + to);
        notifyAll();
    }

    public int getPort() {
        return server.getPortAllocated();
    }

    /** The raw text of the messages received so far. */
    public synchronized List messages() {
        return new ArrayList(messages);
    }

    /** Waits until count messages have arrived or the time is up; returns the messages. */
    public synchronized List waitFor(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (messages.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return messages();
    }

    public void stop() {
        server.stop();
    }
}
