/*
 * Enumerates the two values the mesh's countEntities gives for one edge at local positions 0 and
 * 1, in that order, then stops.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.util.Enumerator;

import java.util.NoSuchElementException;

/*
 * utility to iterate edge vertices
 */
class EdgeVertexEnumerator implements Enumerator {
  private int position;
  private final int edgeIndex;
  private final AbstractMesh mesh;

  EdgeVertexEnumerator(AbstractMesh m, int p) {
    mesh = m;
    edgeIndex = p;
    position = 0;
  }

  public boolean hasNext() {
    return position < 2;
  }

  public int next() throws NoSuchElementException {
    if (!hasNext()) {
      throw new NoSuchElementException("Out of enumerator scoop");
    }
    // Post-increment passes the current position, so a third call fails the hasNext check.
    return mesh.countEntities(edgeIndex, position++);
  }
}
