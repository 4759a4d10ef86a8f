package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Windows menu lists the frames open at the moment it is opened, without duplicates. */
public class DynamicMenuTest {

    @Test
    public void rebuildsItsItemsEachTimeItOpens() {
        // A one-element array, so the menu's subclass reads a count that the test changes between
        // openings.
        final int[] open = { 1 };
        DynamicMenu menu = new DynamicMenu("Windows") {
            protected void populateMenu() {
                for (int i = 0; i < open[0]; i++) {
                    add("frame " + i);
                }
            }
        };
        menu.setSelected(true);
        assertEquals(1, menu.getItemCount());
        // Closed before the count changes, so the next selection opens the menu again.
        menu.setSelected(false);

        open[0] = 3;
        menu.setSelected(true);
        assertEquals(3, menu.getItemCount());
        assertEquals("frame 2", menu.getItem(2).getText());
    }
}
