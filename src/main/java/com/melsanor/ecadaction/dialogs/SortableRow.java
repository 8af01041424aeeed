package com.melsanor.ecadaction.dialogs;

/**
 * A design rule of the check dialog: checked or not, its name and limit; type 0 takes an
 * Integer limit, -1 a limit that cannot be edited, any other a Double.
 */
class SortableRow
{
	private boolean checked;
	private final String name;
	private Object value;
	private final int type;

	SortableRow(String name, Object value, int type)
	{
		// A new rule starts checked.
		this.checked = true;
		this.name = name;
		this.value = value;
		this.type = type;
	}

	boolean isChecked()
	{ return checked; }

	void setChecked(boolean checked)
	{ this.checked = checked; }

	String getName()
	{ return name; }

	Object getValue()
	{ return value; }

	int getType()
	{ return type; }

	/**
	 * The setters do not check the type. The caller picks the one that matches getType.
	 */
	void setIntValue(Integer value)
	{ this.value = value; }

	void setDoubleValue(Double value)
	{ this.value = value; }
}
