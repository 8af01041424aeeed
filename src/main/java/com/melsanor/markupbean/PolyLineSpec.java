/*
 * Holds an entity's point polygon on top of the base spec; the constructors differ only in the
 * source of the base state.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPolygon;

/** Spec of an entity defined by a list of points (world coordinates). */
public class PolyLineSpec extends MarkupEntitySpec {
	static final long serialVersionUID = 1L;
	private final PAN_CtlPolygon m_points;

	public PolyLineSpec(MarkupBean bean, PAN_CtlPolygon points) {
		super(bean);
		m_points = points;
	}

	public PolyLineSpec(MarkupEntitySpec spec, PAN_CtlPolygon points) {
		super(spec);
		m_points = points;
	}

	public PolyLineSpec(PolyLineSpec spec) {
		// Shares spec's polygon object rather than copying it, so edits to its points show in both
		// specs.
		this(spec, spec.m_points);
	}

	public PAN_CtlPolygon getPolygon() {
		return m_points;
	}

	public String getEntityClassName() {
		return "com.melsanor.markupbean.MarkupPolyline";
	}
}
