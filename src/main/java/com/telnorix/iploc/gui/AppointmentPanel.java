/*
 * Shows the appointments returned by AppointmentManager.matches(null, 0L, false) in a
 * single-selection table and lets the user add, edit, remove and print them, with the whole panel
 * shown in a modal dialog by showDialog. The table model holds the last fetched array, and each
 * button or double click that can change the stored appointments calls model.refresh() afterwards,
 * so the rows and the array the buttons index into are fetched again. Editing goes through
 * AppointmentEditer, which fills a copy of the entry from its form on OK and hands it to the
 * manager as an add for a new entry or an update from the old copy to the new one. Failures
 * anywhere are reported as DispatcherSupport error events rather than thrown to Swing.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormat;
import com.telnorix.gui.GenericButton;
import com.telnorix.iploc.Appointment;
import com.telnorix.iploc.AppointmentManager;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.PeriodicSchedule;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.table.AbstractTableModel;

/**
 * List of the appointments that are not alarms, with add, remove, edit and print buttons; the
 * twin of AlarmPanel, whose table and date renderer it reuses.
 */
public class AppointmentPanel extends JPanel {
    /**
     * What, start and end of the appointments last fetched by refresh().
     */
    static class AppointmentModel extends AbstractTableModel {
        /**
         * Headers are read from ConfigManager once, when the model is built, so they keep the
         * texts of that moment.
         */
        String[] columnNames = {
                ConfigManager.getInstance().getString("glopex.gui.what"),
                ConfigManager.getInstance().getString("glopex.gui.start"),
                ConfigManager.getInstance().getString("glopex.gui.end") };
        /**
         * Starts as an empty array, so the table has zero rows rather than failing if the first
         * refresh fails.
         */
        Appointment[] appts = new Appointment[0];

        AppointmentModel() {
            refresh();
        }

