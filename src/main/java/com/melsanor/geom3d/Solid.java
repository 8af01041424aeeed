package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlPlane;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.DataValue;
import com.melsanor.util.Enumerator;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A "solid" is a 2-manifold with orientation, such that it has the shape of a solid object
 * 
 */
public interface Solid extends GeomEntity {

    /**
     * Byte-sized capability masks tested through supports(byte).
     */
    byte FLAG_1 = 0x0001;

    byte FLAG_2 = 0x0002;

    byte FLAG_4 = 0x0004;

    /** Returns the number of shells in this entity. */
    int getShellCount();

    /**
     * Returns the index of the sub-entity matching the given value.
     */
    int findIndex(DataValue value);

    /**
     * Returns the vertex of a given index
     * 
     * @param i
     *            the sub-entity index
     * @param p
     *            the point object to receive the vertex coordinates
     * @return the object provided or null if not found
     */
    PAN_CtlPoint getVertex(int i, PAN_CtlPoint p);

    /** Returns an enumerator of edges of this entity. */
    Enumerator enumerateEdges();

    /** Returns an enumerator of faces contained in a particular shell. */
    Enumerator enumerateFaces(int shellIndex);

    /**
     * Fills the two caller-supplied arrays for sub-entity i.
     */
    void fillPoints(int i, PAN_CtlPoint[] points1, PAN_CtlPoint[] points2);

    Enumeration enumerateNear(PAN_CtlPoint p);

    int getFaceCountAt(int index);

    Topology getTopology();

    PlaneSlicer sliceWithPlane(PAN_CtlPlane plane);

    /**
     * True when this solid has the capability bits in mask.
     */
    boolean supports(byte mask);

    TriangleFilter createFromAttributes(Hashtable attributes);

}
