package com.melsanor.core;

/** A collision (or near miss) found between two 3D entities. */
public class Vec3DCollision implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlMinimumDistance m_distance;

    /** distance names the two entities and their nearest points (equal points for a clash). */
    public Vec3DCollision(PAN_CtlMinimumDistance distance) {
        // The object is kept as given; the getter returns the same instance.
        m_distance = distance;
    }

    public PAN_CtlMinimumDistance getMinimumDistance() {
        return m_distance;
    }
}