        /**
         * Synchronized like getRowCount and getValueAt, so those reads of the array reference
         * share the lock that guards this swap.
         */
        synchronized void refresh() {
            try {
                // The whole array is replaced; it is assigned only when matches returns, so a
                // failure keeps the previous rows.
                appts = AppointmentManager.getInstance().matches(null, 0L, false);
                // Makes the JTable re-read the row count and every cell; without it the view would
                // show old rows while the remove button indexes the new array.
                fireTableDataChanged();
            } catch (Throwable t) {
                // Catches Throwable, so runtime errors and errors from the manager are reported
                // instead of escaping to the caller.
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Unable to refresh appointments", t);
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public synchronized int getRowCount() {
            return appts.length;
        }

        /**
         * Start and end are stored as milliseconds and wrapped in Date here so the DateRenderer
         * set in the panel constructor can format them; any column past 1 returns the end date.
         */
        public synchronized Object getValueAt(int row, int col) {
            switch (col) {
            case 0:
                return appts[row].getWhat();
            case 1:
                return new Date(appts[row].getStartDueDate());
            default:
                return new Date(appts[row].getEndDueDate());
            }
        }
    }

    /**
     * Form for every field of one appointment, in an OK/Cancel dialog. A recurrent appointment
     * takes its dates from the frequency ("day-of-week day month hour minute", see
     * PeriodicSchedule) and keeps the length between start and end as its duration.
     */
    static class AppointmentEditer extends JPanel {
        /**
         * old stays null for a new appointment, and save uses that to choose add over update;
         * otherwise old holds the values as they were, for update, while entry is a second clone
         * that the form writes into.
         */
        private Appointment entry, old;
        private JTextArea whatA;
        private SpinnerDateModel startM, endM;
        private JCheckBox recurrentCB, beepCB, popupCB, mailCB;
        private JTextField frequencyF, mailToF;

        /**
         * A null entry makes a fresh appointment from one hour ahead to two hours ahead: with now
         * = 0 that is start 3,600,000 ms and end 7,200,000 ms. Cloning may throw
         * CloneNotSupportedException to the caller.
         */
        AppointmentEditer(Appointment entry) throws CloneNotSupportedException {
            if (entry == null) {
                this.entry = new Appointment();
                long now = System.currentTimeMillis();
                this.entry.setStartDueDate(now + 3600000L);
                this.entry.setEndDueDate(now + 7200000L);
            } else {
                this.old = (Appointment) entry.clone();
                this.entry = (Appointment) entry.clone();
            }
            ConfigManager cm = ConfigManager.getInstance();
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JPanel whatP = new JPanel();
            whatP.add(new JLabel(cm.getString("glopex.gui.what")));
            whatA = new JTextArea(this.entry.getWhat(), 4, 40);
            whatP.add(new JScrollPane(whatA));
            add(whatP);

            JPanel p = new JPanel(new GridLayout(0, 2));
            // Null bounds leave the date unlimited in both directions; DAY_OF_MONTH makes the
            // spinner arrows step by one day.
            startM = new SpinnerDateModel(new Date(this.entry.getStartDueDate()),
                    null, null, Calendar.DAY_OF_MONTH);
            p.add(new JLabel(cm.getString("glopex.gui.start")));
            p.add(new JSpinner(startM));
            endM = new SpinnerDateModel(new Date(this.entry.getEndDueDate()), null,
                    null, Calendar.DAY_OF_MONTH);
            p.add(new JLabel(cm.getString("glopex.gui.end")));
            p.add(new JSpinner(endM));
            recurrentCB = new JCheckBox(cm.getString("glopex.gui.recurrent"),
                    this.entry.isRecurrent());
            p.add(recurrentCB);
            // A null frequency or mail address shows as empty text; save writes the trimmed text
            // back.
            frequencyF = new JTextField(this.entry.getFrequency() == null ? ""
                    : this.entry.getFrequency(), 15);
            frequencyF.setToolTipText(cm.getString("glopex.gui.frequencyDesc"));
            p.add(frequencyF);
            // Each reminder box is ticked when its stored value is above zero; save writes back 1
            // or -1, so any other positive value becomes 1.
            beepCB = new JCheckBox(cm.getString("glopex.gui.beepreminder"),
                    this.entry.getBeepReminder() > 0);
            p.add(beepCB);
            popupCB = new JCheckBox(cm.getString("glopex.gui.popupreminder"),
                    this.entry.getPopupReminder() > 0);
            p.add(popupCB);
            mailCB = new JCheckBox(cm.getString("glopex.gui.mailreminder"),
                    this.entry.getMailReminder() > 0);
            p.add(mailCB);
            mailToF = new JTextField(this.entry.getMailTo() == null ? ""
                    : this.entry.getMailTo(), 20);
            p.add(mailToF);
            add(p);
        }

        /**
         * Blocks until the modal dialog closes; only the OK button leads to save, so Cancel or
         * closing the window stores nothing.
         */
        void showDialog() {
            JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                    ConfigManager.getInstance().getString("glopex.gui.appt"));
            dialog.setModal(true);
            dialog.pack();
            dialog.show();
            // Closing the window without a button leaves a value that is not an Integer, which the
            // instanceof check turns into no save.
            if (pane.getValue() instanceof Integer
                    && ((Integer) pane.getValue()).intValue() == JOptionPane.OK_OPTION) {
                save();
            }
        }

        /**
         * Reminders fire at the start (1 ms before it, as AlarmEditer sets them); -1 is off.
         */
        void save() {
            try {
                long start = startM.getDate().getTime();
                // End is clamped to start so the duration is never negative: start 10:00 with end
                // set to 09:00 saves end 10:00 and duration 0.
                long end = Math.max(start, endM.getDate().getTime());
                String frequency = frequencyF.getText().trim();
                // Recurrence needs both the box ticked and a non-blank frequency; a ticked box
                // with an empty frequency saves a one-off appointment with a null frequency.
                boolean recurrent = recurrentCB.isSelected() && frequency.length() > 0;
                if (recurrent) {
                    // Fails here, before anything is stored, when the frequency is malformed.
                    new PeriodicSchedule(frequency);
                }
                // Every appointment saved from this form is marked as not an alarm, whatever it
                // was before.
                entry.setAlarm(false);
                entry.setWhat(whatA.getText().trim());
                entry.setRecurrent(recurrent);
                entry.setFrequency(recurrent ? frequency : null);
                // Duration is the gap in milliseconds, e.g. 3,600,000 for one hour from start to
                // end.
                entry.setDuration((int) (end - start));
                entry.setStartDueDate(start);
                entry.setEndDueDate(end);
                entry.setBeepReminder(beepCB.isSelected() ? 1 : -1);
                entry.setPopupReminder(popupCB.isSelected() ? 1 : -1);
                entry.setMailReminder(mailCB.isSelected() ? 1 : -1);
                entry.setMailTo(mailToF.getText().trim());
                // old is null exactly when the form was opened with no entry.
                if (old == null) {
                    AppointmentManager.getInstance().add(entry);
                } else {
                    AppointmentManager.getInstance().update(old, entry);
                }
            } catch (Throwable t) {
                // A malformed frequency lands here before any setter runs, so the entry is not
                // stored and the error is reported.
                DispatcherSupport.getInstance().fireErrorEvent(
                        "AppointmentEditer unable to update entry", t);
            }
        }
    }

