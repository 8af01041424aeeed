package com.melsanor.cmf.records;

import com.melsanor.cmf.util.RecordBuffer;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.DataInputUtil;

import java.io.IOException;

/**
 * A text line drawn with outline glyphs of kind 2 at given advances: position, int font, double
 * height, double width scale, double text length, double ascent, double descent (world units),
 * int angle (tenths of a degree), short alignment (Windows TA_ flags), byte flags (1 flip x,
 * 2 flip y, 4 underline, 8 strikeout), int count, count x (short code, double advance); an
 * advance of 0 joins the code with the one before into a double-byte code.
 */
public class TextRecord extends DrawingRecord {
    private final PAN_CtlPoint m_position = new PAN_CtlPoint();
    private int m_fontId;
    private double m_height;
    private double m_widthScale;
    private double m_textLength;
    private double m_ascent;
    private double m_descent;
    private int m_angle;
    private short m_alignment;
    private byte m_flags;
    private short[] m_codes;
    private double[] m_advances;

    public void read(RecordBuffer in, BandRecord br) throws IOException {
        DataInputUtil.readPoint(in, m_position);
        m_fontId = in.readInt();
        m_height = in.readDouble();
        m_widthScale = in.readDouble();
        m_textLength = in.readDouble();
        m_ascent = in.readDouble();
        m_descent = in.readDouble();
        // The angle is in tenths of a degree, so 900 is a quarter turn.
        m_angle = in.readInt();
        m_alignment = in.readShort();
        m_flags = in.readByte();
        int n = in.readInt();
        // A negative count is rejected. A count of 0 gives empty code and advance arrays.
        if (n < 0) throw new IOException("Invalid text length: " + n);
        m_codes = new short[n];
        // Codes and advances are parallel arrays of one length, and index i holds one pair read
        // from the stream.
        m_advances = new double[n];
        for (int i = 0; i < n; i++) {
            m_codes[i] = in.readShort();
            // A 0 advance joins code i with code i - 1 into one double-byte code, so a reader of
            // the codes has to look at the next advance before using a code.
            m_advances[i] = in.readDouble();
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

    public short[] getCodes() {
        return m_codes;
    }

    public double[] getAdvances() {
        return m_advances;
    }

    public double getHeight() {
        return m_height;
    }

    /** The x scale of the glyphs (times the glyph's height over its width). */
    public double getWidthScale() {
        return m_widthScale;
    }

    public double getTextLength() {
        return m_textLength;
    }

    public double getAscent() {
        return m_ascent;
    }

    public double getDescent() {
        return m_descent;
    }

    /** The angle in tenths of a degree. */
    public int getAngle() {
        return m_angle;
    }

    public short getAlignment() {
        return m_alignment;
    }

    public boolean isFlippedX() {
        // The flag bits are 1 flip x, 2 flip y, 4 underline and 8 strikeout, and they can be
        // combined.
        return (m_flags & 1) != 0;
    }

    public boolean isFlippedY() {
        return (m_flags & 2) != 0;
    }

    public boolean isUnderlined() {
        return (m_flags & 4) != 0;
    }

    public boolean isStrikeout() {
        return (m_flags & 8) != 0;
    }

    public void paint(RecordVisitor v) throws IOException, InterruptedException {
        v.paintText(this);
    }
}
