package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Spec of an entity placed at one point. */
public class InsertionPointSpec extends MarkupEntitySpec {
	static final long serialVersionUID = 1L;
	private final PAN_CtlPoint m_insPt;

	public InsertionPointSpec(MarkupBean bean, PAN_CtlPoint insPt) {
		super(bean);
		// Copied so later changes to the caller's point do not move the entity; null stays null.
		m_insPt = insPt == null ? null : new PAN_CtlPoint(insPt);
	}

	public InsertionPointSpec(MarkupEntitySpec spec, PAN_CtlPoint insPt) {
		super(spec);
		m_insPt = insPt == null ? null : new PAN_CtlPoint(insPt);
	}

	/** A copy of the point (world coordinates), or null. */
	public PAN_CtlPoint getInsertionPoint() {
		// A copy each time; changing it does not move the entity.
		return m_insPt == null ? null : new PAN_CtlPoint(m_insPt);
	}
}
