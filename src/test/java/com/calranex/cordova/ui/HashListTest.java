/*
 * Checks HashList, which keeps keys and the values under each key in the order they were added
 * until sortComparator sorts both.
 */
package com.calranex.cordova.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Comparator;

public class HashListTest {
    @Test
    public void keepsValuesOfAKeyTogetherAndSortsKeysAndValues() {
        HashList<String, String> list = new HashList<>();
        list.add("Z", "zoe");
        list.add("A", "bob");
        list.add("Z", "adam");
        list.add("A", "al");

        assertEquals(2, list.size());
        // Before sorting, keys keep the order in which each was first added, so Z comes before A,
        // and Z holds zoe then adam.
        assertEquals("Z", list.getKeyOfIndex(0));
        assertEquals(2, list.sizeOfKeyIndex(0));
        assertEquals("adam", list.getValueOfIndex(0, 1));
        // A key that was never added answers -1.
        assertEquals(-1, list.indexOfKey("Q"));

        // The first comparator orders the keys and the second orders the values within each key.
        list.sortComparator(Comparator.naturalOrder(), Comparator.naturalOrder());
        assertEquals("A", list.getKeyOfIndex(0));
        assertEquals(1, list.indexOfKey("Z"));
        assertEquals("al", list.getValueOfIndex(0, 0));
        assertEquals("bob", list.getValueOfIndex(0, 1));
        assertEquals("adam", list.getValueOfIndex(1, 0));
        assertEquals("zoe", list.getValueOfIndex(1, 1));
    }
}
