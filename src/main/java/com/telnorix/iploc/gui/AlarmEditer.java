/*
 * Builds a form for creating or editing a single alarm appointment and, once its modal dialog is
 * confirmed, stores it through AppointmentManager. The text area pushes trimmed text into the
 * working copy as it changes. The radio buttons, hour and minute boxes and date spinner all call
 * update(), which keeps the enabled controls and the working copy's start time in step with the
 * selected mode. showDialog() blocks until the dialog closes and calls save() only on OK, which
 * sets the remaining alarm fields and either adds a new appointment or replaces the old one.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.ReTextArea;
import com.telnorix.iploc.Appointment;
import com.telnorix.iploc.AppointmentManager;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TooManyListenersException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlarmEditer extends JPanel {
    /**
     * Working copy the form writes into; old is the untouched copy handed to update(), and stays
     * null for a new appointment.
     */
    private Appointment entry;
    private Appointment old;
    private JOptionPane pane;
    private ReTextArea whatF;

    private JRadioButton relRB;
    private JRadioButton absRB;

    private JComboBox hourCB;
    private JComboBox minuteCB;

    private SpinnerDateModel startDueDateM;
    private JSpinner startDueDateS;

    /**
     * A null entry creates a new appointment that save() adds. Otherwise old and entry are both
     * clones, so the form never changes the stored appointment, and save() passes both to update.
     */
    public AlarmEditer(Appointment entry) throws CloneNotSupportedException {
        if (entry == null) {
            // The parameter is reassigned too, so the reads of entry.getWhat() and
            // entry.getStartDueDate() below also work for a new appointment.
            entry = this.entry = new Appointment();
        } else {
            this.old = (Appointment) entry.clone();
            this.entry = (Appointment) entry.clone();
        }
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Name
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout());
        namePanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.what")));
        whatF = new ReTextArea(this, entry.getWhat(), 4, 40);
        namePanel.add(whatF);
        add(namePanel);
        try {
            whatF.addTextListener(new ReTextArea.TextListener() {
                public void setText(String text) {
                    // Writes into the field's working copy, not the constructor parameter, which
                    // may be the stored appointment itself.
                    AlarmEditer.this.entry.setWhat(text.trim());
                }

                public void becameEmpty() {
                }

                public void becameNonEmpty() {
                }
            }, false);
        } catch (TooManyListenersException e) {
            // ignore
        }

        // Relative alarm time
        add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.setalarm")));
        JPanel relativePanel = new JPanel();
        relativePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        ButtonGroup group = new ButtonGroup();
        relRB = new JRadioButton(ConfigManager.getInstance().getString(
                "glopex.gui.for"));
        relativePanel.add(relRB);
        group.add(relRB);

        hourCB = new JComboBox();
        for (int i = 0; i < 24; i++) {
            hourCB.addItem(String.valueOf(i));
        }
        // Selected before the listener is attached, so no update() runs here.
        hourCB.setSelectedIndex(0);
        hourCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });

        relativePanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.hour")));
        relativePanel.add(hourCB);

        relativePanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.minute")));
        minuteCB = new JComboBox();
        for (int i = 0; i < 60; i++) {
            minuteCB.addItem(String.valueOf(i));
        }
        minuteCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        // This fires the listener added above, but update() returns at once because absRB is not
        // built yet.
        minuteCB.setSelectedIndex(0);
        relativePanel.add(minuteCB);
        relativePanel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.fromnow")));

        add(relativePanel);

        JPanel startPanel = new JPanel();
        startPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        absRB = new JRadioButton(ConfigManager.getInstance().getString(
                "glopex.gui.at"));
        startPanel.add(absRB);
        group.add(absRB);
        // Absolute mode is the default and is set before the item listeners exist; the update()
        // call at the end of the constructor applies it.
        absRB.setSelected(true);
        relRB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                update();
            }
        });
        absRB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                update();
            }
        });

        long stime = entry.getStartDueDate();
        // A zero start time means none is set, so the spinner uses the default model, which starts
        // at the current time.
        if (stime == 0L) {
            startDueDateM = new SpinnerDateModel();
        } else {
            startDueDateM = new SpinnerDateModel(new Date(stime),
                    null, null, Calendar.DAY_OF_MONTH);
        }
        startDueDateS = new JSpinner(startDueDateM);
        startDueDateS.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                update();
            }
        });
        startPanel.add(startDueDateS);

        add(startPanel);

        update();

        pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
    }

    private void update() {
        // Listeners can fire while the constructor is still building controls; until absRB exists
        // there is nothing consistent to update.
        if (absRB == null)
            return;
        if (absRB.isSelected()) {
            hourCB.setEnabled(false);
            minuteCB.setEnabled(false);
            startDueDateS.setEnabled(true);
            entry.setStartDueDate(startDueDateM.getDate().getTime());
        } else {
            hourCB.setEnabled(true);
            minuteCB.setEnabled(true);
            startDueDateS.setEnabled(false);
            // Relative mode: the start is now plus the chosen offset, and each box index equals
            // its value because the items run 0..23 and 0..59. At 10:00 with 2 and 30 chosen, the
            // start becomes 12:30 and the spinner is moved to show it.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.HOUR, hourCB.getSelectedIndex());
            cal.add(Calendar.MINUTE, minuteCB.getSelectedIndex());
            startDueDateM.setValue(cal.getTime());
            entry.setStartDueDate(cal.getTime().getTime());
        }
    }

    public void showDialog() {
        JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("glopex.gui.appt"));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
        // getValue() equals Integer OK_OPTION only when OK was pressed; cancelling or closing the
        // window leaves another value or null, and nothing is saved.
        if (Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
            save();
        }
    }

    void save() {
        try {
            entry.setAlarm(true);
            // Takes the text straight from the area, replacing the trimmed text the listener
            // stored.
            entry.setWhat(whatF.getText());
            entry.setRecurrent(false);

            // The start is re-read from the spinner, which update() keeps in step in both modes;
            // the end is one second later, so a start of 12:30:00 gives an end of 12:30:01.
            entry.setStartDueDate(startDueDateM.getDate().getTime());
            entry.setEndDueDate(startDueDateM.getDate().getTime() + 1000L);

            entry.setBeepReminder(1);
            entry.setPopupReminder(1);
            entry.setMailReminder(-1);
            // A null old means the form was opened for a new appointment.
            if (old == null)
                AppointmentManager.getInstance().add(entry);
            else
                AppointmentManager.getInstance().update(old, entry);
        } catch (Throwable e) {
            // Any failure, including one from the manager, becomes an error event instead of
            // reaching the caller.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "AlarmEditer unable to update entry", e);
        }
    }
}
