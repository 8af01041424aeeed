/*
 * Entity enumerator that asks for a single type. It adds an entity to the caller's vector only
 * when the owner's typeOf result equals entityType and the entity is not already there, so results
 * accumulate in that shared vector.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

class EntityCollector implements Vue2DEntityEnumerator {
	private final String type;
	private final String entityType;
	private final Vector found;
    private final SelectionDialog owner;

	EntityCollector(SelectionDialog owner, String entType, String entityType, Vector foundVect)
	{
        this.owner = owner;
		found = foundVect;
		type = entType;
		this.entityType = entityType;
	}

	public int getNumTypes()
	{ return  1; }

	public String getType(int which)
	{
		// Only index 0 yields the type; any other index yields null.
		if (which == 0) {
			return type;
		} else {
			return null;
		}
	}

	public int getNumEntities(String ent)
	{ return -1; }

	public String getEntityName(String ent, int which)
	{ return null; }

	public void nextEntity(Vue2DEntity ent)
	{
		// indexOf scans the whole vector with equals, so each entity costs a linear pass but is
		// never added twice.
		if (entityType.equals(SelectionDialog.typeOf(owner, ent)) && found.indexOf(ent) == -1) {
			found.addElement(ent);
		}
	}
}
