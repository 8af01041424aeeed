/*
 * A polyline spec whose class name makes the bean's addMarkupEntity build a MarkupLine entity by
 * reflection.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPolygon;

/** Spec of a straight line (two points). */
public class LineSpec extends PolyLineSpec {
	static final long serialVersionUID = 1L;

	public LineSpec(MarkupEntitySpec spec, PAN_CtlPolygon points) {
		super(spec, points);
	}

	public String getEntityClassName() {
		return "com.melsanor.markupbean.MarkupLine";
	}
}
