/*
 * Gathers the displayable attributes of one type's definition into a vector the caller owns. It
 * names exactly one type through getNumTypes and getType.
 */
package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects the displayable attributes of one type's definition (the columns of a navigation
 * panel's table), into the caller's vector.
 */
class EntityDefinitionCollector implements Vue2DEntityDefinitionEnumerator {

    private final EcadActionBasicNavigationPanel panel;

    private final String type;

    private final Vector attributes;

    EntityDefinitionCollector(EcadActionBasicNavigationPanel panel, String type, Vector attributes) {
        this.panel = panel;
        this.type = type;
        this.attributes = attributes;
    }

    public int getNumTypes() {return 1;}

    public String getType(int i) {return type;}

    /**
     * Attributes are appended in the definition's enumeration order, and attributes that are not
     * displayable are skipped. If more than one definition were passed in, their attributes would
     * be added one after another into the same vector.
     */
    public void nextDefinition(Vue2DEntityDefinition definition) {
        for (Enumeration e = definition.getAttributes(); e.hasMoreElements();) {
            Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) e.nextElement();
            if (attr.isDisplayable())
                attributes.addElement(attr);
        }
    }
}
