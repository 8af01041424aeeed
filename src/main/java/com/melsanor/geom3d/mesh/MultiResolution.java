package com.melsanor.geom3d.mesh;

/**
 * Resolution levels of a progressive mesh: level n has the base mesh plus the first n vertex
 * splits; coarsen undoes the last applied split, refine applies the next one.
 */
class MultiResolution {
    private TriangleMesh m_mesh;
    private final int m_start;
    private final int m_base;
    private final VertexSplitInfo m_info;
    private int m_level;
    private int m_minVertexCount;

    /** Attaches the splits to a mesh read at full resolution with start base vertices. */
    MultiResolution(TriangleMesh mesh, int start, VertexSplitInfo info) {
        // The base polygon count is the full count less what all splits add: 500 polygons and
        // splits adding 2, 2 and 1 give 495.
        this(mesh, start, mesh.getShellCount() - addedCount(info, info.size()), info, info.size());
    }

    private MultiResolution(TriangleMesh mesh, int start, int base, VertexSplitInfo info, int level) {
        m_mesh = mesh;
        m_start = start;
        m_base = base;
        m_info = info;
        m_level = level;
        // Starts as getFlags() of the mesh, which holds full-resolution data at this point.
        m_minVertexCount = mesh.getFlags();
    }

    private static int addedCount(VertexSplitInfo info, int splits) {
        int count = 0;
        for (int i = 0; i < splits; i++) count += info.getSplitCount(i);
        return count;
    }

    TriangleMesh getMesh() {
        return m_mesh;
    }

    void release() {
        // Until attachTo gives a mesh again, coarsen and refine have no mesh to change.
        m_mesh = null;
    }

    /** Returns the number of vertex splits. */
    int getLevelCount() {
        return m_info.size();
    }

    /** Returns the polygon count at full resolution. */
    int getMaxCount() {
        return m_base + addedCount(m_info, m_info.size());
    }

    /** Returns the polygon count of the base mesh. */
    int getBaseCount() {
        return m_base;
    }

    /** Returns the vertex count of the base mesh, the index of the first split vertex. */
    int getStartIndex() {
        return m_start;
    }

    VertexSplitInfo getSplitInfo() {
        return m_info;
    }

    /** Returns the split that makes 0-based vertex, -1 for a base vertex. */
    int getLevelAt(int vertex) {
        // With start 100, vertex 103 comes from split 3, while vertex 99 and any vertex past the
        // last split give -1.
        return vertex >= m_start && vertex - m_start < m_info.size() ? vertex - m_start : -1;
    }

    /** Returns the number of vertices whose data the mesh holds. */
    int getMinVertexCount() {
        return m_minVertexCount;
    }

    void setMinVertexCount(int count) {
        m_minVertexCount = count;
    }

    boolean coarsen() {
        if (m_level == 0) return false;
        // Pre-decrement: split m_level is the last one applied, and its slots go back to its
        // parent vertex.
        move(--m_level, m_info.getParent(m_level));
        // A split's polygons are the last ones, since refine appends them, so lowering the count
        // drops them.
        m_mesh.setPolygonCountRaw(m_mesh.getShellCount() - m_info.getSplitCount(m_level));
        m_mesh.setVertexCount(m_mesh.getFlags() - 1);
        return true;
    }

    /** Applies the next split when the mesh holds its data. */
    boolean refine() {
        // Stops where the mesh lacks vertex data; setMinVertexCount raises that limit after a
        // restore.
        if (m_level == m_info.size() || m_start + m_level >= m_minVertexCount) return false;
        int polygons = m_mesh.getShellCount() + m_info.getSplitCount(m_level);
        // Refuses when the arrays are too small, before any state changes, so level and counts
        // stay as they were.
        if (polygons > m_mesh.getPolygonCapacity() || m_start + m_level >= m_mesh.getCoordCount()) return false;
        // Split k makes vertex start + k, so its slots move to that vertex.
        move(m_level, m_start + m_level);
        m_level++;
        m_mesh.setPolygonCountRaw(polygons);
        m_mesh.setVertexCount(m_mesh.getFlags() + 1);
        return true;
    }

    private void move(int split, int vertex) {
        int[] slots = m_info.getSlots(split);
        // Only row 0 of the connectivity holds vertex ids that a split changes.
        for (int i = 0; i < slots.length; i++) m_mesh.getConnectivity()[0][slots[i]] = vertex;
    }

    /** Coarsens or refines to count vertices, as far as the splits go. */
    void setLevel(int count) {
        while (count < m_mesh.getFlags() && coarsen());
        while (count > m_mesh.getFlags() && refine());
    }

    void setPolygonCount(int count) {
        m_mesh.setPolygonCountRaw(count);
    }

    void attachTo(TriangleMesh mesh) {
        m_mesh = mesh;
        // Links both ways, so the mesh and this object refer to each other.
        mesh.setMultiResolution(this);
    }

    /** Returns the same splits at the same level for mesh, a copy of the current level. */
    MultiResolution cloneFor(TriangleMesh mesh) {
        // The split info is shared by reference; the minimum vertex count restarts from getFlags()
        // of the new mesh.
        return new MultiResolution(mesh, m_start, m_base, m_info, m_level);
    }

    boolean matches(MultiResolution other, boolean level, boolean fine) {
        // Same splits means the same VertexSplitInfo object; level and fine add the level and
        // minimum vertex count checks.
        return other != null && other.m_info == m_info && (!level || other.m_level == m_level)
                && (!fine || other.m_minVertexCount == m_minVertexCount);
    }
}
