/*
 * Models a straight mesh edge, deriving its midpoint, length and direction from only its first and
 * last sampled points. It reads those points through the topology's owning GeomEntity. With fewer
 * than two samples each method logs a debug message and returns null or 0.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.util.Messages;

import java.io.Serializable;

class LineEdge extends MeshCurve implements Serializable
{

  int getKind()
  {
    return 2;
  }

  PAN_CtlPoint getMidpoint(PAN_CtlPoint pnt)
  {
    int nPoint = getEdgeCount();
    GeomEntity ge = mesh.getOwner();

    if (nPoint < 2)
    {
      Messages.debugMsg("Can't get edge properties: Inconsistent data");
      return null;
    }

    PAN_CtlPoint p0 = ge.getPoint(getEdge(0), null);
    PAN_CtlPoint p1 = ge.getPoint(getEdge(nPoint - 1), null);
    // The midpoint is the average of the end points. Example: (0,0,0) and (4,0,0) give (2,0,0).
    p0.translate(p1).scale(0.5);
    p1.normalize();
    // The midpoint is copied into the caller's point when one is given.
    if (pnt == null)
      pnt = new PAN_CtlPoint(p0);
    else
      pnt.setPoint(p0);
    return pnt;
  }

  double getLength()
  {
    int nPoint = getEdgeCount();
    GeomEntity ge = mesh.getOwner();

    if (nPoint < 2)
    {
      Messages.debugMsg("Can't get edge properties: Inconsistent data");
      return 0.0;
    }

    PAN_CtlPoint p0 = ge.getPoint(getEdge(0), null);
    PAN_CtlPoint p1 = ge.getPoint(getEdge(nPoint - 1), null);
    p0.translate(p1).scale(0.5);
    p1.subtract(p0); // vector from the middle to the end of the line
    // Example: ends (0,0,0) and (4,0,0) have midpoint (2,0,0). End minus mid has norm 2, so the
    // result is 4.
    return 2.0 * p1.norm();
  }

  PAN_CtlPoint getStartTangent(PAN_CtlPoint tan)
  {
    int nPoint = getEdgeCount();
    GeomEntity ge = mesh.getOwner();

    if (nPoint < 2)
    {
      Messages.debugMsg("Can't get edge properties: Inconsistent data");
      return null;
    }

    PAN_CtlPoint p0 = ge.getPoint(getEdge(0), null);
    PAN_CtlPoint p1 = ge.getPoint(getEdge(nPoint - 1), null);
    p1.subtract(p0); // tangent vector on the line
    p1.normalize(); // make it unit
    return p1;
  }

  PAN_CtlPoint getMidTangent(PAN_CtlPoint tan)
  {
    // A line keeps one direction, so the start tangent is also returned for the middle and the
    // end.
    return getStartTangent(tan);
  }

  PAN_CtlPoint getEndTangent(PAN_CtlPoint tan)
  {
    return getStartTangent(tan);
  }

  LineEdge(MeshTopology mshTop, int index)
  {
    super(mshTop, index);
    mesh = mshTop;
  }

  LineEdge(MeshTopology mshTop, int index, int[] points)
  {
    super(mshTop, index, points);
    mesh = mshTop;
  }

  LineEdge(MeshTopology mshTop, int index, short flag)
  {
    super(mshTop, index, flag);
    mesh = mshTop;
  }

  LineEdge(MeshTopology mshTop, int index, int[] points, short flag)
  {
    super(mshTop, index, points, flag);
    mesh = mshTop;
  }

  private final MeshTopology mesh;
}
