package com.melsanor.cmf.records;

import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * A run of outline glyphs of kind 1: origin, int font transform index, bounds (min x, min y,
 * max x, max y), byte has transform, [doubles m00, m10, m01, m11: x' = m00 x + m01 y,
 * y' = m10 x + m11 y], int count, glyph indexes (shorts).
 */
public class GlyphRunRecord extends DrawingRecord {
    private final PAN_CtlPoint m_origin = new PAN_CtlPoint();
    private int m_fontIndex;
    private final PAN_Rectangle m_bounds = new PAN_Rectangle();
    private Transform2D m_transform;
    private short[] m_glyphs;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        DataInputUtil.readPoint(in, m_origin);
        m_fontIndex = in.readInt();
        // x0 and y0 are read first to keep stream order; setFrameFromDiagonal accepts the corners
        // in any order.
        double x0 = in.readDouble();
        double y0 = in.readDouble();
        m_bounds.setFrameFromDiagonal(x0, y0, in.readDouble(), in.readDouble());
        // Reset, so a transform from an earlier read does not carry over to a run without one.
        m_transform = null;
        if (in.readByte() != 0) {
            m_transform = new Transform2D(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), 0, 0);
        }
        int n = in.readInt();
        // Rejected before the array is allocated.
        if (n < 0) throw new IOException("Invalid glyph count: " + n);
        m_glyphs = new short[n];
        for (int i = 0; i < n; i++) {
            // readShort is signed: indexes above 32767 come back negative.
            m_glyphs[i] = in.readShort();
        }
    }

    public PAN_CtlPoint getOrigin() {
        return m_origin;
    }

    /** The index of the run's FontTransform. */
    public int getFontIndex() {
        return m_fontIndex;
    }

    public PAN_Rectangle getBounds() {
        return m_bounds;
    }

    /** The glyph transform, or null to use the font's. */
    public Transform2D getTransform() {
        return m_transform;
    }

    public int getGlyphCount() {
        return m_glyphs.length;
    }

    public short[] getGlyphIndices() {
        // Returns the array itself.
        return m_glyphs;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintGlyphRun(this);
    }
}
