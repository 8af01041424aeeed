/*
 * Enumerator that appends each definition it receives to the owner dialog's definitions vector. It
 * reports -1 types and a null type name.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

class DefinitionAdder implements Vue2DEntityDefinitionEnumerator
{
    private final VisibilityDialog owner;
		
	DefinitionAdder(VisibilityDialog owner)
	{
        this.owner = owner;
	}
	
	public int getNumTypes() 
	{ return -1; }
	public String getType(int which) 
	{ return null; }
	
	public void nextDefinition(Vue2DEntityDefinition def)
	{ 
		// If the owner has no vector yet, the definition is dropped instead of failing.
		if (owner.definitions == null) return;
		owner.definitions.addElement(def);
	}
}
