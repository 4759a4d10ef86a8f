package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import java.util.Comparator;

import org.junit.Test;

/**
 * Appointments sorted by date keep every one of equal dates; indexOf finds by the comparator
 * (CountryInfoPanel keeps one location per country that way).
 */
public class SortedListTest {
    @Test
    public void equalElementsAreKeptInInsertionOrder() {
        // Orders by length only, so strings of equal length compare as equal.
        SortedList l = new SortedList(new Comparator() {
            public int compare(Object a, Object b) {
                return ((String) a).length() - ((String) b).length();
            }
        });
        String[] in = { "ccc", "a", "bb", "b", "dd", "e" };
        for (int i = 0; i < in.length; i++)
            l.add(in[i]);
        // Equal lengths stay in insertion order: b before e, bb before dd.
        assertEquals("[a, b, e, bb, dd, ccc]", l.toString());
        // indexOf matches by the comparator, not equals: "zz" finds bb at 3.
        assertEquals(3, l.indexOf("zz"));
        assertEquals(-1, l.indexOf("zzzz"));
        // Removing index 3 shifts dd down into it.
        l.remove(3);
        assertEquals("dd", l.get(3));
    }
}
