package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.mrkaction.dialogs.MoveToLayerDialog;

/**
 * Moves the selected entity to another layer, with the layer combo shared through
 * MrkActionMarkupLayersCombo.
 */
public class MrkActionModifyEntityLayer extends MrkActionMultiMenuWithCombo
{    
    //=========================================================================
    //  Constructors and get/set methods
    //=========================================================================
    /**
     *  Constructor
     */     
     public MrkActionModifyEntityLayer ()
     {
        super("MODIFY_MARKUP_LAYERS", "MODIFY_MARKUP_ENTITY_LAYER_RMB", null);
        
		setMenuImagePriority((byte) -1);
               
        //use shared choice section
        setCombo(new MrkActionMarkupLayersCombo());
        setForceComboView(false);        
     }
     
    //=========================================================================
    //  Menu Action()
    //=========================================================================  
    /**
     * Switch based on the menu choice and take the appropriate action       
     */
    public void choiceAction()
    {
        // call button action to operate dialog
        buttonPressed();
    }

    //=========================================================================
    //  Button Pressed
    //=========================================================================
     /**
     * Opens the modal layer dialog and moves the selected entity to the chosen layer
     * of the same markup. Does nothing during a collaboration session.
     */     
    public void buttonPressed ()
    {
	    MarkupEntity entity = getMarkupBean().selectionGetEntity();
	    
	    boolean lock = false;
	    // Moving layers is blocked while a collaboration session is in progress.
	    if (getPerformer().getCollaborationBean() != null && getPerformer().getCollaborationBean().isInSession()) {
            lock = true;
	    }
	    //
	    if (entity != null && lock == false)
	    {
			MoveToLayerDialog dialog = new MoveToLayerDialog (getFrame());
			
			//  get the layers for the target markup
			dialog.setLayers(getMarkupBean().getActiveMarkup().getLayers());						
			
			// select the current layer
			dialog.selectLayer(entity.getMarkupLayer());
			
			//  show the dialog and wait for closure		
			dialog.show();
			
			if (dialog.isAccepted())
			{
				MarkupLayer selectedLayer = dialog.getSelectedLayer();
				
				// An accepted dialog with no layer chosen changes nothing.
				if (selectedLayer == null)
				{
				    return;
				}
				
				MarkupEntitySpec spec = getMarkupBean().getMarkupEntitySpec(entity);				
		
				//
	   			//	check that we are moving only within the current markup
				//
				if (selectedLayer.getMarkup() == spec.getMarkup())
				{
					spec.setMarkupLayer(selectedLayer);
					
					// The changed spec must be written back through the bean to take effect on the
					// entity.
					getMarkupBean().setMarkupEntitySpec(entity, spec);
					
				} // target markup matches current markup
			} 
	    } 
    }   

}
