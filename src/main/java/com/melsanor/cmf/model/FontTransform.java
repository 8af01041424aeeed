package com.melsanor.cmf.model;

import com.melsanor.graphics2d.Transform2D;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The font of a glyph run: the font index its glyphs (kind 1) are filed under and the matrix of
 * their outlines: int index, doubles m00, m10, m01, m11 (x' = m00 x + m01 y, y' = m10 x + m11 y).
 */
public class FontTransform extends ModelBase {
    /**
     * -1 until read.
     */
    private int m_index = -1;
    /**
     * Identity until read; the order is m00, m10, m01, m11, as in the stream.
     */
    private final double[] m_matrix = {1, 0, 0, 1};

    void readBody(DataInput in) throws IOException {
        m_index = in.readInt();
        for (int i = 0; i < 4; i++) {
            m_matrix[i] = in.readDouble();
        }
    }

    public void read(DataInput in) throws IOException {
        // For this entry the fixed form is the same as the compact form.
        readBody(in);
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(m_index);
        for (int i = 0; i < 4; i++) {
            out.writeDouble(m_matrix[i]);
        }
    }

    public int getIndex() {
        return m_index;
    }

    public Transform2D getMatrix() {
        // Linear only: the offset is always zero.
        return new Transform2D(m_matrix[0], m_matrix[1], m_matrix[2], m_matrix[3], 0, 0);
    }
}
