/*
 * Finds the polygons whose bounds, widened by a small tolerance, contain a point, and hands them
 * out one at a time as Integer. hasMoreElements tries 1-based ids in order while nothing is
 * pending, and offer queues each match once. Without scanAll, that scan stops after the first
 * match, and nextElement queues the matching neighbours of each polygon it returns, so matches
 * spread through the adjacency.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumerates, as Integer, the polygons of a mesh whose bounds hold a point. Without scanAll the scan
 * stops at the first one and the rest are reached through the mesh adjacency.
 */
class PolygonEnumeration implements Enumeration {
    /**
     * Passed to expandAdd before the containment test, so a point lying on the bounds of a flat
     * polygon still matches.
     */
    private static final double TOLERANCE = 1e-6;

    private final TriangleMesh m_mesh;
    private final boolean m_scanAll;
    private final PAN_CtlPoint m_point;
    private final PAN_CtlRange m_range = new PAN_CtlRange();
    private final Vector m_pending = new Vector();
    /**
     * Ids already accepted; offer skips them, so no polygon is returned twice.
     */
    private final Vector m_seen = new Vector();
    private int m_scanned = 0;

    PolygonEnumeration(TriangleMesh mesh, boolean scanAll, PAN_CtlPoint point) {
        m_mesh = mesh;
        m_scanAll = scanAll;
        m_point = point;
    }

    public boolean hasMoreElements() {
        while (m_pending.isEmpty() && m_scanned < m_mesh.getShellCount() && (m_scanAll || m_seen.isEmpty()))
            offer(++m_scanned);
        return !m_pending.isEmpty();
    }

    public Object nextElement() {
        if (!hasMoreElements()) throw new NoSuchElementException();
        Integer id = (Integer) m_pending.elementAt(0);
        m_pending.removeElementAt(0);
        // Polygon id owns edges 3*id-3 to 3*id-1, for example id 2 gives edges 3, 4 and 5.
        for (int edge = 3 * id.intValue() - 3; !m_scanAll && edge < 3 * id.intValue(); edge++) {
            int other = m_mesh.getAdjacencyAbs(edge);
            // An adjacency of 0 marks an edge without a neighbour.
            if (other != 0) offer(m_mesh.getPolygonIdFromEdge(other));
        }
        return id;
    }

    private void offer(int id) {
        Integer key = new Integer(id);
        if (m_seen.contains(key) || !m_mesh.computePolygonBounds(id, m_range)) return;
        m_range.expandAdd(TOLERANCE);
        if (!m_range.contains(m_point)) return;
        m_seen.addElement(key);
        m_pending.addElement(key);
    }
}
