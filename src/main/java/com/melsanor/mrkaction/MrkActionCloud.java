/*
 * Creation action for cloud markups from the ENTITIES_CLOUD key, with nesting allowed and default
 * line type 6.
 */
package com.melsanor.mrkaction;

public class MrkActionCloud extends MarkupCreationAction
{
	public MrkActionCloud()
	{
		super("ENTITIES_CLOUD");
		setSuppressNesting(false);
		setEntityClassName("com.melsanor.markupbean.MarkupCloud");
	}

	public int getDefaultLineType()
	{
		return 6;
	}
}
