package com.melsanor.core;

/**
 * A named coordinate system of a 3D model: the matrix maps its local coordinates to world
 * coordinates, so its translation is the origin.
 */
public class CoordinateSystem implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final int m_id;
    private final String m_name;
    private final HMatrix m_matrix;
    private boolean m_trihedronDisplayed;

    /** A system equal to the world one. */
    public CoordinateSystem(int id, String name) {
        this(id, name, new HMatrix());
    }

    public CoordinateSystem(int id, String name, HMatrix matrix) {
        m_id = id;
        m_name = name;
        // Builds a new HMatrix from the given one rather than keeping the caller's object.
        m_matrix = new HMatrix(matrix);
    }

    public CoordinateSystem(CoordinateSystem cs) {
        this(cs.m_id, cs);
    }

    /** A copy of cs under another id. */
    public CoordinateSystem(int id, CoordinateSystem cs) {
        this(id, cs.m_name, cs.m_matrix);
        // The trihedron flag is carried over as well, whereas the id-and-name constructors leave
        // it false.
        m_trihedronDisplayed = cs.m_trihedronDisplayed;
    }

    public int getID() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    /** Copies the matrix into dst (a new matrix when null) and returns it. */
    public HMatrix getMatrixData(HMatrix dst) {
        return dst == null ? new HMatrix(m_matrix) : dst.setMatrix(m_matrix);
    }

    /** The origin in world coordinates, stored in dst (a new point when null). */
    public PAN_CtlPoint getPosition(PAN_CtlPoint dst) {
        // The point built by the no-argument constructor is taken as the local origin, and mapping
        // it gives the system's origin in world coordinates.
        return m_matrix.transform(new PAN_CtlPoint(), dst);
    }

    public boolean isTrihedronDisplayed() {
        return m_trihedronDisplayed;
    }

    public void displayTrihedron(boolean show) {
        m_trihedronDisplayed = show;
    }

    public String toString() {
        return m_name;
    }
}
