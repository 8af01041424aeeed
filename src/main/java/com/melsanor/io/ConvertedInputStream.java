package com.melsanor.io;

import com.melsanor.core.PAN_CtlPoint;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data input whose numbers are little-endian (the server's order) when converted, Java's
 * big-endian order otherwise. It counts the bytes read for getFilePointer.
 */
public class ConvertedInputStream extends FilterInputStream implements ExtendedDataInput {
    private final boolean m_converted;
    private final boolean m_convertReals;
    private final byte[] m_buf = new byte[8];
    /**
     * Counts bytes consumed through this stream, so reads going straight to the inner stream are
     * not counted.
     */
    private long m_position;
    private long m_mark;

    /** A stream in Java byte order. */
    public ConvertedInputStream(InputStream in) {
        this(in, false, false);
    }

    /** A stream that is little-endian for all numbers when converted. */
    public ConvertedInputStream(InputStream in, boolean converted) {
        this(in, converted, converted);
    }

    /**
     * @param converted integers and chars are little-endian
     * @param convertReals floats and doubles are little-endian
     */
    public ConvertedInputStream(InputStream in, boolean converted, boolean convertReals) {
        super(in);
        m_converted = converted;
        m_convertReals = convertReals;
    }

    public boolean isConverted() {
        return m_converted;
    }

    /** The number of bytes read (or skipped) since the start or the last reset to the mark. */
    public long getFilePointer() {
        return m_position;
    }

    public int read() throws IOException {
        int b = in.read();
        // A -1 at the end of the stream leaves the count unchanged.
        if (b >= 0) m_position++;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0) m_position += n;
        return n;
    }

    /** Skips n bytes, fewer only at the end of the stream. */
    public long skip(long n) throws IOException {
        long done = 0;
        while (done < n) {
            // The inner skip may return 0 before the end, so reading one byte tells the end apart
            // from a stall.
            long k = in.skip(n - done);
            if (k <= 0) {
                if (in.read() < 0) break;
                k = 1;
            }
            done += k;
        }
        m_position += done;
        return done;
    }

    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        // The count is saved with the mark so reset can restore it together with the inner stream.
        m_mark = m_position;
    }

    public synchronized void reset() throws IOException {
        in.reset();
        m_position = m_mark;
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            // Goes through this.read so the bytes are counted; an end before len bytes throws
            // EOFException.
            int n = read(b, off, len);
            if (n < 0) throw new EOFException();
            off += n;
            len -= n;
        }
    }

    public int skipBytes(int n) throws IOException {
        // The cast cannot overflow because skip never returns more than n.
        return (int) skip(n);
    }

    public boolean readBoolean() throws IOException {
        return readUnsignedByte() != 0;
    }

    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    public int readUnsignedByte() throws IOException {
        int b = read();
        if (b < 0) throw new EOFException();
        return b;
    }

    public short readShort() throws IOException {
        return (short) readNumber(2, m_converted);
    }

    public int readUnsignedShort() throws IOException {
        // readNumber masks each byte, so this gives 0..65535. For example, little-endian bytes FF
        // FE give 0xFEFF = 65279, which readShort narrows to -257.
        return (int) readNumber(2, m_converted);
    }

    public char readChar() throws IOException {
        return (char) readNumber(2, m_converted);
    }

    public int readInt() throws IOException {
        return (int) readNumber(4, m_converted);
    }

    public long readLong() throws IOException {
        return readNumber(8, m_converted);
    }

    public float readFloat() throws IOException {
        // Floats and doubles follow m_convertReals, which can differ from the integer order.
        return Float.intBitsToFloat((int) readNumber(4, m_convertReals));
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readNumber(8, m_convertReals));
    }

    /** Reads bytes up to a line feed; a carriage return before it is dropped. */
    public String readLine() throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        // Each byte becomes one char from 0 to 255; no charset decoding is done.
        while ((c = read()) >= 0 && c != '\n') {
            line.append((char) c);
        }
        // Null only when the stream ends before any byte. A last line without a line feed is still
        // returned.
        if (c < 0 && line.length() == 0) return null;
        int last = line.length() - 1;
        if (last >= 0 && line.charAt(last) == '\r') line.setLength(last);
        return line.toString();
    }

    /** Modified UTF-8 whose two-byte length is in this stream's order. */
    public String readUTF() throws IOException {
        // The static readUTF reads its length through this.readUnsignedShort, so the length
        // follows the stream's byte order.
        return DataInputStream.readUTF(this);
    }

    public PAN_CtlPoint readPoint() throws IOException {
        return readPoint(null);
    }

    /** Reads three doubles x, y, z into p (a new point when null) and returns it. */
    public PAN_CtlPoint readPoint(PAN_CtlPoint p) throws IOException {
        if (p == null) p = new PAN_CtlPoint();
        p.x = readDouble();
        p.y = readDouble();
        p.z = readDouble();
        return p;
    }

    private long readNumber(int size, boolean littleEndian) throws IOException {
        readFully(m_buf, 0, size);
        long v = 0;
        for (int i = 0; i < size; i++) {
            // For size 2 and bytes 34 12, little-endian gives 0x1234 and big-endian gives 0x3412.
            v = (v << 8) | (m_buf[littleEndian ? size - 1 - i : i] & 0xff);
        }
        return v;
    }
}
