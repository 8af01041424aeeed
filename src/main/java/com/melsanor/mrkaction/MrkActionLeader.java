/*
 * Leader creation action: nesting allowed, entities built from MarkupLeader.
 */
package com.melsanor.mrkaction;

public class MrkActionLeader extends MarkupCreationAction {
	public MrkActionLeader() {
		super("ENTITIES_LEADER");
		setSuppressNesting(false);
		setEntityClassName("com.melsanor.markupbean.MarkupLeader");
	}
}
