/*
 * Models a circular or elliptical arc on top of MeshCurve's edge indices. read takes an optional
 * center, normal, major axis, radius, axis ratio and angles from the stream according to flag
 * bits, and derives what it can from those. A missing end angle and missing axes are filled lazily
 * by computeAngles and computeAxes from the owner's edge points. pointAtAngle and pointAtIndex
 * evaluate positions on the arc, and fillEdgeIndices generates one index per angular step when no
 * edges were stored. The helpers borrow the mesh's shared scratch points, so a point held in one
 * slot is overwritten by the next helper using it.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvue3d.VueArcInfo;
import com.melsanor.util.Messages;

import java.io.IOException;
import java.io.Serializable;

class MeshArc extends MeshCurve implements VueArcInfo, Serializable {
    /**
     * Zero means not yet known; getAxisRatio then derives it from the axis lengths.
     */
    double axisRatio = 0.0;
    /**
     * A negative radius marks it unset; getRadius then runs computeAngles first.
     */
    double radius = -1.0;
    PAN_CtlPoint majorAxis;
    PAN_CtlPoint minorAxis;
    /**
     * Start and end angles in radians; NaN marks an unknown slot, and setAngle never stores a
     * non-finite value.
     */
    final double[] angles = new double[]{Double.NaN, Double.NaN};
    /**
     * A null center or normal means unknown; pointAtAngle returns null until both are set.
     */
    PAN_CtlPoint center = null;
    PAN_CtlPoint normal = null;
    private final MeshTopology mesh3;
    MeshArc(MeshTopology mesh3, int id) {
        super(mesh3, id);
        this.mesh3 = mesh3;
        majorAxis = null;
        minorAxis = null;
    }

    MeshArc(MeshTopology mesh3, int id, int[] edgeIndices) {
        super(mesh3, id, edgeIndices);
        this.mesh3 = mesh3;
        majorAxis = null;
        minorAxis = null;
    }

    MeshArc(MeshTopology mesh3, int id, short flags) {
        super(mesh3, id, flags);
        this.mesh3 = mesh3;
        majorAxis = null;
        minorAxis = null;
    }

    MeshArc(MeshTopology mesh3, int id, int[] edgeIndices, short flags) {
        super(mesh3, id, edgeIndices, flags);
        this.mesh3 = mesh3;
        majorAxis = null;
        minorAxis = null;
    }

    /**
     * Overrides the kind of 0 returned by MeshCurve.
     */
    int getKind() { return 3; }

    /**
     * Get the radius of the arc.
     * @return The radius of the arc
     */  
    public double getRadius() {
        // computeAngles may fill the axes and end angle but never assigns radius, so the field is
        // returned as it stands after that pass.
        if(radius < 0) computeAngles();
        return radius;
    }

    /*package*/
    void setRadius(double value) {
        // Non-finite input is ignored and the previous radius is kept.
        if(MeshTopology.isValueFinite(value)) radius = value;
    }

    /**
     * Get the ratio of the minor axis / major axis length of the ellipse.
     * @return The ratio of the minor axis / major axis length of the ellipse
     */
	  public double getAxisRatio() {
        // Cached after the first success. For example, a minor axis of length 2 and a major axis
        // of length 4 give 0.5. While either axis is null, the 0 stays and the next call tries
        // again.
        if(axisRatio == 0.0 && majorAxis != null && minorAxis != null)
            axisRatio = minorAxis.norm() / majorAxis.norm();
        return axisRatio;
    }

    /*package*/
    void setAxisRatio(double value) {
        if(MeshTopology.isValueFinite(value)) axisRatio = value;
    }

    /*package*/
    void setAngle(int index, double value) {
        // Index 0 is the start angle and 1 is the end angle; any other index throws
        // ArrayIndexOutOfBoundsException.
        if(MeshTopology.isValueFinite(value)) angles[index] = value;
    }
    /**
     * Get the starting angle of the ellipse, in radians.
     * @return The starting angle
     */
	  public double getStartAngle() {
        // computeAngles can only derive the end angle, so an unset start angle is returned as NaN.
        if(angles == null || !MeshTopology.isValueFinite(angles[0])) computeAngles();
        return angles[0];
    }
    /**
     * Get the ending angle of the ellipse, in radians.
     * @return The ending angle
     */
	  public double getEndAngle() {
        // An unknown end angle becomes start plus computeSweepAngle when a center, a start angle
        // and more than two edges exist; otherwise NaN is returned.
        if(angles == null || !MeshTopology.isValueFinite(angles[1])) computeAngles();
        return angles[1];
    }
    /**
     * Get the center point of the ellipse.
     * @param pDst A point to receive center coordinates
     * @return The center point. If <var>pDst</var> was null, a new point is allocated.
     */
    public PAN_CtlPoint getCenter(PAN_CtlPoint pDst) {
        // A null center yields null even when pDst is given; otherwise the coordinates are copied
        // into the caller's point or a new one, never handing out the stored point.
        PAN_CtlPoint pSrc = getCenterPoint();
        if(pSrc == null) pDst = null;
        else if(pDst == null) pDst = new PAN_CtlPoint(pSrc);
        else pDst.setPoint(pSrc);
        return pDst;
    }
    /**
     * Get the center point of the ellipse.
     * @return The center point.
     */
	  PAN_CtlPoint getCenterPoint() {
        // computeAngles does not assign center, so only setCenter can make this non-null; the call
        // still fills axes as a side effect.
        if(center == null) computeAngles();
        return center;
    }
    /*package*/
    void setCenter(PAN_CtlPoint value) {
        // A non-finite point clears the center instead of keeping the old value, unlike setRadius.
        center = MeshTopology.isPointFinite(value) ? value : null;
    }
    /**
     * Get the major axis of the ellipse.
     * @param pDst A point to receive major axis coordinates
     * @return the major axis of the ellipse.  If <var>pDst</var> was null, a new point is allocated.
     */
	  public PAN_CtlPoint getMajorAxis(PAN_CtlPoint pDst) {
        PAN_CtlPoint pSrc = getMajorAxisPoint();
        if(pSrc == null) pDst = null;
        else if(pDst == null) pDst = new PAN_CtlPoint(pSrc);
        else pDst.setPoint(pSrc);
        return pDst;
    }
    /**
     * Get the major axis of the ellipse.
     * @return the major axis of the ellipse.
     */
	  PAN_CtlPoint getMajorAxisPoint() {
        // A missing axis is derived through computeAngles and computeAxes, which may still leave
        // it null.
        if(majorAxis == null) computeAngles();
        return majorAxis;
    }
    /*package*/
    void setMajorAxis(PAN_CtlPoint value) {
        // Non-finite axes are stored as null, which leaves them open to derivation by computeAxes.
        majorAxis = MeshTopology.isPointFinite(value) ? value : null;
    }
    /**
     * Get the minor axis of the ellipse.
     * @param pDst A point to receive minor axis coordinates
     * @return the minor axis of the ellipse.  If <var>pDst</var> was null, a new point is allocated.
     */
	  public PAN_CtlPoint getMinorAxis(PAN_CtlPoint pDst) {
        PAN_CtlPoint pSrc = getMinorAxisPoint();
        if(pSrc == null) pDst = null;
        else if(pDst == null) pDst = new PAN_CtlPoint(pSrc);
        else pDst.setPoint(pSrc);
        return pDst;
    }
    /*package*/
    /**
     * Get the minor axis of the ellipse.
     * @return the minor axis of the ellipse.
     */
	  PAN_CtlPoint getMinorAxisPoint() {
        if(minorAxis == null) computeAngles();
        return minorAxis;
    }
    /*package*/
    void setMinorAxis(PAN_CtlPoint value) {
        minorAxis = MeshTopology.isPointFinite(value) ? value : null;
    }

	  void read(ConvertedInputStream cis, byte options) throws IOException {
        // The base read takes the owner id, attributes and, unless option bit 0 is set, the edge
        // indices. The arc fields follow in this fixed order: center 0x10, normal 0x400, major
        // axis 0x4000, radius 0x80, axis ratio 0x40, angles 0x100.
        super.read(cis, options);
        int edgeCount = getEdgeCount();
        if((getFlags() & 0x10) != 0)
            setCenter(new PAN_CtlPoint(cis.readFloat(), cis.readFloat(), cis.readFloat()));

        boolean hasNormal = ((getFlags() & 0x400) != 0);
        if(hasNormal)
            normal = new PAN_CtlPoint(cis.readFloat(), cis.readFloat(), cis.readFloat());

        boolean hasMajorAxis = ((getFlags() & 0x4000) != 0);
        if(hasMajorAxis) {
            majorAxis = new PAN_CtlPoint(cis.readFloat(), cis.readFloat(), cis.readFloat());
            // With only a major axis and no edges, a normal is built from its permuted components,
            // because fillEdgeIndices and pointAtAngle need one.
            if(normal == null && edgeCount == 0) {
                if(majorAxis.z != 0.0) normal = new PAN_CtlPoint(majorAxis.x, - majorAxis.z, majorAxis.y);
                else normal = new PAN_CtlPoint(majorAxis.y, - majorAxis.x, majorAxis.z);
            }
        } else if(normal != null && edgeCount == 0) {
            // Likewise, a major axis is built from the normal when only the normal was stored and
            // there are no edges.
            if(normal.z != 0.0) majorAxis = new PAN_CtlPoint(normal.z, normal.y, - normal.x);
            else majorAxis = new PAN_CtlPoint(normal.y, - normal.x, normal.z);
        }

        // initialize the minor axis
        if(normal != null && majorAxis != null) minorAxis = normal.cross(majorAxis);

        // initialize the radius
        if((getFlags() & 0x80) != 0) {
            // A stored radius sets the field directly. Without one, the radius is the major axis
            // length, e.g. (3,4,0) gives 5, and with neither the field keeps its previous value.
            radius = cis.readFloat();
            if(majorAxis != null) majorAxis.normalize().scale(radius);
        } else if(majorAxis != null) radius = majorAxis.norm();

        // initialize the ratio of the minor axis to the major axis
        if((getFlags() & 0x40) != 0) {
            // Without a stored ratio, it comes from the axis lengths when the major axis was read
            // from the stream; otherwise it falls back to 1.0, a circle.
            axisRatio = cis.readFloat();
            if(minorAxis != null) minorAxis.normalize().scale(majorAxis.norm() * axisRatio);
        } else if(hasMajorAxis && minorAxis != null) axisRatio = minorAxis.norm() / majorAxis.norm();
        else axisRatio = 1.0;

        // initialize the starting and ending angles
        if((getFlags() & 0x100) != 0)
            for(int i = 0; i < 2; i++) setAngle(i, cis.readFloat());
        else if(edgeCount == 0) {
            // With no stored angles and no edges, the arc is a full turn from 0 to 2π.
            setAngle(0, 0.0);
            setAngle(1, 2.0 * Math.PI);
        }

        // Indices are synthesized only when the stream gave none, and fillEdgeIndices also needs a
        // normal.
        if(edgeCount == 0)
            fillEdgeIndices();
    }

    void computeAngles() {
        // The end angle is derived only when the start is known and the end is not, with a center
        // and more than two edges to measure against.
        if(angles != null && center != null && getEdgeCount() > 2 && !MeshTopology.isValueFinite(angles[1]) && MeshTopology.isValueFinite(angles[0]))
            setAngle(1, getStartAngle() + computeSweepAngle());
        // if axes are null, try to compute them from given info.
        if(majorAxis == null || minorAxis == null) ensureAxes();
    }
    /**
     * Samples edge points at indices 0, n/3 and 2n/3, e.g. 0, 3 and 6 for nine edges. It returns
     * the normalized cross product of (p2 - p1) and (p3 - p2), passing pDst as cross's
     * destination. With fewer than three edges it logs and returns null.
     */
    PAN_CtlPoint computeNormal(PAN_CtlPoint pDst) {
    	PAN_CtlPoint p1, p2, p3;
    	int eCount = getEdgeCount();
    	if(eCount >= 3) {
    		GeomEntity geomEntity = mesh3.getOwner();
	    	p1 = (MeshTopology.getTmpPoints(mesh3)[0] = geomEntity.getPoint(getEdge(0), MeshTopology.getTmpPoints(mesh3)[0]));
	    	p2 = (MeshTopology.getTmpPoints(mesh3)[1] = geomEntity.getPoint(getEdge(eCount / 3), MeshTopology.getTmpPoints(mesh3)[1]));
	    	p3 = (MeshTopology.getTmpPoints(mesh3)[2] = geomEntity.getPoint(getEdge((2 * eCount) / 3), MeshTopology.getTmpPoints(mesh3)[2]).subtract(p2));
	      return (p2.subtract(p1).cross(p3, pDst)).normalize();
    	}
    	else {
        Messages.debugMsg("Failed to compute arc normal: Don't have enought points");
        return null;
      }
    }
    boolean computeAxes(PAN_CtlPoint pNormal) {
        // Does nothing when both axes are known. Otherwise it derives a normal from the edges if
        // none was passed, and returns false if that fails.
        if(majorAxis == null || minorAxis == null) {
            if(pNormal == null) {
                PAN_CtlPoint[] pnts = MeshTopology.getTmpPoints(mesh3);
                pNormal = pnts[2] = computeNormal(MeshTopology.getTmpPoints(mesh3)[2]);
                if(pNormal == null) {
                    Messages.debugMsg("Failed to compute arc axes: Normal is not valid");
                    return majorAxis != null && minorAxis != null;
                }
            }

            // The ratio is read before any axis is derived, so an axisRatio still at 0 stays 0 and
            // blocks the minor axis below.
            double ratio = getAxisRatio();

            if(majorAxis == null) {
                if(minorAxis != null) {

                    // From a minor axis, the major axis lies along minor × normal. It is scaled to
                    // the radius when the radius is valid, and otherwise by 1/ratio.
                    if(MeshTopology.isValueFinite(radius) && radius >= 0.0) majorAxis = (minorAxis.cross(pNormal)).normalize().scale(radius);
                    else if(MeshTopology.isValueFinite(ratio) && ratio > 0.0) majorAxis = minorAxis.cross(pNormal).scale(1.0 / ratio);
                    else Messages.debugMsg("Failed to compute arc major axis: Neither radius, nor ratio are valid");
                } else if(center == null) Messages.debugMsg("Failed to compute arc major axis: Center is not valid");
                else if(angles == null || !MeshTopology.isValueFinite(angles[0])) Messages.debugMsg("Failed to compute arc major axis: Start angle is not valid");
                else if(!MeshTopology.isValueFinite(radius) || radius < 0.0) Messages.debugMsg("Failed to compute arc major axis: Radius is not valid");
                else {
                    double startAngle = getStartAngle();
                    PAN_CtlPoint pAxis0 = (getCenterPoint()), pAxis1 = (mesh3.getOwner().getPoint(getEdge(0), null)).subtract(pAxis0).normalize();
                    PAN_CtlPoint pAxis2 = MeshTopology.getTmpPoints(mesh3)[1] = pNormal.cross(pAxis1, (MeshTopology.getTmpPoints(mesh3)[1]));
                    // Here u is the unit direction from the center to the first edge point, and
                    // the major axis is radius·(cos(start)·u − sin(start)·(normal × u)). With a
                    // start angle of 0 it points straight at that first point. getEdge throws if
                    // no edge indices are set.
                    majorAxis = ((pAxis1.scale(Math.cos(startAngle))).subtract(pAxis2.scale(Math.sin(startAngle)))).scale(radius);
                }
            }
            if(minorAxis == null) {
                // The minor axis is normal × major scaled by the ratio, so a ratio of 0.5 halves
                // the cross product's length.
                if(majorAxis == null) Messages.debugMsg("Failed to compute arc minor axis: Major axis is not valid");
                else if(!MeshTopology.isValueFinite(ratio) || ratio <= 0.0) Messages.debugMsg("Failed to compute arc minor axis: Ratio is not valid");
                else minorAxis = (pNormal.cross(majorAxis)).scale(ratio);
            }
        }
        return majorAxis != null && minorAxis != null;
    }

    boolean ensureAxes() {
        return computeAxes(null);
    }

    /**
     * Uses unit vectors from the center to the first, last and middle (n/2) edge points. acos of
     * the first-last dot gives the short angle between the ends; the dot is clamped to [-1, 1]
     * because rounding can push it just outside, where acos returns NaN. It returns 0 with fewer
     * than three edges or no center.
     */
    double computeSweepAngle() {
        double angle = 0.0;
        int eCount = getEdgeCount();
        GeomEntity geomEntity = mesh3.getOwner();
        PAN_CtlPoint center = getCenterPoint();
        if(eCount < 3) Messages.debugMsg("Failed to compute arc sweep angle: Don't have enought points");
        else if(center == null) Messages.debugMsg("Failed to compute arc sweep angle: Arc center is not valid");
        else {
          PAN_CtlPoint p0 = (MeshTopology.getTmpPoints(mesh3)[0] = (geomEntity.getPoint(getEdge(0), MeshTopology.getTmpPoints(mesh3)[0])).subtract(center).normalize());
          PAN_CtlPoint p1 = (MeshTopology.getTmpPoints(mesh3)[1] = (geomEntity.getPoint(getEdge(eCount - 1), MeshTopology.getTmpPoints(mesh3)[1])).subtract(center).normalize());
          PAN_CtlPoint pm = (MeshTopology.getTmpPoints(mesh3)[2] = (geomEntity.getPoint(getEdge(eCount / 2), MeshTopology.getTmpPoints(mesh3)[2])).subtract(center).normalize());
          double dot = p0.dot(p1);
          angle = Math.acos(dot > 1.0 ? 1.0 : (dot < -1.0) ? -1.0 : dot);
          // A positive dot here means the middle point sees the ends at an acute angle, so the arc
          // goes the long way round and the sweep becomes 2π minus the short angle. For ends
          // (1,0,0) and (0,1,0), a middle of (-1,0,0) gives dot 2 and a sweep of 3π/2. A middle of
          // (0.707,0.707,0) gives a negative dot and keeps π/2.
          dot = (p0.subtract(pm)).dot(p1.subtract(pm));
          if(dot > 0.0) angle = 2.0 * Math.PI - angle;
        }
        return angle;
    }
    /**
     * The angle is measured from the start angle. The result is center + radius·(cos a·U + sin
     * a·V), where U and V are the unit major and minor axis directions, so the axis ratio does not
     * shape it. For example, start 0 and angle π/2 give center + radius·V. Scratch slots 0 and 1
     * are overwritten.
     */
    public PAN_CtlPoint pointAtAngle(PAN_CtlPoint pDst, double angle) {
        if(center == null || normal == null) return null;
        if(pDst == null) pDst = new PAN_CtlPoint(center);
        else pDst.setPoint(center);

        PAN_CtlPoint pAxis0 = (getMajorAxis(MeshTopology.getTmpPoints(mesh3)[0])).normalize();
        PAN_CtlPoint pAxis1 = (getMinorAxis(MeshTopology.getTmpPoints(mesh3)[1])).normalize();

        angle += getStartAngle();
        double cr = Math.cos(angle);
        double sr = Math.sin(angle);
        pDst.x += radius * (cr * pAxis0.x + sr * pAxis1.x);
        pDst.y += radius * (cr * pAxis0.y + sr * pAxis1.y);
        pDst.z += radius * (cr * pAxis0.z + sr * pAxis1.z);
        return pDst;
    }
    /**
     * Indices are 1-based: index 1 is the start angle, and index 3 with a 0.1 rad step is start +
     * 0.2.
     */
    public PAN_CtlPoint pointAtIndex(int index, PAN_CtlPoint pDst) {
        return pointAtAngle(pDst, (index - 1) * getAngularStep());
    }
    private double getAngularStep() {
        // A fixed default step in radians. Arcs spanning less than one step use an eighth of their
        // span instead, e.g. a span of 0.08 gives a step of 0.01.
        double angularStep = 0.17453292519943295;
        if(Math.abs(getStartAngle() - getEndAngle()) < angularStep)
            angularStep = Math.abs(getStartAngle() - getEndAngle()) / 8.0;

        return angularStep;
    }
    void setEdgeIndices(int[] indices) {
        super.setEdgeIndices(indices);
        // A null reset regenerates synthetic indices when a normal is known; the non-null array
        // that fillEdgeIndices passes back ends the recursion. MeshCurve's override also collapses
        // two equal indices into one.
        if(indices == null) fillEdgeIndices();
    }
	boolean isFirstIndex(int index) {
	  // Only position 0 counts as the first index.
	  return (index == 0);
  }
    private void fillEdgeIndices() {
        // Runs only when there are no edges and the normal is known.
        if(getEdgeCount() <= 0 && normal != null) {
            // Generate the edge indices, numbered from 1.
            int entityId = getId();
            double dx = getAngularStep();
            // Produces floor(span / step) + 1 samples; for example, a span of 0.436 with a step of
            // 0.1745 gives 2.5, floored to 2, so 3 indices.
            int len = (int)(Math.abs(getStartAngle() - getEndAngle())/dx) + 1;
            int[] indices = new int[len];
            // Each index combines the arc id with a 1-based position through encodeEntityId,
            // matching pointAtIndex's numbering.
            for(int i = 0; i < len; i++) indices[i] = MeshTopology.encodeEntityId(entityId, i+1);
            setEdgeIndices(indices);
        }
    }
}
