/*
 * Pairs each of two entity headers with the point on that entity closest to the other entity. All
 * four fields are final and are set once by the constructor. The constructor stores the given
 * objects without copying them, and the getters hand back those same objects, so changing a
 * returned point changes this result.
 */
package com.melsanor.core;

/** The nearest points of two entities. */
public class PAN_CtlMinimumDistance implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlEntityHeader m_first;
    private final PAN_CtlPoint m_firstPosition;
    private final PAN_CtlEntityHeader m_second;
    private final PAN_CtlPoint m_secondPosition;

    public PAN_CtlMinimumDistance(PAN_CtlEntityHeader first, PAN_CtlPoint firstPosition,
            PAN_CtlEntityHeader second, PAN_CtlPoint secondPosition) {
        m_first = first;
        m_firstPosition = firstPosition;
        m_second = second;
        m_secondPosition = secondPosition;
    }

    public PAN_CtlEntityHeader getFirstEntityHeader() {
        return m_first;
    }

    /** The point of the first entity nearest to the second one. */
    public PAN_CtlPoint getFirstPosition() {
        return m_firstPosition;
    }

    public PAN_CtlEntityHeader getSecondEntityHeader() {
        return m_second;
    }

    /**
     * The point of the second entity nearest to the first one; its distanceFrom the first position
     * is the gap between the entities.
     */
    public PAN_CtlPoint getSecondPosition() {
        return m_secondPosition;
    }
}
