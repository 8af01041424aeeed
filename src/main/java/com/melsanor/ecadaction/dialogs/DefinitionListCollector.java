/*
 * Appends each definition it receives, nulls included, to its own vector, and getDefinitions hands
 * back that vector itself. It reports -1 types and a null name for any type index.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Vector;

class DefinitionListCollector implements Vue2DEntityDefinitionEnumerator {
	Vector definitions;

	private final ContainerDialog owner;

	DefinitionListCollector(ContainerDialog owner)
	{
		this.owner = owner;
		definitions = new Vector();
	}

	public int getNumTypes()
	{ return -1; }

	public String getType(int which)
	{ return null; }

	public void nextDefinition(Vue2DEntityDefinition def)
	{
		definitions.addElement(def);
	}

	public Vector getDefinitions()
	{ return definitions; }
}
