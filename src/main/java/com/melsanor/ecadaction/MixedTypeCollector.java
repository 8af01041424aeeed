package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Vector;

/**
 * The EcadActionBrowseTips class uses this Vue2DEntityDefinitionEnumerator
 * to collect all the mixed-mode types in the currently selected EDAFile
 * @see EcadActionBrowseTips
 * @see Vue2DEntityDefinitionEnumerator
 *
 */
class MixedTypeCollector implements Vue2DEntityDefinitionEnumerator {
    
    /** The action object that owns this collector */
    private final EcadActionBrowseTips browseTips;
    
    /** This vector will receive all the mixed mode types */
    private final Vector types;

    /**
     * This constructor links an action object to a vector in which to store the types
     * @param browseTips The owning action object
     * @param types A vector in which to place all the mixed types discovered
     */     
    MixedTypeCollector (EcadActionBrowseTips browseTips, Vector types) {
        super();
        this.browseTips = browseTips;
        // The caller owns the vector. Results are appended to whatever it already holds, and it is
        // never cleared here.
        this.types = types;
    }
    
    //************************************************************************
	//   implementation of Vue2DEntityDefinitionEnumerator 
	//************************************************************************

    /** Overridden method from Vue2DEntityDefinitionEnumerator interface */
    public int getNumTypes() {return -1;}
    
    /** Overridden method from Vue2DEntityDefinitionEnumerator interface */
    public String getType(int i) {return null;}
    
    /** Overridden method from Vue2DEntityDefinitionEnumerator interface */
    public void nextDefinition(Vue2DEntityDefinition definition) {
        // getNumTypes at -1 asks for every definition, so the filtering happens here: only mixed
        // definitions contribute their type name. A type delivered twice is stored twice.
        if (definition.isMixed())
            types.addElement(definition.getType());
    }
}
