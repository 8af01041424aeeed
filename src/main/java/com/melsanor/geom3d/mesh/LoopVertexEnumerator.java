/*
 * Enumerates an edge's vertex ids, read from the mesh topology when it has one and otherwise from
 * countEntities at local positions 0 and 1, skipping ids larger than the mesh's getFlags value.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.util.Enumerator;

import java.util.NoSuchElementException;

/*
 * utility to iterate edge vertices
 */
class LoopVertexEnumerator implements Enumerator {
  private final int[] vertexIds;
  private final int vertexCount;
  private int position;
  private final int edgeIndex;
  private final AbstractMesh mesh;

  LoopVertexEnumerator(AbstractMesh m, int p) {
    mesh = m;
    edgeIndex = p;
    vertexIds = mesh.hasTopology() ?
        mesh.getTopology2().getEdgeVertexIds(edgeIndex) : new int[] {
        mesh.countEntities(edgeIndex, 0),
        mesh.countEntities(edgeIndex, 1)};
    // A null id array yields a count of zero, so hasNext is false at once.
    vertexCount = (vertexIds == null) ? 0 : vertexIds.length;
    position = advancePosition(0);
  }

  public boolean hasNext() {
    return position < vertexCount;
  }

  public int next() throws NoSuchElementException {
    if (!hasNext()) {
      throw new NoSuchElementException("Out of enumerator scoop");
    }
    int p = position++;
    // Advancing past filtered ids here keeps hasNext accurate for the next call.
    position = advancePosition(position);
    return vertexIds[p];
  }

  private int advancePosition(int p) {
    while ((p < vertexCount) && (vertexIds[p] > mesh.getFlags())) {
      p++;
    }
    return p;
  }
}
