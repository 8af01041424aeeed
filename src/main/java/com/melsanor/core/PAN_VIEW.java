package com.melsanor.core;

/** A named view of a drawing: its corners and, for a 3D-like view, its view matrix. */
public class PAN_VIEW implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final long m_id;
    private final String m_name;
    private final PAN_CtlPoint m_min;
    private final PAN_CtlPoint m_max;
    private HMatrix m_viewMatrix;

    /**
     * min and max are stored as given, not copied. The view matrix starts null and changes only
     * through setViewMatrix.
     */
    public PAN_VIEW(long id, String name, PAN_CtlPoint min, PAN_CtlPoint max) {
        m_id = id;
        m_name = name;
        m_min = min;
        m_max = max;
    }

    public long getID() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public PAN_CtlPoint getMin() {
        return m_min;
    }

    public PAN_CtlPoint getMax() {
        return m_max;
    }

    /** The view matrix, or null when the view has none. */
    public HMatrix getViewMatrix() {
        return m_viewMatrix;
    }

    public void setViewMatrix(HMatrix m) {
        m_viewMatrix = m;
    }

    /**
     * The name alone, so a list of views shows just their names.
     */
    public String toString() {
        return m_name;
    }
}
