package com.melsanor.graphics2d;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.Transform;
import com.melsanor.graphics.PolygonUtil;

import java.awt.geom.AffineTransform;

/**
 * A 2D affine transform. scale, translate, rotate, shear and applyTransform add a step after the
 * present mapping, so translate(-c), rotate(a), translate(c) rotates about c.
 */
public class Transform2D implements Transform {
	private final AffineTransform m_at;

	/** The identity. */
	public Transform2D() {
		m_at = new AffineTransform();
	}

	/** The transform x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12. */
	public Transform2D(double m00, double m10, double m01, double m11, double m02, double m12) {
		// Arguments are in java.awt.geom.AffineTransform column order, not row order: m10 comes
		// second.
		m_at = new AffineTransform(m00, m10, m01, m11, m02, m12);
	}

	public Transform2D(AffineTransform at) {
		// Copies at, so later changes to at do not reach this transform.
		m_at = new AffineTransform(at);
	}

	/** A copy as a java.awt.geom.AffineTransform. */
	public AffineTransform getAffineTransform() {
		return new AffineTransform(m_at);
	}

	public void identity() {
		m_at.setToIdentity();
	}

	public void setTransform(Transform2D t) {
		m_at.setTransform(t.m_at);
	}

	/** Adds t after this transform. */
	public void applyTransform(Transform2D t) {
		// preConcatenate makes t act on the output of this transform.
		m_at.preConcatenate(t.m_at);
	}

	public void scale(double sx, double sy) {
		// Also scales the present offset: translate(5, 0) then scale(2, 2) moves the origin to
		// (10, 0).
		m_at.preConcatenate(AffineTransform.getScaleInstance(sx, sy));
	}

	/** Scales x by s.x and y by s.y. */
	public void scale(PAN_CtlPoint s) {
		scale(s.x, s.y);
	}

	public void translate(double dx, double dy) {
		m_at.preConcatenate(AffineTransform.getTranslateInstance(dx, dy));
	}

	public void translate(PAN_CtlPoint d) {
		translate(d.x, d.y);
	}

	/** Rotates by theta radians about the origin. */
	public void rotate(double theta) {
		m_at.preConcatenate(AffineTransform.getRotateInstance(theta));
	}

	public void shear(double shx, double shy) {
		m_at.preConcatenate(AffineTransform.getShearInstance(shx, shy));
	}

	/** Stores the inverse in dst (a new transform when null); a singular transform gives NaN or infinite terms. */
	public Transform2D inverse(Transform2D dst) {
		if (dst == null) dst = new Transform2D();
		double a = m_at.getScaleX(), b = m_at.getShearY(), c = m_at.getShearX(), d = m_at.getScaleY();
		double e = m_at.getTranslateX(), f = m_at.getTranslateY(), det = a * d - b * c;
		// Example: x' = 2x + 4 inverts to x = 0.5x' - 2 (det 4, offset -2*4/4). det 0 divides by
		// zero.
		dst.m_at.setTransform(d / det, -b / det, -c / det, a / det, (c * f - d * e) / det, (b * e - a * f) / det);
		return dst;
	}

	/** Maps src into dst (which may be src; null makes a new point); z is kept. */
	public PAN_CtlPoint transform(PAN_CtlPoint src, PAN_CtlPoint dst) {
		if (dst == null) dst = new PAN_CtlPoint();
		// x and y are read first so dst may be src.
		double x = src.x, y = src.y;
		return dst.setPoint(m_at.getScaleX() * x + m_at.getShearX() * y + m_at.getTranslateX(),
				m_at.getShearY() * x + m_at.getScaleY() * y + m_at.getTranslateY(), src.z);
	}

	/** Maps the points of src into dst (which may be src; null makes a new polygon). */
	public PAN_CtlPolygon transform(PAN_CtlPolygon src, PAN_CtlPolygon dst) {
		return PolygonUtil.transform(this, src, dst);
	}

	/** Maps a distance vector: the offset is left out. */
	public PAN_CtlPoint transformRelative(PAN_CtlPoint src, PAN_CtlPoint dst) {
		if (dst == null) dst = new PAN_CtlPoint();
		double x = src.x, y = src.y;
		return dst.setPoint(m_at.getScaleX() * x + m_at.getShearX() * y,
				m_at.getShearY() * x + m_at.getScaleY() * y, src.z);
	}

	/** The lengths of the mapped unit x and y vectors. */
	public PAN_CtlPoint getScale() {
		// A 90-degree rotation with scale 3 gives (3, 3); rotation does not change it.
		return new PAN_CtlPoint(Math.hypot(m_at.getScaleX(), m_at.getShearY()),
				Math.hypot(m_at.getShearX(), m_at.getScaleY()));
	}

	/** The mean scale: the square root of the area factor. */
	public double getScaleDouble() {
		// Scale 2 in x and 8 in y gives 4.
		return Math.sqrt(Math.abs(m_at.getDeterminant()));
	}

	public PAN_CtlPoint getOffset() {
		return getOffset(null);
	}

	/** The offset (image of the origin), stored in dst (a new point when null). */
	public PAN_CtlPoint getOffset(PAN_CtlPoint dst) {
		if (dst == null) dst = new PAN_CtlPoint();
		return dst.setPoint(m_at.getTranslateX(), m_at.getTranslateY());
	}

	public void setOffset(double x, double y) {
		// Keeps the linear part and replaces only the translation.
		m_at.setTransform(m_at.getScaleX(), m_at.getShearY(), m_at.getShearX(), m_at.getScaleY(), x, y);
	}

	public void setOffset(PAN_CtlPoint p) {
		setOffset(p.x, p.y);
	}

	/** The angle of the mapped x axis in radians, in (-pi, pi]. */
	public double getRotationAngle() {
		// Shear and y scale play no part; only the image of the x axis counts.
		return Math.atan2(m_at.getShearY(), m_at.getScaleX());
	}
}
