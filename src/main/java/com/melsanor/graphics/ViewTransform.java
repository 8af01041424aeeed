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
	/**
	 * Relative tolerance for the axis tests: a component at most 1e-9 times the other counts as
	 * zero.
	 */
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
		// a[1] and a[2] are differences from the mapped origin, so the translation drops out of
		// them.
		PAN_CtlPoint o = m_forward.transform(new PAN_CtlPoint(), null);
		return new PAN_CtlPoint[] { o, m_forward.transform(new PAN_CtlPoint(1, 0), null).subtract(o),
				m_forward.transform(new PAN_CtlPoint(0, 1), null).subtract(o) };
	}

	/** True when the mapping is finite and does not collapse the page. */
	public boolean isTransformValid() {
		PAN_CtlPoint[] a = axes();
		// Area factor of the mapping: scale 2 on both axes gives axes (2, 0) and (0, 2), det 4. A
		// NaN det fails both comparisons below.
		double det = Math.abs(a[1].x * a[2].y - a[1].y * a[2].x);
		// The origin check rejects infinite or NaN offsets.
		return det > 0 && det < Double.POSITIVE_INFINITY && Math.abs(a[0].x + a[0].y) < Double.POSITIVE_INFINITY;
	}

	/** True when edits made in the view can be mapped back to the page. */
	public boolean isManipulable() {
		return m_inverse != null && isTransformValid();
	}

	private static boolean isAxisAligned(PAN_CtlPoint v) {
		// A vector along either axis passes; so does (0, 0), since 0 <= 0.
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
		// A page x axis pointing left, up or down counts as rotated, so an x flip does too.
		return x.x <= 0 || Math.abs(x.y) > EPS * x.x;
	}

	private static PAN_CtlRange map(Transform t, PAN_CtlRange r) {
		PAN_CtlRange out = null;
		// The result is the bounds of the mapped vertices, so a rotated range grows to cover its
		// turned corners.
		for (Enumeration e = r.enumVertices(3, null); e.hasMoreElements();) {
			PAN_CtlPoint p = t.transform((PAN_CtlPoint) e.nextElement(), null);
			if (out == null) {
				out = new PAN_CtlRange(p, p);
			} else {
				out.add(p);
			}
		}
		// r is overwritten in place and returned.
		return r.setRange(out);
	}

	private static PAN_Rectangle map(Transform t, PAN_Rectangle r) {
		// The rectangle goes through a temporary polygon of its corners; only the bounds come back
		// into r.
		PAN_CtlPolygon p = r.to2DPolygon(null);
		r.setRect(PolygonUtil.transform(t, p, p).getBounds());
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

	/**
	 * Needs the viewToPage transform given to the constructor; isManipulable() is false when it is
	 * null.
	 */
	public PAN_CtlPoint inverseTransform(PAN_CtlPoint src, PAN_CtlPoint dst) {
		return m_inverse.transform(src, dst);
	}

	public PAN_CtlPolygon inverseTransform(PAN_CtlPolygon p) {
		return PolygonUtil.transform(m_inverse, p, p);
	}

	public PAN_Rectangle inverseTransform(PAN_Rectangle r) {
		return map(m_inverse, r);
	}

	/**
	 * View range to page range, in place, like inverseTransform.
	 */
	public PAN_CtlRange rangeToPage(PAN_CtlRange r) {
		return map(m_inverse, r);
	}
}
