/*
 * Holds an entity's framing rectangle on top of the base spec, built either from a bean or from
 * another spec.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_Rectangle;

/** Spec of an entity framed by a rectangle (world coordinates). */
public class RectangleSpec extends MarkupEntitySpec {
	static final long serialVersionUID = 1L;
	/**
	 * Package-private and not final, so code in the same package may replace the frame after
	 * construction.
	 */
	PAN_Rectangle rect;

	public RectangleSpec(MarkupBean bean, PAN_Rectangle rect) {
		super(bean);
		this.rect = rect;
	}

	public RectangleSpec(MarkupEntitySpec spec, PAN_Rectangle rect) {
		super(spec);
		this.rect = rect;
	}

	public PAN_Rectangle getRectangle() {
		return rect;
	}

	public String getEntityClassName() {
		return "com.melsanor.markupbean.MarkupRectangle";
	}
}
