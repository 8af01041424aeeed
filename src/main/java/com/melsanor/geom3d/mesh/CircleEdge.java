/*
 * Models a mesh edge that lies on a circle, working out midpoint, length and tangents from the
 * edge's sampled points. computeAngles fills in the missing center, radius and start/end angles
 * from the samples, and every other method that has samples calls it first. Scratch points come
 * from MeshTopology.getTmpPoints(mesh), and computeAngles rewrites those slots too. Edges with no
 * samples are evaluated from the stored center and normal through pointAtAngle. Edges with one or
 * two samples are handed to MeshArc.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.util.Maths;
import com.melsanor.util.Messages;

import java.io.Serializable;

class CircleEdge extends MeshArc implements Serializable
{

  /**
   * Returns null when there are samples but no center or positive radius. Otherwise the result is
   * written into pntMid, which is created when null.
   */
  PAN_CtlPoint getMidpoint(PAN_CtlPoint pntMid)
  {
    int nPoint = getEdgeCount();
    if (nPoint == 0)
    {
      // With no samples the midpoint is taken at angle PI, half a turn from angle 0.
      return pointAtAngle(pntMid, Math.PI);
    }
    computeAngles();

    GeomEntity ge = mesh.getOwner();
    if (nPoint > 2)
    {
      PAN_CtlPoint p1 = null, p2 = null, p0 = null;
      if (center == null || radius <= 0.0)
      {
        pntMid = null;
      }
      else
      {
        if (pntMid == null)
          pntMid = new PAN_CtlPoint();
        // Slot 0 holds the start radius vector (start minus center). Slot 1 holds that vector
        // added to the end radius vector, which points along the bisector of the two ends.
        p1 = MeshTopology.getTmpPoints(mesh)[0] = ge.getPoint(getEdge(0), MeshTopology.getTmpPoints(mesh)[0]).subtract(center);
        p0 = MeshTopology.getTmpPoints(mesh)[1] = ge.getPoint(getEdge(nPoint - 1), MeshTopology.getTmpPoints(mesh)[1]).subtract(center).translate(p1);
        double len = p0.norm();
        // Example: with start radius (r,0,0) and end radius (0,r,0), the sum is (r,r,0) and
        // len/radius is about 1.41. With a sweep under PI the midpoint is center +
        // r*(0.707,0.707,0). A negative scale flips to the far side when the sweep is PI or more.
        if (len / radius > 0.0001)
        {
          boolean isTurnCCW = angles[1] - angles[0] < Math.PI;
          pntMid.setPoint(p0.normalize().scale(isTurnCCW ? radius : -radius).translate(center));
          MeshTopology.getTmpPoints(mesh)[1] = null;
          p1 = null;
        }
        else
        {
          // Chord too short: use the point sampled halfway along the edge
          p2 = MeshTopology.getTmpPoints(mesh)[2] = ge.getPoint(getEdge(nPoint / 2), MeshTopology.getTmpPoints(mesh)[2]).subtract(center);
          // p1 x p2 x p1 is the part of the halfway sample perpendicular to the start radius, in
          // the circle's plane. Scaled to the radius, it gives the point a quarter turn from the
          // start.
          pntMid.setPoint(p1.cross(p2).cross(p1).normalize().scale(radius).translate(center));
        }
      }
    }
    else
    {
      pntMid = super.getMidpoint(pntMid);
    }
    return pntMid;
  }

  public double getAxisRatio()
  {
    // A circle's two axes are equal, so the ratio is fixed.
    return 1.0;
  }

  void setAxisRatio(double dR)
  {
    // Any other value is only logged and the ratio stays 1.
    if (dR != 1.0)
      Messages.debugMsg("Can't set circle ratio: Should be 1");
  }

  double getLength()
  {
    computeAngles();

    if (getEdgeCount() > 2 && radius > 0.0 && angles != null && MeshTopology.isValueFinite(angles[0]) && MeshTopology.isValueFinite(angles[1]))
    {
      // Arc length is radius times sweep in radians. Example: r = 2 and a sweep of PI/2 gives PI.
      return getRadius() * (getEndAngle() - getStartAngle());
    }

    // Used when there are two or fewer samples, or when the radius or angles could not be set.
    return super.getLength();
  }

  PAN_CtlPoint getStartTangent(PAN_CtlPoint tan)
  {
    int nPoint = getEdgeCount();
    if (nPoint == 0)
    {
      if (center == null)
      {
        tan = null;
      }
      else
      {
        tan = pointAtAngle(tan, 0.0);
        // The radius vector crossed with the plane normal gives a vector perpendicular to the
        // radius at angle 0.
        tan = tan.subtract(center).cross(normal);
      }
    }
    else
    {
      computeAngles();
      if (nPoint > 2)
      {
        PAN_CtlPoint pnt = MeshTopology.getTmpPoints(mesh)[1] = computeNormal(MeshTopology.getTmpPoints(mesh)[1]);
        MeshTopology.getTmpPoints(mesh)[0] = mesh.getOwner().getPoint(getEdge(0), MeshTopology.getTmpPoints(mesh)[0]).subtract(center);
        // The normal crossed with the start radius vector, normalized to unit length.
        tan = pnt.cross(MeshTopology.getTmpPoints(mesh)[0]).normalize();
      }
      else
      {
        // Delegates to the start tangent of the parent.
        tan = super.getStartTangent(tan);
      }
    }
    return tan;
  }

  PAN_CtlPoint getMidTangent(PAN_CtlPoint tanMid)
  {
    int nPoint = getEdgeCount();
    if (nPoint == 0)
    {
      if (center == null)
      {
        tanMid = null;
      }
      else
      {
        // With no samples the tangent is taken at angle PI, where getMidpoint also places the
        // midpoint.
        tanMid = pointAtAngle(tanMid, Math.PI);
        tanMid = tanMid.subtract(center).cross(normal);
      }
    }
    else
    {
      computeAngles();
      PAN_CtlPoint vecZ = computeNormal((PAN_CtlPoint) null);
      PAN_CtlPoint pntMid = getMidpoint((PAN_CtlPoint) null);
      if (pntMid != null)
      {
        pntMid.subtract(center);
        // Returns null, after logging an error, when getMidpoint found no center or radius.
        tanMid = vecZ.cross(pntMid).normalize();
      }
      else
      {
        Messages.error("Failed to compute circle middle point");
        tanMid = null;
      }
    }
    return tanMid;
  }

  PAN_CtlPoint getEndTangent(PAN_CtlPoint tan)
  {
    int nPoint = getEdgeCount();
    if (nPoint == 0)
    {
      if (center == null)
      {
        tan = null;
      }
      else
      {
        // Angle 2*PI is the same point as angle 0, so a sampleless edge has equal start and end
        // tangents.
        tan = pointAtAngle(tan, 2.0 * Math.PI);
        tan = tan.subtract(center).cross(normal);
      }
    }
    else
    {
      computeAngles();
      if (nPoint > 2)
      {
        PAN_CtlPoint pnt = MeshTopology.getTmpPoints(mesh)[1] = computeNormal(MeshTopology.getTmpPoints(mesh)[1]);
        MeshTopology.getTmpPoints(mesh)[0] = mesh.getOwner().getPoint(getEdge(nPoint - 1), MeshTopology.getTmpPoints(mesh)[0]).subtract(center);
        tan = pnt.cross(MeshTopology.getTmpPoints(mesh)[0]).normalize();
      }
      else
      {
        tan = super.getEndTangent(tan);
      }
    }
    return tan;
  }

  /**
   * Computes center, radius and angles from points sampled on the circle.
   */
  void computeAngles()
  {
    // Each value is filled only while it is missing, so repeated calls skip work already done.
    int n = getEdgeCount();
    GeomEntity ge = mesh.getOwner();
    PAN_CtlPoint p0 = null, p1 = null, p2 = null;
    if (n > 2)
    {
      if (center == null)
      {
        // Three samples at indices 0, n/3 and 2n/3 fix the circle. Example: n = 9 samples points
        // 0, 3 and 6.
        MeshTopology.getTmpPoints(mesh)[0] = ge.getPoint(getEdge(0), MeshTopology.getTmpPoints(mesh)[0]);
        MeshTopology.getTmpPoints(mesh)[1] = ge.getPoint(getEdge(n / 3), MeshTopology.getTmpPoints(mesh)[1]);
        MeshTopology.getTmpPoints(mesh)[2] = ge.getPoint(getEdge(2 * n / 3), MeshTopology.getTmpPoints(mesh)[2]);

        PAN_CtlPoint ctr = Maths.computeCircleCenter(MeshTopology.getTmpPoints(mesh), center);
        setCenter(ctr);
      }
      // A negative radius marks it as unset. It becomes the distance from the center to the first
      // sample.
      if (radius < 0.0 && center != null)
      {
        p0 = MeshTopology.getTmpPoints(mesh)[0] = ge.getPoint(getEdge(0), MeshTopology.getTmpPoints(mesh)[0]);
        setRadius(p0.subtract(center).norm());
      }

      if (angles == null || !MeshTopology.isValueFinite(angles[0]))
      {
        setAngle(0, 0.0);
      }

      if (!MeshTopology.isValueFinite(angles[1]) && center != null)
      {
        // The end angle is the start angle plus the sweep.
        setAngle(1, getStartAngle() + computeSweepAngle());
      }
      computeAxes(null);
    }
    else
    {
      super.computeAngles();
    }
  }

  CircleEdge(MeshTopology mshTop, int index)
  {
    super(mshTop, index);
    // The topology is also kept in this class's own field, which the geometry methods use to reach
    // the owner and the scratch points.
    mesh = mshTop;
  }

  CircleEdge(MeshTopology mshTop, int index, int[] points)
  {
    super(mshTop, index, points);
    mesh = mshTop;
  }

  CircleEdge(MeshTopology mshTop, int index, short flag)
  {
    super(mshTop, index, flag);
    mesh = mshTop;
  }

  CircleEdge(MeshTopology mshTop, int index, int[] points, short flag)
  {
    super(mshTop, index, points, flag);
    mesh = mshTop;
  }

  private final MeshTopology mesh;

}
