package com.melsanor.cmf.records;

import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * A two-colour bitmap: top left corner, int width, int height (pixels), double scale (world
 * units a pixel), int colour of 0 bits, int colour of 1 bits, then the rows from the top, each
 * (width + 7) / 8 bytes, leftmost pixel in the high bit. The rows are read while painting.
 */
public class ImageRecord extends DrawingRecord {
    private final PAN_CtlPoint m_position = new PAN_CtlPoint();
    private int m_width;
    private int m_height;
    private double m_scale;
    private int m_color0;
    private int m_color1;
    private RecordBuffer m_buffer;
    private int m_rowPosition;
    private int m_row;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        DataInputUtil.readPoint(in, m_position);
        m_width = in.readInt();
        m_height = in.readInt();
        m_scale = in.readDouble();
        m_color0 = in.readInt();
        m_color1 = in.readInt();
        // The rows stay in the buffer and are decoded only while painting, so the buffer must stay
        // readable as long as this record is used.
        m_buffer = in;
        // The start of row m_row, moved on by skipRows.
        m_rowPosition = in.getPosition();
        m_row = 0;
    }

    public PAN_CtlPoint getPosition() {
        return m_position;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public double getScale() {
        return m_scale;
    }

    public int getColor0() {
        return m_color0;
    }

    public int getColor1() {
        return m_color1;
    }

    /**
     * Reads the next height rows, pixels start to start + width - 1 of each, one byte (0 or 1)
     * a pixel; null when the image has fewer rows left.
     */
    public byte[] readStrip(int strip, int width, int height, int top, int start) throws IOException {
        // Width 10 gives 2 bytes a row, and the last 6 bits are padding.
        int byteWidth = (m_width + 7) / 8;
        // All or nothing: a strip that would run past the last row reads nothing and moves
        // nothing.
        if (m_row + height > m_height) return null;
        byte[] pixels = new byte[width * height];
        byte[] row = new byte[byteWidth];
        // Seeks on every call, since other reads may have moved the shared buffer.
        m_buffer.seek(m_rowPosition);
        for (int y = 0; y < height; y++) {
            m_buffer.readFully(row);
            for (int x = 0; x < width; x++) {
                int col = start + x;
                // col >> 3 picks the byte and 7 - (col & 7) the bit from the high end; col 10 is
                // byte 1, bit 5.
                pixels[y * width + x] = (byte) ((row[col >> 3] >> (7 - (col & 7))) & 1);
            }
        }
        // Advances after reading, so the next strip starts below this one.
        skipRows(height, byteWidth);
        return pixels;
    }

    /** Passes over rows rows of byteWidth bytes. */
    public void skipRows(int rows, int byteWidth) {
        m_row += rows;
        // rows * byteWidth is computed in int.
        m_rowPosition += rows * byteWidth;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintImage(this);
    }
}
