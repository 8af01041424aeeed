package com.melsanor.graphics;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.Transform;
import com.melsanor.core.ViewState;

import java.util.Enumeration;

/**
 * Maps page (world) coordinates to view (device) coordinates and back. The converters under
 * their several names go one of the two ways; polygons, ranges and rectangles are converted in
 * place, ranges and rectangles to the bounds of their mapped corners.
 */
public class ViewTransform {
	private static final double EPS = 1e-9;

	private final Transform m_forward;
	private final Transform m_inverse;

	/** pageToView maps page to view points, viewToPage back (null when views cannot be mapped back). */
	public ViewTransform(Transform pageToView, Transform viewToPage) {
		m_forward = pageToView;
		m_inverse = viewToPage;
	}

	/** The view state shown, or null when not known. */
	public ViewState getViewState() {
		return null;
	}

	/** The page origin and the mapped unit x and y vectors. */
	private PAN_CtlPoint[] axes() {
		PAN_CtlPoint o = m_forward.transform(new PAN_CtlPoint(), null);
		return new PAN_CtlPoint[] { o, m_forward.transform(new PAN_CtlPoint(1, 0), null).offset(o),
				m_forward.transform(new PAN_CtlPoint(0, 1), null).offset(o) };
	}

	/** True when the mapping is finite and does not collapse the page. */
	public boolean isTransformValid() {
		PAN_CtlPoint[] a = axes();
		double det = Math.abs(a[1].x * a[2].y - a[1].y * a[2].x);
		return det > 0 && det < Double.POSITIVE_INFINITY && Math.abs(a[0].x + a[0].y) < Double.POSITIVE_INFINITY;
	}

	public boolean isValid() {
		return isTransformValid();
	}

	/** True when edits made in the view can be mapped back to the page. */
	public boolean isManipulable() {
		return m_inverse != null && isValid();
	}

	private static boolean isAxisAligned(PAN_CtlPoint v) {
		return Math.abs(v.x) <= EPS * Math.abs(v.y) || Math.abs(v.y) <= EPS * Math.abs(v.x);
	}

	/** True when page rectangles stay axis-aligned rectangles in the view. */
	public boolean isRectilinear() {
		PAN_CtlPoint[] a = axes();
		return isAxisAligned(a[1]) && isAxisAligned(a[2]);
	}

	/** True when the page x axis does not point along the view x axis. */
	public boolean isRotated() {
		PAN_CtlPoint x = axes()[1];
		return x.x <= 0 || Math.abs(x.y) > EPS * x.x;
	}

	private static PAN_CtlRange map(Transform t, PAN_CtlRange r) {
		PAN_CtlRange out = null;
		for (Enumeration e = r.enumVertices(3, null); e.hasMoreElements();) {
			PAN_CtlPoint p = t.transform((PAN_CtlPoint) e.nextElement(), null);
			if (out == null) {
				out = new PAN_CtlRange(p, p);
			} else {
				out.add(p);
			}
		}
		return r.setRange(out);
	}

	private static PAN_Rectangle map(Transform t, PAN_Rectangle r) {
		PAN_CtlPolygon p = r.to2DPolygon(null);
		r.setRectangle(PolygonUtil.transform(t, p, p).getBounds());
		return r;
	}

	public PAN_CtlPoint transform(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return m_forward.transform(src, dst);
	}

	public PAN_CtlPolygon transform(PAN_CtlPolygon p) {
		return PolygonUtil.transform(m_forward, p, p);
	}

	public PAN_CtlRange transform(PAN_CtlRange r) {
		return map(m_forward, r);
	}

	public PAN_CtlPoint inverseTransform(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return m_inverse.transform(src, dst);
	}

	public PAN_CtlPolygon inverseTransform(PAN_CtlPolygon p) {
		return PolygonUtil.transform(m_inverse, p, p);
	}

	public PAN_Rectangle inverseTransform(PAN_Rectangle r) {
		return map(m_inverse, r);
	}

	public PAN_CtlRange rangeToPage(PAN_CtlRange r) {
		return map(m_inverse, r);
	}

	public PAN_CtlPoint toDevice(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return transform(src, dst);
	}

	public PAN_CtlPolygon toDevice(PAN_CtlPolygon p) {
		return transform(p);
	}

	public PAN_CtlRange toDevice(PAN_CtlRange r) {
		return transform(r);
	}

	public PAN_CtlPoint worldToDevice(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return transform(src, dst);
	}

	public PAN_CtlPolygon worldToDevice(PAN_CtlPolygon p) {
		return transform(p);
	}

	public PAN_CtlRange worldToDevice(PAN_CtlRange r) {
		return transform(r);
	}

	public PAN_CtlPoint pageToDevice(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return transform(src, dst);
	}

	public PAN_CtlPolygon pageToDevice(PAN_CtlPolygon p) {
		return transform(p);
	}

	public PAN_CtlPoint a(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return transform(src, dst);
	}

	public PAN_CtlPolygon a(PAN_CtlPolygon p) {
		return transform(p);
	}

	public PAN_CtlRange a(PAN_CtlRange r) {
		return transform(r);
	}

	public PAN_CtlPoint transformPoint(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return transform(src, dst);
	}

	public PAN_CtlPolygon transformPolygon(PAN_CtlPolygon p) {
		return transform(p);
	}

	public PAN_CtlPoint pageToView(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return transform(src, dst);
	}

	public PAN_CtlPoint pointToView(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return transform(src, dst);
	}

	public PAN_CtlPolygon polygonToView(PAN_CtlPolygon p) {
		return transform(p);
	}

	public PAN_CtlPoint toWorld(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return inverseTransform(src, dst);
	}

	public PAN_CtlPolygon toWorld(PAN_CtlPolygon p) {
		return inverseTransform(p);
	}

	public PAN_CtlPoint deviceToWorld(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return inverseTransform(src, dst);
	}

	public PAN_CtlPolygon deviceToWorld(PAN_CtlPolygon p) {
		return inverseTransform(p);
	}

	public PAN_Rectangle deviceToWorld(PAN_Rectangle r) {
		return inverseTransform(r);
	}

	public PAN_CtlPoint deviceToPage(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return inverseTransform(src, dst);
	}

	public PAN_CtlPolygon deviceToPage(PAN_CtlPolygon p) {
		return inverseTransform(p);
	}

	public PAN_CtlPolygon b(PAN_CtlPolygon p) {
		return inverseTransform(p);
	}

	public PAN_CtlPoint inverseTransformPoint(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return inverseTransform(src, dst);
	}

	public PAN_CtlPolygon inverseTransformPolygon(PAN_CtlPolygon p) {
		return inverseTransform(p);
	}

	public PAN_CtlPoint viewToPage(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return inverseTransform(src, dst);
	}

	public PAN_CtlPoint pointToPage(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return inverseTransform(src, dst);
	}

	public PAN_CtlPolygon polygonToPage(PAN_CtlPolygon p) {
		return inverseTransform(p);
	}
}
