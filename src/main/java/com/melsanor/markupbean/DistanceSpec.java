package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Spec of a 2D distance: point snap types, leader snap and the dimension style. */
public class DistanceSpec extends MeasureSpec {
	static final long serialVersionUID = 1L;
	/**
	 * Both points start as snap type 0, unlike the 3D spec, which starts at 2.
	 */
	private short[] m_ptsType = { 0, 0 };
	private PAN_CtlPoint m_snapPoint = new PAN_CtlPoint();
	/**
	 * The dimension style is on by default; it stays on until set3DStyle(false).
	 */
	private boolean m_snapped, m_3dStyle = true;

	public DistanceSpec(MeasureSpec s) {
		super(s);
	}

	/** Snap types of the two measured points (1: on a 3D entity). */
	public short[] getPtsType() {
		// A fresh two-entry array each time, so changing it leaves the spec alone.
		return new short[] { m_ptsType[0], m_ptsType[1] };
	}

	public void setPtsType(short[] t) {
		// Copies t[0] and t[1]; a shorter array throws.
		m_ptsType = new short[] { t[0], t[1] };
	}

	public PAN_CtlPoint getSnapPoint() {
		return new PAN_CtlPoint(m_snapPoint);
	}

	public void setSnapPoint(PAN_CtlPoint p) {
		// Kept as a copy, so later changes to p do not move the leader snap.
		m_snapPoint = new PAN_CtlPoint(p);
	}

	public boolean getIsSnapped() {
		return m_snapped;
	}

	public void setIsSnapped(boolean b) {
		m_snapped = b;
	}

	/** Dimension-line style (extension lines and a leader to the label). */
	public boolean is3DStyle() {
		return m_3dStyle;
	}

	public void set3DStyle(boolean b) {
		m_3dStyle = b;
	}
}
