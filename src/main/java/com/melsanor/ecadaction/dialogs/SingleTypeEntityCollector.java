/*
 * Entity enumerator that appends every entity it is given to one vector. setType narrows what it
 * reports to a single type; until then getNumTypes gives -1 and getType gives null.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

class SingleTypeEntityCollector implements Vue2DEntityEnumerator {
	Vector entities;
	String type;

	private final DefinitionListDialog owner;

	SingleTypeEntityCollector(DefinitionListDialog owner)
	{
		this.owner = owner;
		entities = new Vector();
		type = null;
	}

	public int getNumTypes()
	{
		if (type != null) {
			return 1;
		} else {
			// No type was set through setType
			return -1;
		}
	}

	public void setType(String t)
	{
		type = t;
	}

	/**
	 * Returns the single type for any index, or null if none was set.
	 */
	public String getType(int which)
	{
		return type;
	}

	public int getNumEntities(String type)
	{ return -1; }

	public String getEntityName(String type, int which)
	{ return null; }

	/**
	 * No filtering happens here; each entity handed in is appended.
	 */
	public void nextEntity(Vue2DEntity ent)
	{
		entities.addElement(ent);
	}

	public Vector getEntities()
	{ return entities; }
}
