/*
 * Creation action for circle markups from the ENTITIES_CIRCLE key, with nesting suppressed.
 */
package com.melsanor.mrkaction;

public class MrkActionCircle extends MarkupCreationAction
{

	public MrkActionCircle()
	{
		super("ENTITIES_CIRCLE");
		setSuppressNesting(true);
		setEntityClassName("com.melsanor.markupbean.MarkupCircle");
	}
}
