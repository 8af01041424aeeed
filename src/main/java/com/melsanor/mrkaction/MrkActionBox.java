/*
 * Creation action for rectangle markups from the ENTITIES_BOX key, with nesting allowed and
 * default fill type 0.
 */
package com.melsanor.mrkaction;

public class MrkActionBox extends MarkupCreationAction
{

	public MrkActionBox()
	{
		super("ENTITIES_BOX");
		setSuppressNesting(false);
		setEntityClassName("com.melsanor.markupbean.MarkupRectangle|Box");
	}

	protected int getDefaultFillType()
	{
		return 0;
	}
}
