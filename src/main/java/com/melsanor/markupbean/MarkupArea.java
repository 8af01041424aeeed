package com.melsanor.markupbean;

/** Measures the area of a polygon: clicks, double click to end. */
class MarkupArea extends MarkupMeasure {
	/**
	 * The no-argument constructor lets MarkupBean.createEntity make it by class name.
	 */
	public MarkupArea() {
	}

	public MarkupArea(MarkupArea a) {
		super(a);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupArea(this);
	}

	public String getUDEName() {
		return "ude_area.dll";
	}
}
