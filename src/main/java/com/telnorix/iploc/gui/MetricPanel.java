package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Converter between metric and imperial (US) units of length, area, volume, mass and
 * temperature. The result follows every change of the value or the units.
 */
public class MetricPanel extends JPanel {
    /**
     * Family indexes, in the order of FAMILY_KEYS and the rows of UNITS. FACTORS has no
     * TEMPERATURE row, so convert must handle temperature first.
     */
    static final int LENGTH = 0, AREA = 1, VOLUME = 2, MASS = 3, TEMPERATURE = 4;
    static final String[] FAMILY_KEYS = { "glopex.gui.length", "glopex.gui.area",
            "glopex.gui.volume", "glopex.gui.mass", "glopex.gui.temperature" };
    /**
     * Unit symbols per family; FACTORS gives each unit in the family's base unit (metre, square
     * metre, litre, kilogram). Temperature is converted by formula.
     */
    static final String[][] UNITS = {
            { "mm", "cm", "m", "km", "in", "ft", "yd", "mi", "nmi" },
            { "cm\u00b2", "m\u00b2", "ha", "km\u00b2", "in\u00b2", "ft\u00b2", "yd\u00b2", "acre", "mi\u00b2" },
            { "ml", "l", "m\u00b3", "in\u00b3", "ft\u00b3", "US fl oz", "US pt", "US qt", "US gal", "imp gal" },
            { "g", "kg", "t", "oz", "lb", "st", "US ton" },
            { "\u00b0C", "\u00b0F", "K" } };
    /**
     * FACTORS[f][i] belongs to UNITS[f][i], and each row must match its unit row in length. E.g.
     * ft to m is 1 * 0.3048 / 1 = 0.3048, and mi to km is 1609.344 / 1000 = 1.609344.
     */
    static final double[][] FACTORS = {
            { 0.001, 0.01, 1, 1000, 0.0254, 0.3048, 0.9144, 1609.344, 1852 },
            { 0.0001, 1, 10000, 1000000, 0.00064516, 0.09290304, 0.83612736, 4046.8564224, 2589988.110336 },
            { 0.001, 1, 1000, 0.016387064, 28.316846592, 0.0295735295625, 0.473176473, 0.946352946, 3.785411784, 4.54609 },
            { 0.001, 1, 1000, 0.028349523125, 0.45359237, 6.35029318, 907.18474 } };

    /**
     * Units first shown per family: m to ft, m² to ft², l to US gal, kg to lb, °C to °F.
     */
    private static final int[] DEFAULT_FROM = { 2, 1, 1, 1, 0 };
    /**
     * Indexes into the same rows of UNITS as DEFAULT_FROM.
     */
    private static final int[] DEFAULT_TO = { 5, 5, 8, 4, 1 };

    private JComboBox familyCB, fromCB, toCB;
    private JTextField valueF;
    private JLabel resultL;
    private NumberFormat nf = NumberFormat.getNumberInstance(ConfigManager
            .getInstance().getLocale());

    public MetricPanel() {
        setLayout(new FlowLayout());
        // At most 6 decimal places, e.g. 1 in to km shows 0.000025 instead of the full fraction.
        nf.setMaximumFractionDigits(6);
        familyCB = new JComboBox();
        for (int i = 0; i < FAMILY_KEYS.length; i++) {
            familyCB.addItem(ConfigManager.getInstance().getString(FAMILY_KEYS[i]));
        }
        add(familyCB);
        add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.value")));
        // Formatted with nf, so the initial text parses back in the same locale.
        valueF = new JTextField(nf.format(1), 10);
        add(valueF);
        fromCB = new JComboBox();
        add(fromCB);
        add(new JLabel("="));
        resultL = new JLabel();
        // a fixed width, so a longer result does not push the unit list onto a hidden row
        resultL.setPreferredSize(new java.awt.Dimension(120, valueF.getPreferredSize().height));
        add(resultL);
        toCB = new JComboBox();
        add(toCB);

        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        };
        familyCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The family action refills the unit lists, and setUnits ends with its own
                // update().
                setUnits();
            }
        });
        fromCB.addActionListener(al);
        toCB.addActionListener(al);
        valueF.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            public void removeUpdate(DocumentEvent e) {
                update();
            }

            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });
        setUnits();
    }

    /**
     * Refills both unit lists for the chosen family.
     */
    private void setUnits() {
        int family = familyCB.getSelectedIndex();
        // Removing and adding items fires action events that call update() while a list is empty
        // or half filled; update() returns early in that case.
        fromCB.removeAllItems();
        toCB.removeAllItems();
        for (int i = 0; i < UNITS[family].length; i++) {
            fromCB.addItem(UNITS[family][i]);
            toCB.addItem(UNITS[family][i]);
        }
        fromCB.setSelectedIndex(DEFAULT_FROM[family]);
        toCB.setSelectedIndex(DEFAULT_TO[family]);
        update();
    }

    private void update() {
        if (resultL == null || fromCB.getSelectedIndex() < 0 || toCB.getSelectedIndex() < 0) {
            return;
        }
        try {
            // A leading number is parsed and trailing text is ignored, e.g. "12abc" gives 12.
            // Empty text fails and shows "?".
            double value = nf.parse(valueF.getText().trim()).doubleValue();
            resultL.setText(nf.format(convert(familyCB.getSelectedIndex(), fromCB
                    .getSelectedIndex(), toCB.getSelectedIndex(), value)));
        } catch (ParseException e) {
            resultL.setText("?");
        }
    }

    /**
     * Converts value from one unit of the family to another (indexes into UNITS[family]).
     */
    static double convert(int family, int from, int to, double value) {
        if (family == TEMPERATURE) {
            // Converts to Celsius first, then to the target unit. E.g. 212 °F gives 100 °C, which
            // is 373.15 K.
            double c = from == 0 ? value : from == 1 ? (value - 32) * 5 / 9 : value - 273.15;
            return to == 0 ? c : to == 1 ? c * 9 / 5 + 32 : c + 273.15;
        }
        // Goes through the family's base unit, so any pair of units needs only one factor per
        // unit.
        return value * FACTORS[family][from] / FACTORS[family][to];
    }

    /**
     * A fresh dialog every call, since the action keeps one panel for all showings.
     */
    public void showDialog() {
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[] { ConfigManager
                        .getInstance().getString("glopex.gui.close") });
        JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("glopex.gui.metricconv"));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
    }
}
