package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

/**
 * The EcadActionFollowLink object uses this Vue2DEntityEnumerator class to collect a specified type of 
 * entities in the active ecad-file
 * @see EcadActionFollowLink
 * @see Vue2DEntityEnumerator
 */

class FollowLinkCollector implements Vue2DEntityEnumerator{
    
    /** This structure will receive all of the entities by type */
    Vector entities;
    
    /** This Vector will store all of the types */
    Vector types;
    
    /** The action object that owns this class */
    private final EcadActionFollowLink followLink;
    
    /**
     * This constructor links an action object to this collector
     */ 
    FollowLinkCollector(EcadActionFollowLink followLink){
        super();
        this.followLink = followLink;
        // Each collector starts with its own empty vectors, and the results are read back through
        // getEntities.
        entities = new Vector();
        types = new Vector();
    }
    
    //*****************************************************************
    // Implementation of the Vue2DEntityEnumerator interface
    //*****************************************************************
    
    /** 
     * Returns the number of types to enumerate, or -1 when no types were added
     * and all types are enumerated. The viewer then calls getType(int i) for
     * each index to get the "i"th type name.
     */
    public int getNumTypes() {
        // An empty type list yields -1, which asks for every type, so a collector with no addType
        // call collects all entities.
        if (types.size() > 0)
            return types.size();
        else
            return -1;
    }
	
	/**  
	  A public method to add a type to the list of types being enumerated
    */ 
    public void addType(String type){
      // Types have to be added before the enumeration starts, since getNumTypes reads the count
      // then. Duplicates are not filtered.
      types.addElement(type);
    }
    
    /**
     * called once for each type we asked for
     */
    public String getType(int i) {
        // i must lie in 0 to types.size()-1; other indexes throw ArrayIndexOutOfBoundsException.
        return (String)types.elementAt(i);
    }
    
    /**
     * an enumeration behavior optimization
     * Return the number of entities that you'd like to enumerate of this 
     * type.  Return -1 to enumerate all.
     */
    public int getNumEntities(String type) {return -1;}
    
    /**
     * an enumeration behavior optimization
     * Return the name of the entity you'd like to enumerate of this type.
     * Return null to enumerate all name entities of this type.
     */
    public String getEntityName(String type, int i) {return null;}
    
    /**
     * This gets called once per entity as the PCB is enumerated
     */
    public void nextEntity(Vue2DEntity entity) {
        // No filtering here: every delivered entity is kept, in delivery order.
        entities.addElement(entity);
    }

    /**
     * Returns the entities found by the enumeration
     */ 
    public Vector getEntities(){
        // This is the live vector, so a later enumeration with the same collector appends to it.
        return entities;
    }
}
