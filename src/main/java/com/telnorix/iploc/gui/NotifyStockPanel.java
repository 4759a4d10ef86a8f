package com.telnorix.iploc.gui;

import com.telnorix.gui.ReTextField;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Stock;
import com.telnorix.iploc.StockManager;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Edits the notification rule of a stock: "variable operator value" (the value may be an
 * expression over the same variables) and the address the notice is mailed to. The ticker
 * evaluates the rule; see Stock.checkForNotification.
 */
public class NotifyStockPanel extends JPanel {
    /**
     * Edited in place; save() clones it first so the manager receives both the old and the new
     * state.
     */
    private Stock stock;
    private JComboBox varCB, opCB;
    private ReTextField rhsF, emailF;
    private JOptionPane pane;

    public NotifyStockPanel(Stock stock) {
        this.stock = stock;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(new JLabel(stock.getCompany() + " (" + stock.getSymbol() + ")"));

        JPanel condP = new JPanel(new FlowLayout());
        // Editable, so a compound left side read from an existing rule is kept as it is.
        varCB = new JComboBox(Stock.VARIABLES);
        varCB.setEditable(true);
        opCB = new JComboBox(Stock.OPERATORS);
        rhsF = new ReTextField(this, "", 15);
        Stock.Condition cond = stock.getCondition();
        if (cond != null) {
            varCB.setSelectedItem(cond.getLhsExpr());
            // A stored operator is an index into Stock.OPERATORS, the same array opCB lists, so
            // the index selects the matching entry.
            opCB.setSelectedIndex(cond.getOperator());
            rhsF.setText(cond.getRhsExpr());
        } else {
            varCB.setSelectedItem("price");
            opCB.setSelectedIndex(Stock.OPERATOR_GE);
        }
        condP.add(varCB);
        condP.add(opCB);
        condP.add(rhsF);
        add(condP);

        JPanel mailP = new JPanel(new FlowLayout());
        mailP.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.email")));
        emailF = new ReTextField(this, stock.getNotifyEmail() == null ? ""
                : stock.getNotifyEmail(), 25);
        mailP.add(emailF);
        add(mailP);

        // Kept as a field because showDialog reads the button that was pressed from this pane
        // after the modal dialog returns.
        pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * The rule text as Stock stores and parses it, e.g. "price >= 12.5". Both sides are trimmed;
     * Condition.newCondition splits it back at the operator.
     */
    static String toExpression(String lhs, int operator, String rhs) {
        // operator must be a valid index into Stock.OPERATORS.
        return lhs.trim() + " " + Stock.OPERATORS[operator] + " " + rhs.trim();
    }

    public void showDialog() {
        JDialog dialog = pane.createDialog(GlopexMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("glopex.gui.stocknotify"));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
        // Closing the window leaves a value that is not an Integer, so only the OK button saves.
        if (pane.getValue() instanceof Integer
                && ((Integer) pane.getValue()).intValue() == JOptionPane.OK_OPTION) {
            save();
        }
    }

    /**
     * An empty value or left side removes the rule. The stock is updated in the manager as
     * StockEditer does, from a clone taken before the change.
     */
    void save() {
        try {
            // Cloned before any setter runs, so old still holds the rule and address as they were.
            Stock old = (Stock) stock.clone();
            String lhs = String.valueOf(varCB.getSelectedItem()).trim();
            String rhs = rhsF.getText().trim();
            // If either side is blank, the rule is removed rather than stored half complete.
            if (lhs.length() == 0 || rhs.length() == 0) {
                stock.setExpression(null);
            } else {
                stock.setExpression(toExpression(lhs, opCB.getSelectedIndex(), rhs));
            }
            String email = emailF.getText().trim();
            // A blank address is stored as null; the constructor shows null as an empty field.
            stock.setNotifyEmail(email.length() == 0 ? null : email);
            StockManager.getInstance().update(old, stock);
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "NotifyStockPanel unable to update stock", t);
        }
    }
}
