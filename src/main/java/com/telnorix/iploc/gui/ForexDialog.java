/*
 * Converts an amount between two currencies picked from the same list of currency names, and shows
 * the result in a read-only field inside a modal option-pane dialog. The two combo selections are
 * restored from ConfigManager when the panel is built and written back on each conversion, so the
 * last pair chosen carries over to the next opening. CurrencyForex supplies the list, the code
 * lookups and the conversion itself.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.CurrencyForex;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ForexDialog extends JPanel {
    /**
     * Config keys holding the combo indexes, stored as strings and read back as integers.
     */
    public static final String SRC_NDX = "glopex.gui.forex.source.index";
    public static final String DST_NDX = "glopex.gui.forex.dest.index";
    private JDialog dialog;
    private String title;
    private JTextField output;
    private JComboBox source;
    private JComboBox dest;
    private JTextField amtF;

    public ForexDialog(String title) {
        this.title = title;
        setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        // Only column 1 of each COUNTRY_CURRENCIES row is shown. Both combos use this one array,
        // so an index means the same row in either.
        String[] countries = new String[CurrencyForex.COUNTRY_CURRENCIES.length];
        for (int i = 0; i < countries.length; i++) {
            countries[i] = CurrencyForex.COUNTRY_CURRENCIES[i][1];
        }
        panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.src_currency")));
        source = new JComboBox(countries);
        int idx = 0;
        // A missing or unreadable value falls back to 0. An out-of-range value is ignored below,
        // which leaves the combo on its first item; for example, a saved 40 with 30 entries keeps
        // the first entry.
        try {
            idx = ConfigManager.getInstance().getIntegerProperty(SRC_NDX);
        } catch (Exception e) {
            idx = 0;
        }
        if (idx >= 0 && idx < countries.length) {
            source.setSelectedIndex(idx);
        }
        panel.add(source);
        panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.dst_currency")));
        dest = new JComboBox(countries);
        idx = 0;
        try {
            idx = ConfigManager.getInstance().getIntegerProperty(DST_NDX);
        } catch (Exception e) {
            idx = 0;
        }
        if (idx >= 0 && idx < countries.length) {
            dest.setSelectedIndex(idx);
        }
        panel.add(dest);
        panel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.amount")));
        // Default amount shown when the dialog opens.
        amtF = new JTextField("1000.0");
        panel.add(amtF);
        JButton button = new JButton(ConfigManager.getInstance().getString("glopex.gui.convert"));
        panel.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    String srcC = (String) source.getSelectedItem();
                    String dstC = (String) dest.getSelectedItem();
                    String[] src = CurrencyForex.getCountryCodeByCurrency(srcC);
                    String[] dst = CurrencyForex.getCountryCodeByCurrency(dstC);
                    // The indexes are saved before the amount is parsed, so they are kept even
                    // when the conversion then fails.
                    ConfigManager.getInstance().setProperty(SRC_NDX, String.valueOf(source.getSelectedIndex()));
                    ConfigManager.getInstance().setProperty(DST_NDX, String.valueOf(dest.getSelectedIndex()));
                    // new Float throws NumberFormatException for text such as "abc", and the catch
                    // then puts that exception's text in the output field.
                    String v = CurrencyForex.convertFormat(src, dst, new Float(amtF.getText()).floatValue());
                    // The second element of the destination lookup is appended after the formatted
                    // value.
                    output.setText(v + " " + dst[1]);
                } catch (Exception ex) {
                    output.setText(ex.toString());
                }
            }
        });
        add(panel, "North");
        // Created after the listener above. The listener reads output only when clicked, and by
        // then the constructor has finished.
        output = new JTextField("");
        output.setEditable(false);
        add(output, "Center");
    }

    public void showDialog() {
        Object[] options = new Object[] { ConfigManager.getInstance().getString("glopex.gui.close") };
        // A new pane and dialog are built on every call, parented to the main frame.
        JOptionPane pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
                }
            }
        });
        dialog = pane.createDialog(GlopexMain.getInstance().getFrame(), title);
        // Modal, so show returns only after the dialog is closed.
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
    }
}
