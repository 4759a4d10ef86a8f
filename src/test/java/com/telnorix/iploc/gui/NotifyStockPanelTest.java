/*
 * Checks that a stock rule built by NotifyStockPanel.toExpression, stored with setExpression and
 * parsed back through getCondition, keeps its variable, its operator for every entry in
 * Stock.OPERATORS, and its right-hand expression.
 */
package com.telnorix.iploc.gui;

import static org.junit.Assert.assertEquals;

import com.telnorix.iploc.Stock;

import org.junit.Test;

public class NotifyStockPanelTest {
    @Test
    public void storedRuleReadsBackAsTheSameCondition() {
        Stock stock = new Stock();
        for (int op = 0; op < Stock.OPERATORS.length; op++) {
            // Both sides are padded with spaces, and the right side reads back trimmed, so the
            // blanks are dropped between toExpression and parsing.
            stock.setExpression(NotifyStockPanel.toExpression(" todayChangeInPercent ", op,
                    " pricePaid * 1.1 "));
            Stock.Condition c = stock.getCondition();
            // The operator's entry in Stock.OPERATORS is the failure message, so a failure names
            // the operator that broke.
            assertEquals(Stock.OPERATORS[op], op, c.getOperator());
            assertEquals(11, c.getVariable()); // todayChangeInPercent
            assertEquals("pricePaid * 1.1", c.getRhsExpr());
        }
    }
}
