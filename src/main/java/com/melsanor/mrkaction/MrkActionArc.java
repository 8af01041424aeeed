/*
 * Creation action for arc markups, built from the ENTITIES_ARC key with nesting suppressed.
 */
package com.melsanor.mrkaction;

public class MrkActionArc extends MarkupCreationAction
{

	public MrkActionArc()
	{
		super("ENTITIES_ARC");
		setSuppressNesting(true);
		setEntityClassName("com.melsanor.markupbean.MarkupArc");
	}
}
