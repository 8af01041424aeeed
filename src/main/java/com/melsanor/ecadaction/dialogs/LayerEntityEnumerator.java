package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

/**
 * Gathers the entities reported by an enumeration into a list, over the types given by addType.
 */
class LayerEntityEnumerator implements Vue2DEntityEnumerator {
    
    Vector entities;
    Vector types;
    private final LayerDialog2 owner;
    
    LayerEntityEnumerator(LayerDialog2 owner) {
        this.owner = owner;
        entities = new Vector();
        types = new Vector();
    }
    
    /** get the number of simple types returned in this enumeration */
    
    public int getNumTypes() {
        if (types.size() > 0) {
            return types.size();
        } else {
            return -1;
        }
    }
    
    /** add a type to this enumeration */
    public void addType(String type) {
        types.addElement(type);
    }
    
    /** get a given index of the types (zero-based) */
    public String getType(int typeIdx) {
        return (String)types.elementAt(typeIdx);
    }
    
    /**
     * get the number of entities returned for a simple type in this enumberation.
     */
    public int getNumEntities(String simpleEntityType) {
        return -1;
    }
    
    /** get a given entity in a given type */
    public String getEntityName(String simpleEntityType, int entityIdx) {
        return null;
    }

    /** callback to notify the caller of the next entity encountered */
    public void nextEntity(Vue2DEntity entity) {
        entities.addElement(entity);
    }
    
    public Vector getEntities() {
        return entities;
    }

}
