package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

/**
 * This Vue2DEntityEnumerator is also considered as a utility class for the EcadActionComponents class.
 * It is passed to an enumeration and it takes care of receiving the list entities that are passed to it
 * and collecting all entities that are pins.
 * @see EcadActionComponents
 * @see Vue2DEntityEnumerator
 */
class PinCollector implements Vue2DEntityEnumerator {
    
    /** This object own this PinCollector */
    private final EcadActionComponents components;
    
    /** This vector will receive all entities that we collect */
    private final Vector pins;
    
    /**
     * This constructor sets up a link to the action object using this PinCollector
     * also a place to put the collected pins.
     */ 
    PinCollector(EcadActionComponents components, Vector pins) {
        super();
        this.components = components;
        // The collected pins are appended to the caller's vector, which is not cleared first.
        this.pins = pins;
    }
    
    /********************************************************************
         Implementation of Vue2DEntityEnumerator Interface
    *********************************************************************/
    /** 
     * Called when starting - the return indicates the number of different types of 
     * entities we want to enumerate
     */
    public int getNumTypes() {return -1;}
    
    /**
     * called once for each type we asked for
     */
    public String getType(int i) {return null;}
    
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
    
    /** This gets called once per entity as the PCB is enumerated */
    public void nextEntity(Vue2DEntity entity) {
        // Since getNumTypes returns -1, entities of every type arrive here and only those of type
        // "Pin" are kept. The literal comes first so that a null type gives false instead of an
        // exception.
        if ("Pin".equals(entity.getType()))
            pins.addElement(entity);
    }
}
