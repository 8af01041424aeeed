/*
 * Declares a GeomEntity surface built from elements. It reports closure, bounds and centroid
 * points, and per-index segment counts, lengths, points and tangents. Edges can be enumerated from
 * an index, along the boundary, by index arrays or through a PrimitiveFactory. Separate methods
 * test an ElementContext for containment, boundary and degeneracy.
 */
package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.pmi.PrimitiveFactory;
import com.melsanor.util.Enumerator;

import java.util.Enumeration;

public interface MeshSurface extends GeomEntity {
  boolean isClosed();

  Enumerator getElements();

  PAN_CtlPoint getMinPoint();

  PAN_CtlPoint getMaxPoint();

  PAN_CtlPoint getCentroid();

  int getSegmentCount(int i);

  void addElement(Tessellator tessellator);

  double getSegmentLength(int i);

  PAN_CtlPoint getPointAt(int i, PAN_CtlPoint point);

  PAN_CtlPoint getTangentAt(int i, PAN_CtlPoint point);

  Enumeration getEdgesFrom(int i);

  Enumeration getBoundaryEdges();

  Enumeration getEdgesByIndex(int[] indices);

  Enumeration getEdgesByIndices(int i, int[] indices);

  Object lookup(Object o, int i);

  PAN_CtlRange intersectRange(PAN_CtlRange range,
              ElementContext context, boolean flag);

  boolean contains(ElementContext context);

  boolean isBoundary(ElementContext context);

  boolean isDegenerate(ElementContext context);

  Enumeration getEdgesOf(PrimitiveFactory factory);
}
