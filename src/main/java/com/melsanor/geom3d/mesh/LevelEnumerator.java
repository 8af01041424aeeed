/*
 * Yields, in ascending order, the 1-based ids from 1 to getShellCount() whose getTopology2()
 * orientation at index id - 1 equals the given face; the constructor and each next call run
 * advance, so m_next holds the next match or a value past the count.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.util.Enumerator;

import java.util.NoSuchElementException;

/** Enumerates the polygon ids of a mesh whose topological face is the given one. */
class LevelEnumerator implements Enumerator {
    private final TriangleMesh m_mesh;
    private final int m_face;
    private int m_next = 0;

    LevelEnumerator(TriangleMesh mesh, int face) {
        m_mesh = mesh;
        m_face = face;
        // Moves m_next from 0 to the first match, so hasNext is right before the first next call.
        advance();
    }

    public boolean hasNext() {
        return m_next <= m_mesh.getShellCount();
    }

    public int next() throws NoSuchElementException {
        if (!hasNext()) throw new NoSuchElementException("Out of enumerator scoop");
        int id = m_next;
        advance();
        return id;
    }

    private void advance() {
        // Ids are 1-based and the orientation table 0-based, hence m_next - 1.
        do m_next++;
        while (m_next <= m_mesh.getShellCount() && m_mesh.getTopology2().getOrientation(m_next - 1) != m_face);
    }
}
