/*
 * Writes numbers, booleans, strings and points to the wrapped stream, with every multi-byte number
 * going through writeNumber, which puts the least significant byte first when converted and the
 * most significant first otherwise. Floats and doubles are written as their raw bit patterns, so
 * the same byte order applies to them; writeUTF reuses DataOutputStream's encoding and rewrites
 * only its length prefix.
 */
package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Data output that writes numbers little-endian (the server's order) when converted, in Java's
 * big-endian order otherwise; the counterpart of ConvertedInputStream.
 */
public class ConvertedOutputStream extends FilterOutputStream implements DataOutput {
    private final boolean m_converted;
    /**
     * Scratch room for one number of up to eight bytes, filled and written whole by each
     * writeNumber call.
     */
    private final byte[] m_buf = new byte[8];

    public ConvertedOutputStream(OutputStream out, boolean converted) {
        super(out);
        m_converted = converted;
    }

    /**
     * Passes the whole range on in one call instead of FilterOutputStream's byte-by-byte default.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void writeBoolean(boolean v) throws IOException {
        out.write(v ? 1 : 0);
    }

    public void writeByte(int v) throws IOException {
        out.write(v);
    }

    public void writeShort(int v) throws IOException {
        writeNumber(v, 2);
    }

    public void writeChar(int v) throws IOException {
        writeNumber(v, 2);
    }

    public void writeInt(int v) throws IOException {
        writeNumber(v, 4);
    }

    public void writeLong(long v) throws IOException {
        writeNumber(v, 8);
    }

    public void writeFloat(float v) throws IOException {
        writeNumber(Float.floatToIntBits(v), 4);
    }

    public void writeDouble(double v) throws IOException {
        writeNumber(Double.doubleToLongBits(v), 8);
    }

    /** Writes the low byte of each char. */
    public void writeBytes(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) out.write(s.charAt(i));
    }

    public void writeChars(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) writeChar(s.charAt(i));
    }

    /** Modified UTF-8 whose two-byte length is in this stream's order. */
    public void writeUTF(String s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(s);
        byte[] a = b.toByteArray();
        // DataOutputStream put a big-endian length in the first two bytes; it is replaced by one
        // in this stream's order, e.g. "ab" gives a of length 4, so 2 is written, then the two
        // encoded bytes.
        writeShort(a.length - 2);
        out.write(a, 2, a.length - 2);
    }

    /** Writes the point as three doubles x, y, z. */
    public void writePoint(PAN_CtlPoint p) throws IOException {
        writeDouble(p.x);
        writeDouble(p.y);
        writeDouble(p.z);
    }

    private void writeNumber(long v, int size) throws IOException {
        for (int i = 0; i < size; i++) {
            // Converted, byte i holds bits 8*i upwards, so writeInt(0x01020304) gives 04 03 02 01;
            // otherwise it gives 01 02 03 04.
            int shift = 8 * (m_converted ? i : size - 1 - i);
            m_buf[i] = (byte) (v >>> shift);
        }
        out.write(m_buf, 0, size);
    }
}
