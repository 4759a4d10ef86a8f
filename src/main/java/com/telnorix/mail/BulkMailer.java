package com.telnorix.mail;

import com.telnorix.mail.icep.util.TaskAborter;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;

/**
 * Sends one message to many recipients, one SMTP envelope per recipient, so that no recipient
 * sees the others in the envelope and one refused address does not stop the rest. The SMTP server
 * is the one the session names (mail.smtp.host / mail.smtp.port).
 */
public class BulkMailer {

    /**
     * Sends msg (From, Subject, Date, headers and text already set) to each address in
     * recipients through one SMTP connection of the session. The aborter is the handle of the
     * task the send runs in and may be null. Throws the first failure after every recipient was
     * tried.
     */
    public static void sendMessage(String[] recipients, Message msg,
            Session session, TaskAborter aborter) throws MessagingException {
        // Fixes the headers once, before the loop, so every recipient gets the same message.
        msg.saveChanges();
        Transport transport = session.getTransport("smtp");
        // Host and port come from the session properties.
        transport.connect();
        MessagingException failure = null;
        try {
            // With no recipients this only connects and closes, and nothing is thrown.
            for (int i = 0; i < recipients.length; i++) {
                try {
                    // The envelope holds only this recipient. A malformed address throws
                    // AddressException, a MessagingException, so it is kept like a refusal and the
                    // loop goes on.
                    transport.sendMessage(msg,
                            new Address[] { new InternetAddress(recipients[i]) });
                } catch (MessagingException e) {
                    // Only the first failure is kept; later ones are dropped.
                    if (failure == null) {
                        failure = e;
                    }
                }
            }
        } finally {
            // Closes the connection even if a non-messaging exception leaves the loop.
            transport.close();
        }
        if (failure != null) {
            throw failure;
        }
    }
}
