package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;
import com.melsanor.vuebean.Vue2DController;

import java.util.Vector;

/** This Vue2DEntityEnumerator resolves the Net attribute of each
 * enumerated entity to its Net entity and collects those nets in the
 * vector that is passed in
 */
class NetEntityResolver implements Vue2DEntityEnumerator {

    /** This is the Vue2DController that we will query */
    private final Vue2DController controller;

    /** This vector receives all the net entities */
    private final Vector results;

    /**
     * This constructor sets up the controller to query and the vector
     * that we will use to collect the net entities
     */
    NetEntityResolver(Vue2DController controller, Vector results) {
        super();
        this.controller = controller;
        // The resolved nets are appended to the caller's vector, which is not cleared first.
        this.results = results;
    }

    /********************************************************************
         Implementation of Vue2DEntityEnumerator Interface
    *********************************************************************/
    /* all types */
    public int getNumTypes() {return -1;}

    /**
     * Every type is requested, as getNumTypes returns -1.
     */
    public String getType(int i) {return null;}

    public int getNumEntities(String type) {return -1;}

    public String getEntityName(String type, int i) {return null;}

    /** This gets called once per entity as the PCB is enumerated */
    public void nextEntity(Vue2DEntity entity) {
        Object netName = entity.getAttribute("Net");
        // Only a String attribute can be looked up by name; other values are skipped.
        if ((null != netName) && (netName instanceof String)) {

            // resolve the net
            Vue2DEntity netEntity = controller.getEntity("Net", (String)netName);
            // Names with no Net entity are dropped. Entities sharing one net each add it again, so
            // results can hold the same net several times.
            if (null != netEntity)
                results.addElement(netEntity);
        }
    }
}
