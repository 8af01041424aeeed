package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;

/**
 * Computes the properties of an arc given by three control points.
 */
public class ArcGeometry {
	private PAN_CtlPoint tangent = null;
	private PAN_CtlPoint normal = null;
	private double angle = 0.0D;

	/**
	 * @param controlpoints3 the arc's first, middle and last control points;
	 *                       any other number of points leaves the defaults
	 */
	public ArcGeometry(PAN_CtlPoint[] controlpoints3) {
		// Any count other than three leaves tangent and normal null and the angle zero.
		if (controlpoints3.length != 3) {
			return;
		}
		PAN_CtlPoint[] ends = new PAN_CtlPoint[2];
		ends[0] = new PAN_CtlPoint(controlpoints3[0]);
		ends[1] = new PAN_CtlPoint(controlpoints3[2]);
		// Half the shorter distance from the middle point to either end; with distances 4 and 10
		// this gives 2.
		double d = Math.min(ends[0].subtract(controlpoints3[1]).norm(),
				ends[1].subtract(controlpoints3[1]).norm()) / 2D;
		tangent = (new PAN_CtlPoint(ends[0])).normalize().scale(d);
		// The normal lies in the plane of both ends, at right angles to the first end.
		normal = ends[0].cross(ends[1]).cross(
				ends[0]).normalize().scale(d);
		ends[0].normalize();
		ends[1].normalize();
		// Both ends are unit length here, so the dot product is the cosine of the angle between
		// them, in the range 0 to pi.
		angle = Math.acos(ends[0].dot(ends[1]));
	}

	public PAN_CtlPoint getTangent() {
		return tangent;
	}

	public PAN_CtlPoint getNormal() {
		return normal;
	}

	public double getAngle() {
		return angle;
	}
}
