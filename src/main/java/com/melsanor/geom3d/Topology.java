package com.melsanor.geom3d;

import com.melsanor.io.DataValue;

/**
 * Topological structure for a collection of GeomEntitys.
 * 
 */
public interface Topology {

    /**
     * Gives the number of unique vertices
     */
    public int getVertexCount();

    /**
     * Gives the number of edges.
     */
    public int getEdgeCount();

    /**
     * Gives the number of loops in this topology
     */
    public int getLoopCount();

    /**
     * Gives the number of shells
     */
    public int getShellCount();

    /**
     * Gives the number of faces
     */
    public int getFaceCount();

    /**
     * Answers the index of the parent of the given sub-entity.
     * 
     * @param i
     *            the topological feature to check
     * @return the parent sub-entity index
     */
    public int getParentIndex(int i);

    /**
     * Obtain a topological edge index.
     * 
     * @param nid
     *            the topological feature
     * @param type
     *            a flag qualifying the search
     * @return the feature index
     */
    public int findEdge(int nid, boolean type);

    /**
     * Obtain a topological edge index for the given feature and value.
     * 
     * @param first
     *            the first topological feature
     * @param bias
     *            the value to search with
     * @param lastParam
     *            a flag qualifying the search
     * @return the feature index
     */
    public int findEdgeIn(int first, DataValue bias, boolean lastParam);
}
