/*
 * Adapts Path2D.Float to CGeneralPath: Transform2D arguments become AffineTransform copies passed
 * to Path2D's own transform and path iterator, and a translation is a transform by a translate
 * instance.
 */
package com.melsanor.graphics2d.impl;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.graphics2d.CGeneralPath;
import com.melsanor.graphics2d.CPathIterator;
import com.melsanor.graphics2d.Transform2D;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/** CGeneralPath on a java.awt.geom.Path2D. */
public class JGeneralPath extends Path2D.Float implements CGeneralPath {
	public JGeneralPath(int windingRule) {
		super(windingRule);
	}

	/**
	 * Moves the stored points in place.
	 */
	public void transform(Transform2D t) {
		transform(t.getAffineTransform());
	}

	public void translate(PAN_CtlPoint d) {
		translate(d.x, d.y);
	}

	public void translate(double dx, double dy) {
		transform(AffineTransform.getTranslateInstance(dx, dy));
	}

	public CPathIterator getPathIterator(Transform2D t) {
		// A null t iterates the stored coordinates; the anonymous iterator only forwards to the
		// Path2D iterator.
		final PathIterator it = getPathIterator(t == null ? null : t.getAffineTransform());
		return new CPathIterator() {
			public boolean isDone() {
				return it.isDone();
			}

			public int currentSegment(double[] coords) {
				return it.currentSegment(coords);
			}

			public void next() {
				it.next();
			}
		};
	}
}
