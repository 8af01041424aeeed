package com.melsanor.cmf.records;

import com.melsanor.cmf.hit.HitCollector;
import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * A string drawn with outline glyphs of kind 0: position, int font, double height, double width
 * factor, double slant (radians), double angle (radians, about the position), double width
 * (world units, for hit tests), byte alignment (0 left, 1 centre, 2 right), byte flags (1 vertical,
 * 2 offset follows), [offset point], int count, glyph codes (ints).
 */
public class StringRecord extends DrawingRecord {
    private final PAN_CtlPoint m_position = new PAN_CtlPoint();
    private int m_fontId;
    private double m_height;
    private double m_widthFactor;
    private double m_slant;
    private double m_angle;
    private double m_width;
    private byte m_alignment;
    private byte m_flags;
    private PAN_CtlPoint m_offset;
    private int[] m_codes;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        DataInputUtil.readPoint(in, m_position);
        m_fontId = in.readInt();
        m_height = in.readDouble();
        m_widthFactor = in.readDouble();
        m_slant = in.readDouble();
        m_angle = in.readDouble();
        m_width = in.readDouble();
        m_alignment = in.readByte();
        m_flags = in.readByte();
        // The offset point is present in the stream only when flag 2 is set. Without it no bytes
        // are read and getOffset returns null.
        m_offset = (m_flags & 2) != 0 ? DataInputUtil.readPoint(in, null) : null;
        int n = in.readInt();
        // A negative count is rejected. A count of 0 gives an empty string with no codes.
        if (n < 0) throw new IOException("Invalid string length: " + n);
        m_codes = new int[n];
        for (int i = 0; i < n; i++) {
            m_codes[i] = in.readInt();
        }
    }

    public PAN_CtlPoint getPosition() {
        return m_position;
    }

    public int getFontId() {
        return m_fontId;
    }

    public int getLength() {
        return m_codes.length;
    }

    public int[] getCodes() {
        return m_codes;
    }

    public double getHeight() {
        return m_height;
    }

    public double getWidthFactor() {
        return m_widthFactor;
    }

    public double getSlant() {
        return m_slant;
    }

    public byte getAlignment() {
        return m_alignment;
    }

    public boolean isVertical() {
        return (m_flags & 1) != 0;
    }

    /** The offset of the extruded copy, or null. */
    public PAN_CtlPoint getOffset() {
        return m_offset;
    }

    /** The rotation by the angle about the position. */
    public Transform2D getTransform() {
        Transform2D t = new Transform2D();
        t.translate(-m_position.x, -m_position.y);
        t.rotate(m_angle);
        t.translate(m_position.x, m_position.y);
        return t;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintString(this);
    }

    /** The string's box: width by height from the aligned start, turned by the angle. */
    private PAN_CtlPolygon getBox() {
        // The box starts at x = -width * alignment / 2 and runs up from the baseline. For width
        // 10: left 0 to 10, centre -5 to 5, right -10 to 0.
        PAN_CtlPolygon box = new PAN_Rectangle(-m_width * m_alignment / 2, 0, m_width, m_height).to2DPolygon(null);
        double c = Math.cos(m_angle);
        double s = Math.sin(m_angle);
        for (int i = 0; i < box.npoints; i++) {
            PAN_CtlPoint p = box.points[i];
            // Each corner is turned by the angle, then moved to the position. At an angle of pi/2
            // the corner (w, 0) lands at (x, y + w).
            p.setPoint(m_position.x + p.x * c - p.y * s, m_position.y + p.x * s + p.y * c);
        }
        return box;
    }

    public PAN_Rectangle getExtent(PAN_Rectangle r) {
        // Only width, height, alignment and angle shape the box. Slant, width factor, the vertical
        // flag and the offset do not enter the extent.
        return flatToNull(getBox().getBounds(r));
    }

    public void hitTest(HitCollector c) {
        // Hit tests use the same turned box as the extent.
        c.hitText(getBox());
    }
}
