package com.melsanor.cmf;

/**
 * The entity handles of a page's records: the tables of its bands one after the other; a band
 * record names its handle by its index here.
 */
public class InstanceTables {
    /**
     * The handles of all bands one after the other; only the first m_count are in use.
     */
    private int[] m_handles = new int[64];
    private int m_count;

    public void add(int[] table) {
        if (m_count + table.length > m_handles.length) {
            // Grows to at least fit, else to double: 64 used plus a table of 10 gives 128.
            int[] a = new int[Math.max(m_count + table.length, m_handles.length * 2)];
            System.arraycopy(m_handles, 0, a, 0, m_count);
            m_handles = a;
        }
        System.arraycopy(table, 0, m_handles, m_count, table.length);
        m_count += table.length;
    }

    /** The handle at index, or -1 (no entity) when index is out of the tables. */
    public int get(int index) {
        // Negative indexes and indexes past the end both give -1.
        return index >= 0 && index < m_count ? m_handles[index] : -1;
    }
}
