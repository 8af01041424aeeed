package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.Tessellator;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Enumerator;
import com.melsanor.util.Util;

import java.io.IOException;
import java.util.Vector;

/**
 * A PMI drawing item: points in contours (one contour unless a subclass has more). The stream
 * holds, after the type int, the base data int id (attribute owner) and byte flags (1 transparent,
 * 2 cacheable), then the data of the subclass; read calls readFrom, which calls load.
 */
public abstract class Primitive {
    private int m_id = 0;
    private byte m_flags = 0;
    private int m_index = 0;
    private long m_storedLength = 0;

    public Primitive() {
    }

    public Primitive(Primitive other) {
        m_id = other.m_id;
        m_flags = other.m_flags;
        m_index = other.m_index;
        // Index and stored length are copied along with the stream data.
        m_storedLength = other.m_storedLength;
    }

    public abstract Primitive copy();

    public abstract void accept(PmiVisitor visitor);

    public abstract int getPointCount();

    /** Returns the points of all contours, as new objects. */
    public PAN_CtlPoint[] getPoints() {
        Vector points = new Vector();
        // Built from getIndexRange and getPoint, so subclasses that override those supply the
        // points here.
        for (Enumerator c = enumerateIndices(); c.hasNext();)
            for (Enumerator e = getIndexRange(c.next()); e.hasNext();) points.addElement(getPoint(e.next(), null));
        PAN_CtlPoint[] result = new PAN_CtlPoint[points.size()];
        points.copyInto(result);
        return result;
    }

    /** Reads the base data. */
    public boolean load(ConvertedInputStream in) throws IOException {
        m_id = in.readInt();
        m_flags = in.readByte();
        return true;
    }

    /**
     * 0 for the base class; each subclass returns its own type.
     */
    public int getPrimitiveType() {
        return 0;
    }

    /** Returns the attribute owner id of the primitive. */
    public int getId() {
        return m_id;
    }

    public int getKey() {
        // The key is the id here.
        return m_id;
    }

    /** Returns the sequence of the primitive in its PMI entity. */
    public int getIndex() {
        return m_index;
    }

    public void setIndex(int index) {
        m_index = index;
    }

    public long getStoredLength() {
        return m_storedLength;
    }

    public void setStoredLength(long length) {
        m_storedLength = length;
    }

    public boolean isTransparent() {
        // Bit 1 of the flags byte read in load.
        return (m_flags & 1) != 0;
    }

    /** True when the PMI entity keeps a copy instead of reading the primitive again. */
    public boolean isCacheable() {
        // Bit 2 of the flags byte.
        return (m_flags & 2) != 0;
    }

    public boolean isText() {
        return false;
    }

    public boolean isSolid() {
        return false;
    }

    /** Returns the number of contours. */
    public int getVertexCount() {
        return 1;
    }

    /** Returns the number of segments. */
    public int getSubCount() {
        // n points make n - 1 segments, and no points make 0.
        return Math.max(0, getPointCount() - 1);
    }

    public int getSubCount(int contour) {
        return getSubCount();
    }

    public Enumerator enumerateIndices() {
        return Util.succession(0, getVertexCount());
    }

    /** Enumerates the point offsets of a contour. */
    public Enumerator getIndexRange(int contour) {
        return Util.succession(0, getPointCount());
    }

    /** Enumerates the points (type 9) or the segments (other types). */
    public Enumerator enumerateByType(int type) {
        // Type 9 counts points, other types count segments: 5 points give 5 or 4.
        return Util.succession(0, type == 9 ? getPointCount() : getSubCount());
    }

    /** Returns how a contour is drawn: 1 triangles, 2 fan, 3 strip, 4 loop, else a line strip. */
    public int getPointType(int contour) {
        return 0;
    }

    public PAN_CtlPoint getPoint(int offset, PAN_CtlPoint p) {
        if (p == null) p = new PAN_CtlPoint();
        // Copies into p, which is new when p is null.
        return p.setPoint(getPoints()[offset]);
    }

    public PAN_CtlPoint getStartPoint(PAN_CtlPoint p) {
        // null when there are no points.
        return getPointCount() == 0 ? null : getPoint(0, p);
    }

    public PAN_CtlPoint getEndPoint(PAN_CtlPoint p) {
        return getPointCount() == 0 ? null : getPoint(getPointCount() - 1, p);
    }

    /** Returns the middle of the start and end points. */
    public PAN_CtlPoint getMidPoint(PAN_CtlPoint p) {
        p = getStartPoint(p);
        // getEndPoint(null) returns a new point, so p does not hold both ends at once.
        return p == null ? null : p.translate(getEndPoint(null)).scale(0.5);
    }

    public PAN_CtlPoint getProjectedStart(PAN_CtlPoint p) {
        return getStartPoint(p);
    }

    public PAN_CtlPoint getProjectedEnd(PAN_CtlPoint p) {
        return getEndPoint(p);
    }

    public PAN_CtlPoint getProjectedMid(PAN_CtlPoint p) {
        return getMidPoint(p);
    }

    /** Returns the length of the polyline through the points. */
    public double getArcLength() {
        double length = 0.0;
        // Sums the chords between neighbouring points; fewer than two points give 0.
        for (int i = 1; i < getPointCount(); i++) length += getPoint(i, null).distanceFrom(getPoint(i - 1, null));
        return length;
    }

    /** Builds the geometry that needs a tessellator; the precomputed primitives have none. */
    public void tessellate(Tessellator tessellator) {
    }
}
