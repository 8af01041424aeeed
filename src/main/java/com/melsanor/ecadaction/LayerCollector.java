package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityEnumerator;

import java.util.Vector;

/**
 * The EcadActionViewLayers object uses this Vue2DEntityEnumerator class to collect all the layers in the Layer Manager
 * @see EcadActionViewLayers
 * @see Vue2DEntityEnumerator
 */

class LayerCollector implements Vue2DEntityEnumerator{
    
    /** This structure will receive all of the entities by layer */
    Vector entities;
    
    /** This Vector will store all of the layers */
    Vector layerNames;
    
    /** The action object that owns this class */
    private final EcadActionViewLayers viewLayers;
    
    /**
     * This constructor links an action object to this collector
     */ 
    LayerCollector(EcadActionViewLayers viewLayers){
        super();
        this.viewLayers = viewLayers;
        entities = new Vector();
        // Each collector starts with its own empty vectors, and the results are read back through
        // getEntities.
        layerNames = new Vector();
    }
    
    //*****************************************************************
    // Implementation of the Vue2DEntityEnumerator interface
    //*****************************************************************
    
    /** 
     * Tells you whether we are enumerating by layer or not. If this method returns 
     * -1, we are not enumerating by type. Otherwise, you need to specify the number of 
     * different types of entities that are selected for viewing during the process. 
     * The viewer will then use the indices defined in the Vue2DEntityEnumerator 
     * interface to select the "i"th layer name in your list by calling the getType(int i) 
     * method. Note that your call to the getType method with the "i"th index should return 
     * the same "ith layer name".
     */
    public int getNumTypes() {
        // Layer names travel through the type slots of the enumerator interface. With no names
        // this returns -1, so every entity is enumerated regardless of layer.
        if (layerNames.size() > 0)
            return layerNames.size();
        else
            return -1;
    }
	
	/**  
	  A public method to add a layer to the list of layers being enumerated
    */ 
    public void addLayerName(String layerName){
      // Names must be added before the enumeration starts. The order of addition fixes the index
      // getType answers for; for example, the second name added is index 1.
      layerNames.addElement(layerName);
    }
    
    /**
     * called once for each type we asked for
     */
    public String getType(int i) {
        // i must lie in 0 to layerNames.size()-1; other indexes throw
        // ArrayIndexOutOfBoundsException.
        return (String)layerNames.elementAt(i);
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
       
        // The entity's layer is not checked here; selection by layer rests on the names handed out
        // through getType.
        entities.addElement(entity);
       
    }
    
    /**
     * Returns the entities found by the enumeration
     */ 
    public Vector getEntities(){
        // This is the live vector, so later enumerations with the same collector append to it.
        return entities;
    }
}
