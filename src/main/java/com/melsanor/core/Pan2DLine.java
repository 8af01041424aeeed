package com.melsanor.core;

/** A segment given by its start point and the vector to its end point. */
public class Pan2DLine extends Pan2DGeometry {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlPoint m_start;
    private final PAN_CtlPoint m_vector;
    private final byte m_kind;

    /** kind is the record's line kind (0 for a plain segment). */
    public Pan2DLine(PAN_CtlPoint start, PAN_CtlPoint vector, byte kind) {
        m_start = new PAN_CtlPoint(start);
        m_vector = new PAN_CtlPoint(vector);
        m_kind = kind;
    }

    public PAN_CtlPoint getStartPoint() {
        return m_start;
    }

    /** A new point: start plus vector. */
    public PAN_CtlPoint getEndPoint() {
        // Built anew on each call, so changing the returned point never moves the line. For
        // example, start (1,2) and vector (3,-1) give (4,1).
        return new PAN_CtlPoint(m_start).translate(m_vector);
    }

    public int getGeometryType() {
        return 2;
    }

    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitLine(this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Pan2DLine)) return false;
        Pan2DLine l = (Pan2DLine) o;
        return m_start.equals(l.m_start) && m_vector.equals(l.m_vector) && m_kind == l.m_kind;
    }

    /**
     * Leaves kind out; lines that differ only in kind share a hash, which the equals contract
     * allows.
     */
    public int hashCode() {
        return m_start.hashCode() * 31 + m_vector.hashCode();
    }
}
