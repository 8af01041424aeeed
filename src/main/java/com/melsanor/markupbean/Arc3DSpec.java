/*
 * Holds the shape of a 3D arc measure on top of MeasureSpec: radius, axis ratio, start and end
 * angles, major and minor axis points, a normal, an elliptic flag and a display type. Each
 * accessor stores or returns its value as given, with no range checks.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Spec of a 3D arc measure: the (elliptic) arc and how it is shown (0 radius, 1 diameter, 2 area). */
public class Arc3DSpec extends MeasureSpec {
	static final long serialVersionUID = 1L;
	/**
	 * A short, not a boolean; it starts at 0 and is never checked against m_ratio.
	 */
	private short m_elliptic;
	private int m_displayType;
	/**
	 * Radius and ratio start at 1, not 0; the angles start at 0.
	 */
	private double m_radius = 1, m_ratio = 1, m_start, m_end;
	/**
	 * Null until set; the getters return these same objects, not copies, so editing a returned
	 * point edits the spec.
	 */
	private PAN_CtlPoint m_major, m_minor, m_normal;

	public Arc3DSpec(MeasureSpec s) {
		super(s);
	}

	public short getIsElliptic() {
		return m_elliptic;
	}

	public void setIsElliptic(short e) {
		m_elliptic = e;
	}

	public int getDisplayType() {
		return m_displayType;
	}

	public void setDisplayType(int t) {
		m_displayType = t;
	}

	public double getRadius() {
		return m_radius;
	}

	public void setRadius(double r) {
		m_radius = r;
	}

	public double getRatio() {
		return m_ratio;
	}

	public void setRatio(double r) {
		m_ratio = r;
	}

	public PAN_CtlPoint getMajorAxis() {
		return m_major;
	}

	public void setMajorAxis(PAN_CtlPoint p) {
		m_major = p;
	}

	public PAN_CtlPoint getMinorAxis() {
		return m_minor;
	}

	public void setMinorAxis(PAN_CtlPoint p) {
		m_minor = p;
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

	public PAN_CtlPoint getNormal() {
		return m_normal;
	}

	public void setNormal(PAN_CtlPoint p) {
		m_normal = p;
	}
}
