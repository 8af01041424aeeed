/*
 * Declares a GeomEntity that lists items, splits an edge by index between two points, and cuts
 * with a plane into a Solid.
 */
package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlPlane;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Enumerator;

public interface PlaneSlicer extends GeomEntity {
  int getEdgeSize();

  Enumerator getItems();

  void splitEdge(int i, PAN_CtlPoint p1, PAN_CtlPoint p2);

  Solid intersectPlane(PAN_CtlPlane plane,
                       Tessellator tessellator);
}
