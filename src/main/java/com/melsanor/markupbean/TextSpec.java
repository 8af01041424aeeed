/*
 * Extends the insertion-point spec with text, alignment and two angles. Rotation and oblique are
 * final and alignment has no setter, so only same-package code can change the text or the
 * alignment.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Spec of a text entity: its anchor, text, alignment (MarkupText.ALIGN_*) and angles (radians). */
public class TextSpec extends InsertionPointSpec {
	static final long serialVersionUID = 1L;
	String text;
	int alignment;
	private final double m_rotation, m_oblique;

	public TextSpec(MarkupBean bean, PAN_CtlPoint insPt, String text) {
		super(bean, insPt);
		this.text = text;
		// A text built from a bean always has zero rotation and oblique, and because alignment is
		// never set here it is 0.
		m_rotation = m_oblique = 0;
	}

	public TextSpec(MarkupEntitySpec spec, PAN_CtlPoint insPt, String text) {
		// Chains down to the full constructor with alignment 0 and both angles zero.
		this(spec, insPt, text, 0);
	}

	public TextSpec(MarkupEntitySpec spec, PAN_CtlPoint insPt, String text, int alignment) {
		this(spec, insPt, text, alignment, 0, 0);
	}

	public TextSpec(MarkupEntitySpec spec, PAN_CtlPoint insPt, String text, int alignment, double rotation,
			double oblique) {
		super(spec, insPt);
		this.text = text;
		this.alignment = alignment;
		m_rotation = rotation;
		m_oblique = oblique;
	}

	public String getText() {
		return text;
	}

	public int getAlignment() {
		return alignment;
	}

	public double getRotation() {
		return m_rotation;
	}

	public double getOblique() {
		return m_oblique;
	}

	public String getEntityClassName() {
		return "com.melsanor.markupbean.MarkupText";
	}
}
