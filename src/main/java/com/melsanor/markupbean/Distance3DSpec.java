/*
 * Holds the snap codes of the two measured points, an offset and a leader snap point of a 3D
 * distance measure on top of MeasureSpec. Each array and point is copied on the way in and out, so
 * callers never share them with the spec.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Spec of a 3D distance: snap modes of the two points, offset and leader snap. */
public class Distance3DSpec extends MeasureSpec {
	static final long serialVersionUID = 1L;
	private short[] m_ptsType = { 2, 2 };
	private PAN_CtlPoint m_delta = new PAN_CtlPoint(), m_snapPoint = new PAN_CtlPoint();
	private boolean m_snapped;

	public Distance3DSpec(MeasureSpec s) {
		super(s);
	}

	public short[] getPtsType() {
		return new short[] { m_ptsType[0], m_ptsType[1] };
	}

	public void setPtsType(short[] t) {
		// Reads only t[0] and t[1]: a shorter array throws ArrayIndexOutOfBoundsException, and
		// extra entries are dropped.
		m_ptsType = new short[] { t[0], t[1] };
	}

	public PAN_CtlPoint getDelta() {
		return new PAN_CtlPoint(m_delta);
	}

	public void setDelta(PAN_CtlPoint p) {
		m_delta = new PAN_CtlPoint(p);
	}

	public PAN_CtlPoint getSnapPoint() {
		return new PAN_CtlPoint(m_snapPoint);
	}

	public void setSnapPoint(PAN_CtlPoint p) {
		m_snapPoint = new PAN_CtlPoint(p);
	}

	public boolean getIsSnapped() {
		return m_snapped;
	}

	public void setIsSnapped(boolean b) {
		m_snapped = b;
	}
}
