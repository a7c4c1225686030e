package com.calranex.cordova.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values grouped under keys: each key keeps its values together, and keys keep the order in which
 * they were first added until sortComparator sorts them.
 */
public class HashList<K, V> {
    private final List<K> keys = new ArrayList<>();
    private final Map<K, List<V>> groups = new HashMap<>();

    public void add(K key, V value) {
        List<V> group = groups.get(key);
        if (group == null) {
            group = new ArrayList<>();
            groups.put(key, group);
            keys.add(key);
        }
        group.add(value);
    }

    /** The number of keys. */
    public int size() {
        return keys.size();
    }

    public K getKeyOfIndex(int index) {
        return keys.get(index);
    }

    /** The number of values under the key at index. */
    public int sizeOfKeyIndex(int index) {
        return groups.get(keys.get(index)).size();
    }

    public V getValueOfIndex(int keyIndex, int valueIndex) {
        return groups.get(keys.get(keyIndex)).get(valueIndex);
    }

    /** The position of key, or -1 when it is absent. */
    public int indexOfKey(K key) {
        return keys.indexOf(key);
    }

    /** Sorts the keys, and the values within each key. */
    public void sortComparator(Comparator<K> keyComparator, Comparator<V> valueComparator) {
        Collections.sort(keys, keyComparator);
        for (List<V> group : groups.values()) {
            Collections.sort(group, valueComparator);
        }
    }
}
