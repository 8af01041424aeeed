package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

/**
 * This Vue2DEntityEnumerator is considered a utility class for the EcadActionNets
 * class.  It is passed to an enumeration as an argument and it takes care of receiving
 * the list of entities that are passed to it and collecting all entities that are pins
 * attached to a particular net.
 * @see EcadActionNets
 * @see Vue2DEntityEnumerator
 */
class PinsOnNetCollector implements Vue2DEntityEnumerator {
    
    /** This object owns this PinsOnNetCollector */
    private final EcadActionNets nets;
    
    /** This net-entity for which we are collecting pins */
    private final Vue2DEntity netEntity;
    
    /** This vector will receive all entities that we collect */
    private final Vector pins;
    
    /**
     * This constructor sets up a link to the action object that uses this collector,
     * the net entity of interest, and a vector in which to put collected pins for the net
     */         
    PinsOnNetCollector(EcadActionNets nets, Vue2DEntity netEntity, Vector pins) {
        super();
        this.nets = nets;
        this.netEntity = netEntity;
        // Matching pins are appended to the caller's vector, which is not cleared first.
        this.pins = pins;
    }
    
    /********************************************************************
         Implementation of Vue2DEntityEnumerator Interface
    *********************************************************************/
    /* one type */
    public int getNumTypes() {return 1;}
    
    /**
     * getNumTypes is 1, so only Pin entities are enumerated and every index maps to "Pin".
     */
    public String getType(int i) {return "Pin";}
    
    /**
     * -1 here and null from getEntityName ask for all pins, not a named subset.
     */
    public int getNumEntities(String type) {return -1;}
    
    public String getEntityName(String type, int i) {return null;}
    
    /** This gets called once per entity as the PCB is enumerated */
    public void nextEntity(Vue2DEntity entity) {
        Object netName = entity.getAttribute("Net");
        // Pins without a Net attribute are skipped. The attribute is the receiver of equals, so a
        // null net name on netEntity simply never matches.
        if ((null != netName)
         && (netName.equals(netEntity.getName())))
            pins.addElement(entity);
    }
}
