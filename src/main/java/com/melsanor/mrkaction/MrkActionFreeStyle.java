/*
 * Freestyle creation action: nesting allowed, entities built from MarkupFreeStyle.
 */
package com.melsanor.mrkaction;

public class MrkActionFreeStyle extends MarkupCreationAction {
	public MrkActionFreeStyle() {
		super("ENTITIES_FREESTYLE");
		setSuppressNesting(false);
		setEntityClassName("com.melsanor.markupbean.MarkupFreeStyle");
	}
}
