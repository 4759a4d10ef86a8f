/*
 * Starts SmtpStandIn on a free port and points mail.smtp.host and mail.smtp.port at it. It makes a
 * Stock bought at 80 whose filter "price > pricePaid" holds once the price is set to 90.
 * checkForNotification has to return true. Exactly one mail has to arrive within 20 seconds,
 * carrying the subject, the recipient and the bracketed filter.
 */
package com.telnorix.iploc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import stubs.SmtpStandIn;

/** A stock whose filter holds mails its notification through the SMTP stand-in. */
public class StockMailTest {
    @Test
    public void notificationMailIsReceived() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports for the mail
        // properties.
        SmtpStandIn smtp = new SmtpStandIn(0, null);
        try {
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", String.valueOf(smtp.getPort()));
            Stock stock = new Stock("IBM", "Intl Business Machines", 80f, "http://www.ibm.com",
                    10, System.currentTimeMillis(), "price > pricePaid", "owner@example.com", 0);
            stock.setPrice(90f);
            assertTrue(stock.checkForNotification(false));
            // waitFor waits up to 20000 ms for one mail.
            List mails = smtp.waitFor(1, 20000);
            assertEquals(1, mails.size());
            String mail = (String) mails.get(0);
            assertTrue(mail, mail.contains("Subject: Stock Notification"));
            assertTrue(mail, mail.contains("To: owner@example.com"));
            assertTrue(mail, mail.contains("[price > pricePaid]"));
        } finally {
            // stop sits in finally, so the server is released even when an assertion fails.
            smtp.stop();
        }
    }
}
