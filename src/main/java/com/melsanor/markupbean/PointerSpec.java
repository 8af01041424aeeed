package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Spec of a pointer: an arrow showing a place; it is neither selected nor deleted by the user. */
public class PointerSpec extends InsertionPointSpec {
	static final long serialVersionUID = 1L;

	public PointerSpec(MarkupEntitySpec spec, PAN_CtlPoint insPt) {
		// Same data as an insertion point spec; only the entity class built differs.
		super(spec, insPt);
	}

	/**
	 * The class built from this spec.
	 */
	public String getEntityClassName() {
		return "com.melsanor.markupbean.MarkupPointer";
	}
}
