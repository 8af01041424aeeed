package com.melsanor.core;

/**
 * A 2D geometry found by a hit test, in world coordinates. getGeometryType gives the kind as the
 * drawing record bit of that kind: 1 point, 2 line, 4 arc, 8 open polyline, 16 rectangle,
 * 32 closed polygon, 64 poly-polygon, 128 text box.
 */
public abstract class Pan2DGeometry implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each subclass returns a single bit, so kinds can be combined into a mask and tested against
     * it.
     */
    public abstract int getGeometryType();

    /** Calls the visitor method of this kind. */
    public abstract void accept(Pan2DGeometryVisitor visitor);
}
