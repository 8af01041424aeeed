package com.melsanor.graphics;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;

/**
 * A view of a page: the source range (page coordinates, after the page rotation and flip) is
 * shown in the destination range (view pixels), corner to corner, so a source with min.y above
 * max.y turns y over. Rotation (degrees) and flip (orientation 1 x, 2 y, 3 both) are about the
 * page centre.
 */
public class ViewportState {
	private PAN_CtlRange m_source;
	private PAN_CtlRange m_destination;
	private PAN_CtlRange m_pageSize;
	private PAN_CtlRange m_viewExtents;
	private double m_rotationAngle;
	private int m_orientation;

	public void setSource(PAN_CtlRange source) {
		m_source = source;
	}

	public void setDestination(PAN_CtlRange destination) {
		m_destination = destination;
	}

	public void setPageSize(PAN_CtlRange pageSize) {
		m_pageSize = pageSize;
	}

	public void setRotationAngle(double degrees) {
		m_rotationAngle = degrees;
	}

	public void setOrientation(int orientation) {
		m_orientation = orientation;
	}

	/** Keeps a copy of the view extents (page coordinates) and converts r in place to view coordinates. */
	public void setViewExtents(PAN_CtlRange r) {
		// Copied before r is changed below, so getViewExtents keeps page coordinates.
		m_viewExtents = new PAN_CtlRange(r);
		toView(r.min);
		toView(r.max);
	}

	/** The view extents last set, in page coordinates. */
	public PAN_CtlRange getViewExtents() {
		return m_viewExtents;
	}

	/** Converts the view point p in place to page coordinates. */
	public void setPoint(PAN_CtlPoint p) {
		PAN_CtlRange s = m_source, d = m_destination;
		// Reverses toView: the ranges are unmapped first, then rotation and flip are undone.
		p.setPoint(map(p.x, d.min.x, d.max.x, s.min.x, s.max.x), map(p.y, d.min.y, d.max.y, s.min.y, s.max.y), p.z);
		orient(p, true);
	}

	private void toView(PAN_CtlPoint p) {
		PAN_CtlRange s = m_source, d = m_destination;
		// Page to view orients first, then maps the source onto the destination.
		orient(p, false);
		p.setPoint(map(p.x, s.min.x, s.max.x, d.min.x, d.max.x), map(p.y, s.min.y, s.max.y, d.min.y, d.max.y), p.z);
	}

	/** Maps v from the interval a0..a1 onto b0..b1. */
	private static double map(double v, double a0, double a1, double b0, double b1) {
		// Example: v 5 in 0..10 onto 100..300 gives 200. a0 and a1 must differ. Swapping b0 and b1
		// turns the axis over.
		return b0 + (v - a0) * (b1 - b0) / (a1 - a0);
	}

	/** Rotates then flips p about the page centre, or undoes that. */
	private void orient(PAN_CtlPoint p, boolean undo) {
		// Without a page size the page centre is the origin.
		PAN_CtlPoint c = m_pageSize == null ? new PAN_CtlPoint() : m_pageSize.center();
		double fx = (m_orientation & 1) != 0 ? -1 : 1, fy = (m_orientation & 2) != 0 ? -1 : 1;
		double a = Math.toRadians(undo ? -m_rotationAngle : m_rotationAngle);
		double x = p.x - c.x, y = p.y - c.y;
		// Undoing flips before the reverse rotation, mirroring the forward order; each flip is its
		// own inverse.
		if (undo) {
			x *= fx;
			y *= fy;
		}
		double rx = x * Math.cos(a) - y * Math.sin(a), ry = x * Math.sin(a) + y * Math.cos(a);
		if (!undo) {
			rx *= fx;
			ry *= fy;
		}
		p.setPoint(c.x + rx, c.y + ry, p.z);
	}
}
