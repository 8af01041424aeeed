package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionEnumerator;

import java.util.Vector;

/**
 * The EcadActionViewEntityTypeFilter class uses this Vue2DEntityDefinitionEnumerator
 * to collect all the searchable mixed-mode types in the currently selected EDAFile
 * @see EcadActionViewEntityTypeFilter
 * @see Vue2DEntityDefinitionEnumerator
 *
 */
class SearchableTypeCollector implements Vue2DEntityDefinitionEnumerator {
    
    /** This vector will receive all the mixed mode types */
    Vector types;
    
    /** The action object which is the predecessor of this collector */
    private final EcadActionViewEntityTypeFilter filter;
    
    /**
     * This constructor links an action object to this collector
     * @param filter The predecessor action object
     */     
    private SearchableTypeCollector(EcadActionViewEntityTypeFilter filter) {
        super();
        this.filter = filter;
        // Each collector keeps its own list, starting empty.
        types = new Vector();
    }

	//************************************************************************
	//  implementation of Vue2DEntityDefinitionEnumerator
	//************************************************************************
	public int getNumTypes(){ return -1;}

	/**
	 * string that represents the type to access definition for
	 */
	public String getType(int i) {return null;}

	/**
     * this method is called for each definition found as a result of a getType call
     * @param def the definition found
     */
    public void nextDefinition(Vue2DEntityDefinition def) {
        // A type is kept only if it is both mixed and searchable. A type delivered twice is stored
        // twice.
        if (def.isMixed() && def.isSearchable())
            types.addElement(def.getType());
    }
    
    /** A utility routine that helps us create a table */    
    public String[] getTypes() {
        // The array is sized to the current count and filled in collection order. It is empty, not
        // null, when nothing matched, and changing it does not affect types.
        String finalTypes[] = new String[types.size()];
        types.copyInto(finalTypes);
        return finalTypes;
    }

    /** Package-level entry to the private constructor; the job argument is not used */
    SearchableTypeCollector(EcadActionViewEntityTypeFilter filter, ApplyAttributesJob job) {
        this(filter);
    }
}
