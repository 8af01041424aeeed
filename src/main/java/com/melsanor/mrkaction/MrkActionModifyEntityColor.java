package com.melsanor.mrkaction;

import com.melsanor.mrkaction.dialogs.EntityColorDialog;

/**
 * Menu item that opens the entity color dialog; it has no choice list, and updateData has nothing
 * to refresh.
 */
public class MrkActionModifyEntityColor extends MrkActionMultiMenu
{    
    //=========================================================================
    //  Constructors and get/set methods
    //=========================================================================
    /**
     *  Constructor
     */     
    public MrkActionModifyEntityColor ()
    {
     	//  Call parent constructor with no list of labels
    	super("MODIFY_ENTITY_COLOR", "MODIFY_ENTITY_COLOR_RMB", null);
    }
    
    //=========================================================================
    //  Menu Action
    //========================================================================= 
    /**
    *  Switch based on menu choice and take the appropriate action       
    */
    public void choiceAction ()
    { 
        //  create and show the dialog
        EntityColorDialog dialog = new EntityColorDialog(getFrame()); 
        // The dialog does all the work, so this action keeps no state.
        dialog.setVisible(true);
    }

    //=========================================================================
    //  Event Handling
    //=========================================================================
    /**
     *      update the data for this menu 
     */          
    public void updateData ()
    {    
    }
}
