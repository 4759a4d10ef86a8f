/*
 * Shows the appointments returned by AppointmentManager in a sortable two-column table of text and
 * start time, with buttons beside it to add, remove, edit or count down the selected one.
 * AlarmModel holds the appointment array the table reads, and the renderers and button handlers
 * index into that same array. Adding or editing opens a modal AlarmEditer; when it returns, the
 * model reloads the whole array from the manager, as it does after a removal, so the table shows
 * what the manager holds after each change. The panel itself is shown inside a JOptionPane dialog
 * with a single close button.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.MultiLineArea;
import com.telnorix.gui.SortedTable;
import com.telnorix.iploc.Appointment;
import com.telnorix.iploc.AppointmentManager;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class AlarmPanel extends JPanel {
    protected static class AlarmTable extends SortedTable {
        protected AlarmTable(TableModel model) {
            super(model);
        }

        /**
         * A zero time is shown as Never; any other date uses the shared timeF pattern.
         */
        public static String formatDate(Date date) {
            if (date.getTime() == 0L) {
                return "Never";
            }
            return timeF.format(date);
        }
    }

    static class AlarmModel extends AbstractTableModel implements
            ListSelectionListener {
        /**
         * Column headers, read from configuration once when the model is built.
         */
        String[] columnNames;

        /**
         * Rows of the table, replaced as a whole by refresh(); the renderers and button handlers
         * index this array directly.
         */
        Appointment[] alarms;

        /**
         * Last chosen row from selection events, or -1 when the panel starts with no alarms.
         */
        int selected;
        
        private final AlarmPanel alarmPanel;

        AlarmModel(AlarmPanel ap) {
            this.alarmPanel = ap;
            columnNames = new String[] {
                    ConfigManager.getInstance().getString("glopex.gui.what"),
                    ConfigManager.getInstance().getString("glopex.gui.when")
            };
            refresh();
        }

        /**
         * Reloads all rows and tells the table to redraw; if the manager throws, the previous
         * array stays in place and an error event is fired.
         */
        synchronized void refresh() {
            try {
                alarms = AppointmentManager.getInstance().matches(null, 0L, true);
                fireTableDataChanged();
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Unable to refresh newsgroups", t);
            }
        }

        /**
         * Each accessor locks the model as refresh() does, so none of them reads the array while
         * it is being replaced.
         */
        public synchronized int getColumnCount() {
            return columnNames.length;
        }

        public synchronized String getColumnName(int col) {
            return columnNames[col];
        }

        public synchronized int getRowCount() {
            return alarms.length;
        }

        /**
         * Column 0 yields the text and column 1 the start time as a Date; any other column, or an
         * error while reading, yields null.
         */
        public synchronized Object getValueAt(int row, int col) {
            try {
                switch (col) {
                case 0:
                    return alarms[row].getWhat();
                case 1:
                    return new Date(alarms[row].getStartDueDate());
                }
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Unable to update table", t);
            }
            return null;
        }

        // ListSelectionListener
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events are skipped, and an empty selection keeps the previous value of
            // selected.
            if (e.getValueIsAdjusting()) {
                return;
            }
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (lsm.isSelectionEmpty()) {
                return;
            } else {
                selected = lsm.getMinSelectionIndex();
            }
        }
    }

    /**
     * Centred label for the When column: String values are shown as they are, anything else is
     * cast to Date and formatted with timeF for both text and tooltip.
     */
    public static class DateRenderer extends JLabel implements
            TableCellRenderer {
        
        private final AlarmPanel alarmPanel;

        public DateRenderer(AlarmPanel ap) {
            this.alarmPanel = ap;
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            // A JLabel paints its background only when opaque, so without this the selection
            // colours set below would not show.
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            if (value instanceof String) {
                this.setText(value.toString());
                this.setToolTipText(value.toString());
            } else {
                Date dt = (Date) value;
                this.setText(timeF.format(dt));
                this.setToolTipText(timeF.format(dt));
            }
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    /**
     * Renders the What column in a MultiLineArea; row is a view row, turned into an index into
     * model.alarms.
     */
    public static class StringRenderer extends MultiLineArea implements
            TableCellRenderer {
        private final AlarmPanel alarmPanel;

        public StringRenderer(AlarmPanel ap) {
            super("", 3, 50);
            this.alarmPanel = ap;
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            String str = (String) value;
            this.setText(str);
            this.setToolTipText(str);
            // The tooltip ends up as the appointment's ID, replacing the text set on the line
            // before.
            this.setToolTipText(alarmPanel.model.alarms[table.convertRowIndexToModel(row)].getID());
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    JOptionPane pane;
    AlarmModel model;

    AlarmTable table;

    public AlarmPanel() {
        setLayout(new BorderLayout());

        // The model is created before the table and the renderers, since StringRenderer reads
        // model through this panel while painting.
        model = new AlarmModel(this);
        table = new AlarmTable(model);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                try {
                    int sel = table.getSelectedRow();
                    // Only a double click with a row selected opens the editor; the modal dialog
                    // blocks here, and the model is reloaded afterwards whether the edit was saved
                    // or cancelled.
                    if (sel != -1 && e.getClickCount() == 2) {
                        new AlarmEditer(model.alarms[sel]).showDialog();
                        model.refresh();
                    }
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            getClass().getName() + ".mouseClicked failed", t);
                }
            }
        });
        // Columns are looked up by the header names the model supplied, so each renderer stays
        // with its column even after reordering.
        table.getColumn(table.getColumnName(0)).setCellRenderer(
                new StringRenderer(this));
        table.getColumn(table.getColumnName(1)).setCellRenderer(
                new DateRenderer(this));

        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(model);
        // Starts with the first alarm selected when there is one; otherwise selected is set to -1.
        if (model.alarms != null && model.alarms.length > 0) {
            table.getSelectionModel().setSelectionInterval(0, 0);
            model.selected = 0;
        } else {
            model.selected = -1;
        }
        add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        JButton addButton = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // A null entry makes the editor create a new appointment.
                    new AlarmEditer(null).showDialog();
                    model.refresh();
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Unable to create alarm", t);
                }
            }
        });
        buttonPanel.add(addButton);

        JButton removeButton = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int sel = table.getSelectedRow();
                if (sel != -1) {
                    try {

                        // Removal happens at once, with no confirmation, and the reload drops the
                        // row from the table.
                        AppointmentManager.getInstance().remove(model.alarms[sel]);
                        model.refresh();
                    } catch (Throwable t) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "FavoriteLocationPanel failed to remove location",
                                t);
                    }
                }
            }
        });
        buttonPanel.add(removeButton);

        JButton setButton = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.properties"));
        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    int sel = table.getSelectedRow();
                    if (sel != -1) {
                        new AlarmEditer(model.alarms[sel]).showDialog();
                        model.refresh();
                    }
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Unable to edit alarm", t);
                }
            }
        });
        buttonPanel.add(setButton);

        JButton countdownButton = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.countdown"));
        countdownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    int sel = table.getSelectedRow();
                    if (sel != -1) {
                        // Unlike the add and edit paths, no reload follows this dialog.
                        new CountdownPanel(model.alarms[sel]).showDialog();
                    }
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Unable to start countdown for alarm", t);
                }
            }
        });
        buttonPanel.add(countdownButton);
        add(buttonPanel, BorderLayout.EAST);

        // One custom option, the localized close label, replaces the standard buttons; choosing it
        // just closes the dialog.
        pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[] { ConfigManager
                        .getInstance().getString("glopex.gui.close") });
    }

    /**
     * JOptionPane.createDialog returns a modal dialog, so show() blocks until the panel is closed.
     */
    public void showDialog() {
        JDialog dialog = pane.createDialog(this, ConfigManager.getInstance()
                .getString("glopex.gui.alarms"));
        dialog.pack();
        dialog.show();
    }

    static DateFormat dateF = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.MEDIUM, ConfigManager.getInstance().getLocale());
    /**
     * Pattern and locale come from configuration; shared by AlarmTable.formatDate and
     * DateRenderer.
     */
    static SimpleDateFormat timeF = new SimpleDateFormat(ConfigManager
            .getInstance().getDateFormat(), ConfigManager.getInstance()
            .getLocale());
    static Calendar cal = Calendar.getInstance();
}
