/*
 * Holds the extra state of a 3D angle measure on top of MeasureSpec: start and end angles, a type
 * code and a normal point, each stored and returned as given, with no checks.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Spec of a 3D angle measure: arc angles, plane normal and angle type. */
public class Angle3DSpec extends MeasureSpec {
	static final long serialVersionUID = 1L;
	private double m_start, m_end;
	private short m_type = 100;
	/**
	 * Null until setNormal is called; getNormal returns this same object, so a caller who edits it
	 * edits the spec.
	 */
	private PAN_CtlPoint m_normal;

	/**
	 * The angles start at 0, whatever s holds.
	 */
	public Angle3DSpec(MeasureSpec s) {
		super(s);
	}

	public double getStartAngle() {
		return m_start;
	}

	public void setStartAngle(double a) {
		m_start = a;
	}

	public double getEndAngle() {
		return m_end;
	}

	public void setEndAngle(double a) {
		m_end = a;
	}

	public short getAngleType() {
		return m_type;
	}

	public void setAngleType(short t) {
		m_type = t;
	}

	public PAN_CtlPoint getNormal() {
		return m_normal;
	}

	public void setNormal(PAN_CtlPoint p) {
		m_normal = p;
	}
}
