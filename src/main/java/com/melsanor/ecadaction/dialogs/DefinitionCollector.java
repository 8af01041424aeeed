/*
 * Accumulates every definition passed to nextDefinition, nulls included, in a vector created at
 * construction, and getDefinitions returns that same vector. getNumTypes gives -1, and getType
 * gives null for any index.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Vector;

class DefinitionCollector implements Vue2DEntityDefinitionEnumerator {
	Vector definitions;
	private final DefinitionListDialog owner;

	DefinitionCollector(DefinitionListDialog owner)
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
