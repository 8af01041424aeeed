/*
 * Line creation action: nesting allowed, entities built from MarkupLine.
 */
package com.melsanor.mrkaction;

public class MrkActionLine extends MarkupCreationAction {
	public MrkActionLine() {
		super("ENTITIES_LINE");
		setSuppressNesting(false);
		setEntityClassName("com.melsanor.markupbean.MarkupLine");
	}
}