    /**
     * The selected row index is used directly as an index into model.appts, so the table's rows
     * must stay in model order.
     */
    AppointmentModel model;
    AlarmPanel.AlarmTable table;
    /**
     * Built once in the constructor, wrapping this panel with a single Close option, and reused by
     * each showDialog call.
     */
    JOptionPane pane;

    public AppointmentPanel() {
        setLayout(new BorderLayout());
        model = new AppointmentModel();
        table = new AlarmPanel.AlarmTable(model);
        // Columns 1 and 2, start and end, get the date renderer; column 0 keeps the table's
        // default renderer.
        for (int i = 1; i < 3; i++) {
            table.getColumn(table.getColumnName(i)).setCellRenderer(
                    new AlarmPanel.DateRenderer(null));
        }
        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        // A double click edits the selected row, the same as the properties button.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    edit();
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        JButton addButton = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // refresh runs once the modal dialog closes, whether the user saved or
                    // cancelled.
                    new AppointmentEditer(null).showDialog();
                    model.refresh();
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Unable to create appointment", t);
                }
            }
        });
        buttonPanel.add(addButton);

        JButton removeButton = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int sel = table.getSelectedRow();
                // With nothing selected the row is -1 and the click does nothing.
                if (sel != -1) {
                    try {
                        // The object passed to remove comes from the last fetched array, at the
                        // selected index.
                        AppointmentManager.getInstance().remove(model.appts[sel]);
                        model.refresh();
                    } catch (Throwable t) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Unable to remove appointment", t);
                    }
                }
            }
        });
        buttonPanel.add(removeButton);

        JButton editButton = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.properties"));
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                edit();
            }
        });
        buttonPanel.add(editButton);

        JButton printButton = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.print"));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Prints the array as last fetched, under the localised appointments title.
                new AppointmentPrinter(ConfigManager.getInstance().getString(
                        "glopex.gui.appts"), model.appts).print();
            }
        });
        buttonPanel.add(printButton);
        add(buttonPanel, BorderLayout.EAST);

        pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[] { ConfigManager
                        .getInstance().getString("glopex.gui.close") });
    }

    private void edit() {
        try {
            int sel = table.getSelectedRow();
            if (sel != -1) {
                // Opens the editer on the selected appointment; it works on clones, so the table's
                // object is left as it is.
                new AppointmentEditer(model.appts[sel]).showDialog();
                model.refresh();
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Unable to edit appointment", t);
        }
    }

    /**
     * Modal, so it blocks until the Close button or the window closes the dialog; the same pane is
     * reused on each call.
     */
    public void showDialog() {
        JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("glopex.gui.appts"));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
    }

    /**
     * Medium date and time in ConfigManager's locale, built once when the class loads, so a later
     * locale change does not reach it.
     */
    static DateFormat dateF = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.MEDIUM, ConfigManager.getInstance().getLocale());
}
