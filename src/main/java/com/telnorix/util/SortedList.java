package com.telnorix.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list kept in the order of its comparator. Elements that compare equal are all kept, in the
 * order they were added; indexOf finds an element by the comparator, not by equals.
 */
public class SortedList extends AbstractList {
    /**
     * Always sorted by comparator. Every insertion goes through add, since AbstractList rejects
     * set and add at an index.
     */
    private ArrayList list = new ArrayList();
    private Comparator comparator;

    public SortedList(Comparator c) {
        this.comparator = c;
    }

    /**
     * @return the first index whose element does not compare below o (first = true), or the
     *         first whose element compares above o (first = false)
     */
    private int bound(Object o, boolean first) {
        int lo = 0, hi = list.size();
        while (lo < hi) {
            // The unsigned shift keeps the midpoint right even if lo + hi overflows.
            int mid = (lo + hi) >>> 1;
            int c = comparator.compare(list.get(mid), o);
            // With first false, equal elements are passed over, giving the index after the last
            // equal one.
            if (c < 0 || (!first && c == 0))
                lo = mid + 1;
            else
                hi = mid;
        }
        return lo;
    }

    /**
     * Inserts o after the elements that compare below or equal to it.
     */
    public boolean add(Object o) {
        // Inserting after the equal elements keeps them in the order they were added.
        list.add(bound(o, false), o);
        // Lets iterators detect changes made while they run.
        modCount++;
        return true;
    }

    public Object get(int i) {
        return list.get(i);
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
        modCount++;
    }

    public Object remove(int i) {
        modCount++;
        return list.remove(i);
    }

    /**
     * @return the index of the first element that compares equal to o, or -1
     */
    public int indexOf(Object o) {
        int i = bound(o, true);
        // The lower bound lands on the first equal element if there is one.
        return i < list.size() && comparator.compare(list.get(i), o) == 0 ? i : -1;
    }
}
