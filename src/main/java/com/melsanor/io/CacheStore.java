package com.melsanor.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A cache file holding the bytes of DataValues; space is handed out at its end. */
public class CacheStore {
    private final RandomAccessFile m_file;

    /** Opens (creating) the file for reading and writing. */
    public CacheStore(File file) throws IOException {
        m_file = new RandomAccessFile(file, "rw");
    }

    /**
     * Grows the file by size bytes and returns where they start; synchronized so two callers never
     * get overlapping room.
     */
    synchronized long allocate(int size) throws IOException {
        long offset = m_file.length();
        m_file.setLength(offset + size);
        return offset;
    }

    /**
     * Seek and write run under one lock so another thread's seek cannot land between them.
     */
    synchronized void write(long offset, byte[] data, int length) throws IOException {
        m_file.seek(offset);
        m_file.write(data, 0, length);
    }

    /**
     * Seek and read run under one lock; readFully throws EOFException when fewer than length bytes
     * remain.
     */
    synchronized void read(long offset, byte[] data, int length) throws IOException {
        m_file.seek(offset);
        m_file.readFully(data, 0, length);
    }

    public void close() throws IOException {
        m_file.close();
    }
}
