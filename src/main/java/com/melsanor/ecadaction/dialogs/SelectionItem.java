package com.melsanor.ecadaction.dialogs;

/**
 * One entry of the design info dialog: an entity of a type (EntityTypeInfo) by name, and the
 * page it is on.
 */
class SelectionItem
{
	private final EntityTypeInfo type;
	private final String name;
	private final int page;

	SelectionItem(EntityTypeInfo type, String name, int page)
	{
		this.type = type;
		this.name = name;
		this.page = page;
	}

	EntityTypeInfo getTypeInfo()
	{ return type; }

	String getName()
	{ return name; }

	/**
	 * A page of 0 or less makes updateItemSelection select on the current page.
	 */
	int getPage()
	{ return page; }
}
