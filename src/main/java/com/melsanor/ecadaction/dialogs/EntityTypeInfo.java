/*
 * Holds one entity type's name, count and paired name and value arrays as given at construction.
 * Only the label can change later, through setLabel, and it stays null until set; the arrays are
 * returned as stored.
 */
package com.melsanor.ecadaction.dialogs;

class EntityTypeInfo 
{
	private String name;
	private String label;
	private int count;
	private String[] names;
	private String[] values;
	
	private final SelectionDialog owner;

	EntityTypeInfo(SelectionDialog owner, String type, int cnt, String[] nms, String[] vals)
	{
		this.owner = owner;
		name = type;
		count = cnt;
		names = nms;
		values = vals;
	}

	String getName()
	{ return name; }

	String getLabel()
	{ return label; }

	void setLabel(String lbl)
	{ label = lbl; }

	int getCount()
	{ return count; }

	String[] getNames()
	{ return names; }

	String[] getValues()
	{ return values; }
}
