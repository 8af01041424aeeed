/*
 * Reads a whole section into one byte array up front, then serves every DataInput read from a
 * ByteBuffer over it. Reads can seek anywhere in the section. The buffer starts in ByteBuffer's
 * default big-endian order, and setByteOrder changes it for all later multi-byte reads.
 */
package com.melsanor.cmf.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** One inflated band section held in memory, read at any position in big or little endian order. */
public class RecordBuffer implements DataInput {

    /** Reads size bytes of in; debugTag names the section in errors; source owns the band. */
    public RecordBuffer(int size, DataInputStream in, RecordSource source, String debugTag) throws IOException {
        byte[] data = new byte[size];
        try {
            // Blocks until size bytes arrive, so an inflated stream that ends early fails here and
            // not during record parsing.
            in.readFully(data);
        } catch (EOFException e) {
            // The tag and expected size replace the bare EOFException so the failing section can
            // be identified.
            throw new EOFException(debugTag + ": fewer than " + size + " bytes");
        }
        m_buffer = ByteBuffer.wrap(data);
        m_tag = debugTag;
    }

    public int getSize() {
        return m_buffer.capacity();
    }

    public int getPosition() {
        return m_buffer.position();
    }

    public void seek(int position) throws IOException {
        // Position equal to the size is allowed and leaves nothing to read.
        if (position < 0 || position > getSize()) {
            throw new IOException(m_tag + ": invalid position " + position);
        }
        m_buffer.position(position);
    }

    public void setByteOrder(ByteOrder order) {
        m_buffer.order(order);
    }

    /**
     * Checking remaining bytes first turns a short read into an EOFException that names the
     * section and position.
     */
    private ByteBuffer need(int n) throws IOException {
        if (m_buffer.remaining() < n) {
            throw new EOFException(m_tag + ": read past the end at " + m_buffer.position());
        }
        return m_buffer;
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        need(len).get(b, off, len);
    }

    public int skipBytes(int n) throws IOException {
        // The skip is clamped to 0 and to what is left. With 10 bytes remaining, skipBytes(50)
        // moves 10 and returns 10.
        n = Math.max(0, Math.min(n, m_buffer.remaining()));
        m_buffer.position(m_buffer.position() + n);
        return n;
    }

    public boolean readBoolean() throws IOException {
        return readByte() != 0;
    }

    public byte readByte() throws IOException {
        return need(1).get();
    }

    public int readUnsignedByte() throws IOException {
        return readByte() & 0xFF;
    }

    public short readShort() throws IOException {
        return need(2).getShort();
    }

    public int readUnsignedShort() throws IOException {
        return readShort() & 0xFFFF;
    }

    public char readChar() throws IOException {
        return need(2).getChar();
    }

    public int readInt() throws IOException {
        return need(4).getInt();
    }

    public long readLong() throws IOException {
        return need(8).getLong();
    }

    public float readFloat() throws IOException {
        return need(4).getFloat();
    }

    public double readDouble() throws IOException {
        return need(8).getDouble();
    }

    public String readLine() throws IOException {
        throw new IOException("readLine is not supported");
    }

    public String readUTF() throws IOException {
        // DataInputStream.readUTF reads its length through this object's readUnsignedShort, so
        // that prefix follows the current byte order.
        return DataInputStream.readUTF(this);
    }

    private final ByteBuffer m_buffer;
    private final String m_tag;
}
