package com.melsanor.smaction;

import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.smaction.dialogs.SMVueColorDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.Color;

/**
 * This class shows the entity color dialog based on the selection in the model tree.
 */
@SuppressWarnings("serial")
public final class SMActionEntityColor extends VueActionMultiMenu {
    //=========================================================================
    //Class variables
    //=========================================================================
    private final static String colorMenuKey = "SMVIEW_COLOR";

    //=========================================================================
    //Public Constructor
    //=========================================================================
    
    /**
    * This default constructor
    */
    public SMActionEntityColor() {
   
        super(colorMenuKey);        
   
        /* listens for collaboration events */
        this.setCollaborationEventListener(true);
    }
    //=========================================================================
    //package Methods
    //=========================================================================
    Color getCommonColor(VueEntity[] entities){
        // Returns the color shared by all entities, or null when they differ. Null attributes are
        // skipped until a first color is found, but a null after that counts as a difference.
        // Example: red, red gives red; null, red gives red; red, null gives null; red, blue gives
        // null; an empty array gives null.
        Color color = null;
        for(int i = 0; i < entities.length; i++){
            VueEntity entity = entities[i];
            Object colorAtribute = getPerformer().getController().get3DController().
                    getEntityAttributes(entity).getEffectiveAttribute(VueEntityAttributes.ATTRIB_COLOR);
            if (color == null){
                // The attribute is cast to Color, so it must be a Color or null.
                color = (Color)colorAtribute;
            } else if (color.equals(colorAtribute)==false){
                return null;
            }
        }
        return color;
    }
    //=========================================================================
    //Interface Methods
    //=========================================================================
    
    
    /**
     * This method is invoked by Menu processing logic in Vueframe when users choose this menu
     * @param choice the choice index
     */
    public void choiceAction(int choice) {
      
        VueEntity [] entities = getPerformer().getController().get3DController().
                                getSelector().get();
        // With no selection, a single null entity is used for both the color lookup and the write
        // below.
        if (entities == null) {
            entities = new VueEntity[1];
            entities[0] = null;
        }
        SMVueColorDialog dialog = new SMVueColorDialog(getFrame());
        dialog.setColor(getCommonColor(entities));
        dialog.show();
  
        // isAccepted is read as soon as show returns.
        if (dialog.isAccepted()) {
            // The chosen color is written to every entity as a user attribute.
            for(int i = 0; i < entities.length; i++){
                VueEntity entity = entities[i];
                getPerformer().getController().get3DController().getEntityAttributes(entity).
                        setUserAttribute(VueEntityAttributes.ATTRIB_COLOR, dialog.getColor());
            }
        }
    }
    
    /**
     * Handle the file events that propagate from VUE. 
     * @param event the event received
     */
    public void onFileEvent(VueEvent event)
    {
        switch (event.getEvent()) {
            // Only file events 1 and 6 change the enabled state here.
            case 1:    
                setEnabledByCurrentState();
                break;
            case 6: 
                setEnabled(false);
                break;
        }
    }
}
