package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

/**
 * This Vue2DEntityEnumerator is a utility class for the EcadActionBasicNavigationPanel
 * class.  It is passed to an enumeration of the Net entities and collects every net
 * whose name matches the Net attribute of a given entity.
 * @see EcadActionBasicNavigationPanel
 * @see Vue2DEntityEnumerator
 */
class NetPinFinder implements Vue2DEntityEnumerator {
    
    /** This object owns this NetPinFinder */
    private final EcadActionBasicNavigationPanel panel;
    
    /** The entity whose Net attribute is matched */
    private final Vue2DEntity netEntity;
    
    /** This vector will receive all entities that we collect */
    private final Vector matches;
    
    /**
     * This constructor sets up a link to the panel that uses this collector,
     * the entity of interest, and a vector in which to put the matching nets
     */
    NetPinFinder(EcadActionBasicNavigationPanel panel, Vue2DEntity netEntity, Vector matches) {
        super();
        this.panel = panel;
        this.netEntity = netEntity;
        this.matches = matches;
    }
    
    /********************************************************************
         Implementation of Vue2DEntityEnumerator Interface
    *********************************************************************/
    
    public int getNumTypes() {return 1;}
    
    /**
     * With getNumTypes at 1, only the Net type is enumerated, so every index maps to "Net".
     */
    public String getType(int i) {return "Net";}
    
    /**
     * Returning -1 here and null from getEntityName asks for every Net entity, not a named subset.
     */
    public int getNumEntities(String type) {return -1;}
    
    public String getEntityName(String type, int i) {return null;}
    
    /** This gets called once per entity as the PCB is enumerated */
    public void nextEntity(Vue2DEntity entity) {
        // netEntity must carry a Net attribute, since equals is invoked on it. A net whose name
        // matches is appended on each call, with no duplicate check.
        if (netEntity.getAttribute("Net").equals(entity.getName()))
            matches.addElement(entity);
    }
}
