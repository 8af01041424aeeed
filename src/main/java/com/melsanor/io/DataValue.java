package com.melsanor.io;

import java.io.IOException;

/** A value kept for an entity: an object in memory and bytes stored in a CacheStore. */
public class DataValue {
    private final CacheStore m_store;
    /**
     * -1 means no room has been taken in the store yet.
     */
    private long m_offset = -1;
    private int m_capacity;
    private int m_size;
    private Object m_value;

    /** A value whose first bytes get room for capacity bytes in the store. */
    public DataValue(CacheStore store, int capacity) {
        m_store = store;
        m_capacity = capacity;
    }

    public Object getValue() {
        return m_value;
    }

    public void setValue(Object value) {
        m_value = value;
    }

    /** The number of bytes stored. */
    public int getSize() {
        return m_size;
    }

    /** The room reserved for the bytes. */
    public int getCapacity() {
        return m_capacity;
    }

    /** Stores the first length bytes of data, taking new room in the store when they do not fit. */
    public synchronized void write(byte[] data, int length) throws IOException {
        // New room is taken at the file end on the first write or when length exceeds the
        // capacity, and the capacity only grows. For example, capacity 100 and a write of 150 move
        // the value to fresh room of 150 bytes; a later write of 80 reuses that room.
        if (m_offset < 0 || length > m_capacity) {
            m_capacity = Math.max(m_capacity, length);
            m_offset = m_store.allocate(m_capacity);
        }
        m_store.write(m_offset, data, length);
        m_size = length;
    }

    /** The stored bytes. */
    public synchronized byte[] read() throws IOException {
        byte[] data = new byte[m_size];
        // With nothing stored, the store is not touched and an empty array is returned.
        if (m_size > 0) m_store.read(m_offset, data, m_size);
        return data;
    }
}
