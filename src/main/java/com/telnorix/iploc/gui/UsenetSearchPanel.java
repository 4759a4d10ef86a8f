/*
 * Provides a query panel that finds e-mail addresses in Usenet by person name. The input area
 * holds first- and last-name fields and a find button. Pressing find calls
 * UsenetEmailSearch.search with the two names and two empty strings, then shows the returned
 * collection in a sortable table. UsenetModel reads each result element as a String array of name
 * and email. It also listens to the table's selection to record the selected row. Each search
 * builds a new model and table, replaces the results panel's contents and repacks the dialog if it
 * exists.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericButton;
import com.telnorix.gui.SortedTable;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.tools.UsenetEmailSearch;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class UsenetSearchPanel extends QueryDialog {
    protected UsenetModel model;

    protected SortedTable table;

    public static class UsenetModel extends AbstractTableModel implements
            ListSelectionListener {
        String[] columnNames;
        ArrayList list;
        /**
         * Index of the selected row, or -1 when showResults receives no results.
         */
        int selected;
        private final UsenetSearchPanel panel;

        /**
         * Copies the collection's elements into its own list, so later additions to or removals
         * from the collection do not change the table.
         */
        UsenetModel(UsenetSearchPanel panel, Collection c) {
            this.panel = panel;
            list = new ArrayList();
            for (Iterator i = c.iterator(); i.hasNext();) {
                list.add(i.next());
            }

            columnNames = new String[] {
                    ConfigManager.getInstance().getString("glopex.gui.name"),
                    ConfigManager.getInstance().getString("glopex.gui.email") };
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int col) {
            return this.columnNames[col];
        }

        public int getRowCount() {
            return list.size();
        }

        /**
         * Each row must be a String[] with the name at index 0 and the email at index 1. A shorter
         * array throws when the email column is read.
         */
        public Object getValueAt(int row, int col) {
            String[] record = (String[]) this.list.get(row);
            return record[col];
        }

        /**
         * Intermediate adjusting events and empty selections are ignored, so selected keeps its
         * last value when the selection is cleared.
         */
        public void valueChanged(ListSelectionEvent lse) {
            if (lse.getValueIsAdjusting()) {
                return;
            }
            ListSelectionModel lsm = (ListSelectionModel) lse.getSource();
            // Find out which indexes are selected.
            if (lsm.isSelectionEmpty()) {
                return;
            }
            // Reads the index through the panel's table field, which showResults assigns before it
            // registers this listener.
            this.selected = panel.table.getSelectedRow();
        }
    }

    public UsenetSearchPanel() {
        super(ConfigManager.getInstance().getString(
                "glopex.gui.usenetsearchDesc"));

        // inputPanel comes from QueryDialog; the two rows added below stack vertically.
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
        JPanel line1 = new JPanel();
        line1.setLayout(new FlowLayout(FlowLayout.LEFT));
        line1.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.firstname")));
        final JTextField firstF = new JTextField(20);
        line1.add(firstF);
        line1.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.lastname")));
        final JTextField lastF = new JTextField(20);
        line1.add(lastF);

        inputPanel.add(line1);

        JPanel line2 = new JPanel();
        line2.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton findB = new GenericButton(ConfigManager.getInstance()
                .getString("glopex.gui.find"));
        line2.add(findB);
        inputPanel.add(line2);
        findB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Any Throwable, errors included, is passed to DispatcherSupport as an error
                    // event. Here "this" is the anonymous listener, so the message names that
                    // class.
                    Collection result = UsenetEmailSearch.search(firstF
                            .getText(), lastF.getText(), "", "");
                    showResults(result);
                } catch (Throwable th) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            this.getClass().getName()
                                    + ".actionPerformed failed", th);
                }
            }
        });
    }

    public void showResults(Collection result) {
        model = new UsenetModel(this, result);
        // A new model and table are created on every call. The selection listener is added before
        // row 0 is preselected, so that selection also reaches valueChanged.
        table = new SortedTable(model);
        table.getSelectionModel()
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(model);
        // For a non-empty result the first row is selected and recorded; for an empty one,
        // selected becomes -1.
        if (model.list.size() > 0) {
            table.getSelectionModel().setSelectionInterval(0, 0);
            model.selected = 0;
        } else {
            model.selected = -1;
        }
        // Removes the previous search's table before the new one is added.
        resultsPanel.removeAll();
        resultsPanel.setLayout(new BorderLayout());
        resultsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        if (dialog != null)
            dialog.pack();
    }
}
