/*
 * Collects the entities of one type into a vector the caller owns, so the caller reads its results
 * after the enumeration ends.
 */
package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

/**
 * Collects the entities of one type for a navigation panel's table, into the caller's vector.
 */
class EntityCollector implements Vue2DEntityEnumerator {

    private final EcadActionBasicNavigationPanel panel;

    private final String type;

    private final Vector entities;

    EntityCollector(EcadActionBasicNavigationPanel panel, String type, Vector entities) {
        this.panel = panel;
        this.type = type;
        this.entities = entities;
    }

    public int getNumTypes() {return 1;}

    public String getType(int i) {return type;}

    public int getNumEntities(String type) {return -1;}

    public String getEntityName(String type, int i) {return null;}

    /**
     * Adds every entity passed in without checking its type. The one type asked for is named only
     * through getNumTypes and getType.
     */
    public void nextEntity(Vue2DEntity entity) {
        entities.addElement(entity);
    }
}
