/*
 * Collects entities for the pin matrix dialog. It is a Vue2DEntityEnumerator whose nextEntity
 * callback appends each entity to a Vector that is read back through getEntities. addType and
 * getType keep an ordered list of type names.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

class PageEntityEnumerator implements Vue2DEntityEnumerator {
    
    private final PinMatrixDialog owner;
    Vector entities;
    Vector types;    
    
    PageEntityEnumerator(PinMatrixDialog owner) {    
        this.owner = owner;
        entities = new Vector();
        types = new Vector();
    }
    
    /**
     * Returns -1 instead of 0 when no type has been added.
     */
    public int getNumTypes() {	
        if (types.size() > 0) {
            return types.size();
        }
        return -1;
    }
    
    public void addType(String type) {
        types.addElement(type);
    }

    public String getType(int i) {
        return (String)types.elementAt(i);
    }

    /**
     * Per-type counts and names are not offered: -1 and null are returned for every type.
     */
    public int getNumEntities(String type) {
        return -1;
    }

    public String getEntityName(String type, int entityNum) {
        return null;
    }

    public void nextEntity(Vue2DEntity ent) {
        entities.addElement(ent);
    }

    public Vector getEntities() {
        return entities;
    }
        
}
