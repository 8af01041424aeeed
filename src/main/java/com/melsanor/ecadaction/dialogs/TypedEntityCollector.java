/*
 * Collects every entity it is handed into one vector, and reports the types added through addType
 * in insertion order. With no types added, getNumTypes returns -1.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

class TypedEntityCollector implements Vue2DEntityEnumerator 
{
	Vector entities;
	Vector types;

	private final ContainerDialog owner;

	/**
	 * All types will be included unless types are added.
	 */
	TypedEntityCollector(ContainerDialog owner)
	{
		this.owner = owner;
		entities = new Vector();
		types = new Vector();
	}

	public int getNumTypes()
	{
		if (types.size() > 0) {
			return types.size();
		} else {
			// Nothing was added through addType
			return -1;
		}
	}

	/**
	 * Duplicates are not checked, so adding a type twice counts it twice in getNumTypes.
	 */
	public void addType(String type)
	{
		types.addElement(type);
	}

	/**
	 * The index must be below the number of added types; with none added, any index throws.
	 */
	public String getType(int which)
	{
		return (String) types.elementAt(which);
	}

	public int getNumEntities(String type)
	{ return -1; }

	public String getEntityName(String type, int which)
	{ return null; }

	public void nextEntity(Vue2DEntity ent)
	{
		entities.addElement(ent);
	}

	public Vector getEntities()
	{ return entities; }
}
