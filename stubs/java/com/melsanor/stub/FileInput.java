// Stand-in for the server end of RemoteInputStream: reads a file of the documents folder.
package com.melsanor.stub;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** The remote methods of an input stream (RemoteInputStream) over one file. */
public class FileInput {
    private final RandomAccessFile m_in;
    private long m_mark = 0;

    FileInput(File file) throws IOException {
        m_in = new RandomAccessFile(file, "r");
    }

    public Long length() throws IOException {
        return new Long(m_in.length());
    }

    public Integer available() throws IOException {
        return new Integer((int) Math.min(Integer.MAX_VALUE, m_in.length() - m_in.getFilePointer()));
    }

    public Integer read() throws IOException {
        return new Integer(m_in.read());
    }

    /** The next bytes, at most count of them; null at the end of the file. */
    public byte[] readBytes(Integer count) throws IOException {
        int length = Math.min(count.intValue(), available().intValue());
        if (length == 0 && count.intValue() > 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        m_in.readFully(bytes);
        return bytes;
    }

    public void mark(Integer readLimit) throws IOException {
        m_mark = m_in.getFilePointer();
    }

    public Boolean markSupported() {
        return Boolean.TRUE;
    }

    public void reset() throws IOException {
        m_in.seek(m_mark);
    }

    public Long skip(Long count) throws IOException {
        long skipped = Math.max(0, Math.min(count.longValue(), m_in.length() - m_in.getFilePointer()));
        m_in.seek(m_in.getFilePointer() + skipped);
        return new Long(skipped);
    }

    public void close() throws IOException {
        m_in.close();
    }

    /** The rest of the file; closes it. */
    public byte[] readAllAndClose() throws IOException {
        byte[] bytes = new byte[available().intValue()];
        m_in.readFully(bytes);
        close();
        return bytes;
    }
}
