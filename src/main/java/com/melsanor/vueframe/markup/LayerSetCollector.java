/*
 * Gathers entities during an enumeration: callers add wanted type names, pass the collector to
 * enumEntities, which hands each entity to nextEntity, then read the accumulated Vector from
 * getEntities.
 */
package com.melsanor.vueframe.markup;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

/**Collects the entities of the requested types.*/
class LayerSetCollector implements Vue2DEntityEnumerator {
	Vector entities, types;
	
	private final MarkupLayerSetHandler owner;
	
	LayerSetCollector(MarkupLayerSetHandler owner) {
		this.owner = owner;
			entities = new Vector();
			types = new Vector();
	}
	
	public int getNumTypes() {
		// With no types added this reports -1, not 0.
		if(types.size() > 0)
			return types.size();
		else return -1;
	}
	
	public void addType(String s) {
		types.addElement(s);
	}
	
	public String getType(int i) {
		return (String)types.elementAt(i);
	}
	
	public int getNumEntities(String s) {
		return -1;
	}
	
	public String getEntityName(String s1, int i) {
		return null;
	}
	
	public void nextEntity(Vue2DEntity e) {
		entities.addElement(e);
	}
	
	public Vector getEntities() {
		// Returns the field itself, so later nextEntity calls still show up in it.
		return entities;
	}
}
