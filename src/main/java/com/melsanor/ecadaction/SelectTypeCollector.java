package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Vector;

/**
 * The EcadActionSelect class uses this Vue2DEntityDefinitionEnumerator
 * to collect all the mixed-mode types in the currently selected EDAFile
 *
 */
class SelectTypeCollector implements Vue2DEntityDefinitionEnumerator {
    
    /** This EcadActionSelect object own this SelectTypeCollector */
    private final EcadActionSelect select;
    
    /** This vector will receive all the mixed mode types */
    private final Vector types;
    
    /**
     * This constructor links an action object to a vector in which to store the types
     * @param select The user's action object
     * @param types A vector in which to place all the mixed types discovered
     */     
    SelectTypeCollector (EcadActionSelect select, Vector types) {
        super();
        this.select = select;
        // Types are appended to the caller's vector, which is not cleared first.
        this.types = types;
    }
    
    //************************************************************************
	//   Implementation of Vue2DEntityDefinitionEnumerator Interface
	//************************************************************************
    
    /** Indicates we will be going through all types */
    public int getNumTypes() {return -1;}
    
    /** This parameter won't matter */
    public String getType(int i) {return null;}
    
    /** Overridden method from Vue2DEntityDefinitionEnumerator interface */
    public void nextDefinition(Vue2DEntityDefinition definition) {
        // getNumTypes at -1 asks for every definition, so only mixed ones are kept here. No
        // duplicate check is made.
        if (definition.isMixed()) {
            types.addElement(definition.getType());
        }
    }
}
