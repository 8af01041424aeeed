/*
 * Highlight creation action: MarkupRectangle entities tagged Highlight, nesting suppressed,
 * default fill type 2.
 */
package com.melsanor.mrkaction;

public class MrkActionHighlight extends MarkupCreationAction {

	public MrkActionHighlight() {
		super("ENTITIES_HIGHLIGHT");
		setSuppressNesting(true);
		setEntityClassName("com.melsanor.markupbean.MarkupRectangle|Highlight");
	}

	protected int getDefaultFillType() {
		return 2;
	}
}
