/*
 * Creation action for MarkupHyperlink entities that allows nesting, accepting a parent only when
 * isNestable approves it.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupEntity;

public class MrkActionHyperlinkEstablish extends MarkupCreationAction {
	public MrkActionHyperlinkEstablish() {
		super("HYPERLINK_ESTABLISH");
		setSuppressNesting(false);
		setEntityClassName("com.melsanor.markupbean.MarkupHyperlink");
	}

	protected boolean acceptsNesting(MarkupEntity parent) {
   		return isNestable(parent);
	}
}
