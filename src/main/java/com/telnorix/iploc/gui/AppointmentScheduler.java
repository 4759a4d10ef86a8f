/*
 * Turns the appointments held by AppointmentManager into java.util.Timer tasks. Each appointment
 * gets one expiry at its start and optional mail, beep and popup reminders a fixed offset before
 * it. The scheduler listens for property changes on the manager and rebuilds its whole task list
 * on each change, so the schedule follows the stored appointments. Work is handed to other
 * threads: popups go to the Swing event thread, while beeps, mail and expiry go to the default
 * thread pool. Expiry updates or removes the appointment and saves it, and the resulting change
 * leads back to refresh.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.util.Calendar;
import com.telnorix.iploc.Appointment;
import com.telnorix.iploc.AppointmentManager;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.mail.BulkMailer;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.LocalHost;
import com.telnorix.util.SortedList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AppointmentScheduler implements PropertyChangeListener {

    /**
     * Timer task for the mail reminder. Every task class here catches Throwable because an
     * exception escaping a TimerTask stops the shared Timer thread, and with it every other
     * scheduled task.
     */
    protected static class MailReminder extends TimerTask {
        
        Appointment appt;
        
        protected MailReminder(Appointment appt) {
            this.appt = appt;
        }
        public void run() {
            try {
                GlopexMain.getInstance().debug("MailReminder " + appt);
                mailReminder(appt);
            } catch (Throwable t) {
                GlopexMain.getInstance().log("MailReminder Failed", t);
            }
        }
        
    }
    
    /**
     * Timer task that plays the alert sound at the beep reminder time.
     */
    protected static class BeepReminder extends TimerTask {
        
        Appointment appt;
        
        protected BeepReminder(Appointment appt) {
            this.appt = appt;
        }
        public void run() {
            try {
                GlopexMain.getInstance().debug("BeepReminder " + appt);
                beepReminder(appt);
            } catch (Throwable t) {
                GlopexMain.getInstance().log("BeepReminder Failed", t);
            }
        }
    }
    
    /**
     * Timer task that shows the reminder dialog at the popup reminder time.
     */
    protected static class PopupReminder extends TimerTask {
        
        Appointment appt;
        
        protected PopupReminder(Appointment appt) {
            this.appt = appt;
        }
        public void run() {
            try {
                GlopexMain.getInstance().debug("MailReminder " + appt);
                popupReminder(appt);
            } catch (Throwable t) {
                GlopexMain.getInstance().log("MailReminder Failed", t);
            }
        }
    }
    
    /**
     * Timer task fired at the start time; it expires the appointment, which in turn causes a
     * refresh.
     */
    protected static class AppointmentOccurrence extends TimerTask {
        
        Appointment appt;
        
        protected AppointmentOccurrence(Appointment appt) {
            this.appt = appt;
        }
        public void run() {
            try {
                GlopexMain.getInstance().debug("AppointmentOccurrence expring " + appt);
                expire(appt);
            } catch (Throwable t) {
                GlopexMain.getInstance().log("AppointmentOccurrence Failed", t);
            }
        }
    }
    
    
    /**
     * A failed registration is ignored, so the scheduler still builds its schedule once from the
     * current appointments; it then gets no change events.
     */
    public AppointmentScheduler() {
        try {
            AppointmentManager.getInstance().addPropertyChangeListener(this);
        } catch (Exception e) {
            // ignore
        }
        refresh();
    }
    
    /**
     * A change to any property of the manager triggers a full rebuild; the event's contents are
     * not inspected.
     */
    public void propertyChange(PropertyChangeEvent evt){
        refresh();
    }
    
    /**
     * Synchronized because it runs from the constructor and from change events raised on pool
     * threads after expiry, and two rebuilds must not mix their task lists. It cancels every known
     * task, reloads the appointments by date and schedules them afresh.
     */
    @SuppressWarnings("unchecked")
	public synchronized void refresh() {
        try {
            long now = System.currentTimeMillis();
            // Cancelling first keeps a rescheduled appointment from also firing through a task
            // left from the previous rebuild.
            for (TimerTask t : (ArrayList<TimerTask>) tasks) {
                try {
                    t.cancel();
                } catch (Exception ex) {
                    // some tasks may have expired
                }
            }
            tasks.clear();
            this.appts = AppointmentManager.getInstance().getAllByDate();
            for (Iterator i = appts.iterator(); i.hasNext();) {
                Appointment appt = (Appointment)i.next();
                // Appointments already marked expired get neither an expiry nor reminders.
                if (appt.isExpired()) continue;
                long startDue = appt.getStartDueDate();
                long delta = startDue - now;
                // An appointment whose start has already passed expires at once rather than being
                // scheduled. Otherwise it expires at its start, after its reminders (all at fixed
                // times), since the refresh that expiry causes cancels the reminders still waiting.
                if (delta < 0) {
                    expire(appt);
                } else {
                    AppointmentOccurrence occ = new AppointmentOccurrence(appt);
                    timer.schedule(occ, new Date(startDue));
                    tasks.add(occ);
                }
                int rmd = appt.getMailReminder();
                // A mail reminder needs both a positive offset and a recipient; the beep and popup
                // reminders below only need a positive offset.
                if (rmd > 0 && appt.hasMailTo()) {
                    // The reminder offset is taken from the start, so it fires rmd milliseconds
                    // before the start; an overdue reminder runs immediately on each refresh.
                    delta = startDue - rmd - now;
                    if (delta < 0) {
                        mailReminder(appt);
                    } else {
                        MailReminder mr = new MailReminder(appt);
                        // now + delta equals startDue - rmd; for example, a 10:00 start with rmd
                        // 900000 is scheduled for 9:45.
                        timer.schedule(mr, new Date(now + delta));
                        tasks.add(mr);
                    }
                }
                rmd = appt.getBeepReminder();
                if (rmd > 0) {
                    delta = startDue - rmd - now;
                    if (delta < 0) {
                        beepReminder(appt);
                    } else {
                        BeepReminder br = new BeepReminder(appt);
                        timer.schedule(br, new Date(now + delta));
                        tasks.add(br);
                    }
                }
                rmd = appt.getPopupReminder();
                if (rmd > 0) {
                    delta = startDue - rmd - now;
                    if (delta < 0) {
                        // Example: with a 10:00 start and an offset of 300000 ms, a refresh at
                        // 9:57 gives delta below zero and shows the dialog at once; a refresh at
                        // 9:50 schedules it for 9:55.
                        popupReminder(appt);
                    } else {
                        PopupReminder ar = new PopupReminder(appt);
                        timer.schedule(ar, new Date(now + delta));
                        tasks.add(ar);
                    }
                }
            }
        } catch (Throwable t) {
            GlopexMain.getInstance().log("Failed to refresh appointments", t);
        }
    }
    
    
    /**
     * Timer tasks run on the Timer thread, so the dialog is posted to the Swing event thread.
     */
    protected static void popupReminder(final Appointment appt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _popupReminder(appt);
            }
        });
    }
    protected static void _popupReminder(Appointment appt) {
        try {
            // The message comes from a localized pattern filled with the start date and the
            // appointment text.
            JOptionPane.showMessageDialog(null, 
                    ConfigManager.getInstance().messageFormatWithKey(  
                    "glopex.gui.apptreminder",
                    new Object[] {new Date(appt.getStartDueDate()), appt.getWhat()}), 
                    ConfigManager.getInstance().getString("glopex.gui.apptremindertitle"), 
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable t) {
            GlopexMain.getInstance().log("Failed to perform popup reminder", t);
        }
    }
    
    protected static void beepReminder(final Appointment appt) {
        // can slow down the application so we launch new thread
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                _beepReminder(appt);
            }
        });
    }
    
    /**
     * The sound is loaded by resource path; any failure is only logged.
     */
    protected static void _beepReminder(Appointment appt) {
        try {
            GlopexMain.getInstance().play("/resources/PlexIpLoc/ST_alert.au");
        } catch (Throwable t) {
            GlopexMain.getInstance().log("Failed to perform beep reminder", t);
        }
    }
    
    protected static void expire(final Appointment appt) {
        // this method can slow down the application so we launch new thread
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                _expire(appt);
            }
        });
    }
    
    /**
     * Recurrent appointments are kept with their last occurrence updated and moved to their next
     * occurrence; others are removed. Either change notifies this scheduler, which triggers a
     * refresh.
     */
    protected static void _expire(Appointment appt) {
        try {
            // The last occurrence is stamped before a recurrent appointment's dates are cleared.
            appt.setLastOccurred(System.currentTimeMillis());
            if (appt.isRecurrent()) {
                appt.setStartDueDate(0); // recurrent: the next schedule after now
                appt.setEndDueDate(0);
                AppointmentManager.getInstance().update(appt, appt);
            } else
                AppointmentManager.getInstance().remove(appt);
            AppointmentManager.getInstance().save();
            GlopexMain.getInstance().log("The appointment " + appt.getWhat() + 
                    " is expired, remaining tasks " + AppointmentManager.getInstance().size());
                    
        } catch (Throwable t) {
            GlopexMain.getInstance().log("Failed to expire", t);
        }
    }
    /**
     * A daemon timer, so pending reminders do not keep the JVM running; it is static, so every
     * scheduler instance shares one timer thread.
     */
    private static Timer timer = new Timer(true);
    private static Calendar calendar = Calendar.getInstance();
    /**
     * Appointments loaded by the last refresh, in the order returned by getAllByDate.
     */
    private SortedList appts;
    /**
     * Every task currently scheduled on the timer, kept so that the next refresh can cancel them.
     */
    private ArrayList tasks = new ArrayList();
    
    /**
     * Sending runs on a pool thread inside doPrivileged, so mail access is checked against this
     * code's own permissions rather than those of the calling stack.
     */
    protected static void mailReminder(final Appointment appt) {
        // this method can slow down the application so we launch new thread
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        _mailReminder(appt);
                        return null;
                    }
                });
            }
        });
    }
    
    
    protected static void _mailReminder(Appointment appt) {
        try {
            String mailTo = appt.getMailTo();
            // No recipient means there is nothing to send. refresh only schedules mail when
            // hasMailTo is true, but its immediate calls for overdue reminders also end up here.
            if (mailTo == null || mailTo.length() == 0) return;
            // Mail settings such as the SMTP host are read from the system properties.
            Session session  =
                Session.getDefaultInstance(System.getProperties(), null);
            MimeMessage message = new MimeMessage(session);
            // The sender is the licensed user's address, falling back to the local host name when
            // that address is null or empty.
            String smtpSenderEmail = LicenseManager.getInstance().getUser().getEmail();
            if (smtpSenderEmail == null || smtpSenderEmail.length() == 0) {
                smtpSenderEmail = LocalHost.getHostName();
            }
            message.setFrom(new InternetAddress(smtpSenderEmail));
            message.setSubject("Appointment Reminder");
            message.setSentDate(new Date());
            message.setText("Following appointment is due at " + 
                    new Date(appt.getStartDueDate()) + ":\n" + 
                    appt.getWhat() + "\n");
            Address [] rcpts = new Address [] {
                    new InternetAddress(mailTo)
            };
            
            message.setRecipients(Message.RecipientType.TO, rcpts);
            // The recipient is set on the message and also passed separately to BulkMailer.
            BulkMailer.sendMessage(new String [] {mailTo}, message, 
                    session, null);
        } catch (Throwable t) {
            GlopexMain.getInstance().log("Failed to send mail reminder", t);
        }
    }
    
}
