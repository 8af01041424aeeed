package com.melsanor.util;

import java.util.Hashtable;

/** A synchronized hashtable with int keys. */
public class IntHashtable {
    /**
     * Keys are boxed on each call. Hashtable methods are synchronized, and Hashtable rejects null
     * keys and values.
     */
    private final Hashtable m_table;

    public IntHashtable() {
        m_table = new Hashtable();
    }

    public IntHashtable(int capacity, float loadFactor) {
        m_table = new Hashtable(capacity, loadFactor);
    }

    /** The value of key, or null. */
    public Object get(int key) {
        return m_table.get(Integer.valueOf(key));
    }

    /** Maps key to value and returns the value it had, or null. */
    public Object put(int key, Object value) {
        // A null value throws NullPointerException, because Hashtable allows no nulls.
        return m_table.put(Integer.valueOf(key), value);
    }

    /** Removes key and returns its value, or null. */
    public Object remove(int key) {
        return m_table.remove(Integer.valueOf(key));
    }

    public void clear() {
        m_table.clear();
    }
}
