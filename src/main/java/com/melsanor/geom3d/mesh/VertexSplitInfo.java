package com.melsanor.geom3d.mesh;

/**
 * The vertex splits of a progressive mesh, in order: split i makes vertex base + i from its parent
 * vertex, moves the listed connectivity slots from the parent to it and adds polygons.
 */
class VertexSplitInfo {
    private final int[] m_parents;
    private final int[] m_added;
    private final int[][] m_slots;

    /**
     * Parallel arrays indexed by split, kept as given rather than copied.
     */
    VertexSplitInfo(int[] parents, int[] added, int[][] slots) {
        m_parents = parents;
        m_added = added;
        m_slots = slots;
    }

    /**
     * The split count follows m_parents; the other two arrays must have the same length.
     */
    int size() {
        return m_parents.length;
    }

    /** Returns the number of polygons split i adds. */
    int getSplitCount(int i) {
        return m_added[i];
    }

    /** Returns the 0-based parent vertex of split i. */
    int getParent(int i) {
        return m_parents[i];
    }

    /** Returns the connectivity slots (3 * polygon + corner) split i moves to its new vertex. */
    int[] getSlots(int i) {
        return m_slots[i];
    }
}
