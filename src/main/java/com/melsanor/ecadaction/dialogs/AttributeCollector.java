/*
 * Gathers every non-null attribute of each definition passed to nextDefinition into one vector,
 * which getAttributes returns as is after enumeration. getNumTypes reports one type, and getType
 * returns the constructor's type for any index.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Enumeration;
import java.util.Vector;

class AttributeCollector implements Vue2DEntityDefinitionEnumerator {
	private Vector attributes;
	private String type = null;
	private final BomDialog owner;

    public AttributeCollector(BomDialog owner, String type)
    {
        this.owner = owner;
        attributes = new Vector();
        this.type = null;
        this.type = type;
    }

	public int getNumTypes() {
		return 1;
	}

	public String getType(int which)
	{
		return type;
	}

	public void nextDefinition(Vue2DEntityDefinition def)
	{
		// Null definitions are skipped, and attributes repeated across definitions are all kept.
		if (def != null)
		{
			Enumeration attrs = def.getAttributes();
			while(attrs.hasMoreElements())
			{
				Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute)attrs.nextElement();
				if (attr != null)
				{
					attributes.addElement(attr);
				}
			}
		}
	}

    public Vector getAttributes() {
        return attributes;
    }
}
