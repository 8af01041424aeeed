package com.melsanor.mrkaction;

import com.melsanor.mrkaction.dialogs.MarkupEntityPropertiesDialog;

/**
 * Menu item that only opens the entity properties dialog.
 */
public class MrkActionModifyEntityProperties extends MrkActionMultiMenu
{       
     
    //=========================================================================
    //  Constructors and get/set methods
    //=========================================================================
    /**
     *  Constructor
     */     
    public MrkActionModifyEntityProperties()
    {
        super("MODIFY_ENTITY_PROPERTIES", "MODIFY_ENTITY_PROPERTIES_RMB", null);
    }

    //=========================================================================
    //  Menu Actions
    //========================================================================= 
    /**
    *  Switch based on menu choice and take the appropriate action       
    */
    public void choiceAction ()
    { 
        //  create and show the properties dialog
        MarkupEntityPropertiesDialog dialog = new MarkupEntityPropertiesDialog(getFrame());
        
        // All editing happens inside the dialog.
        dialog.setVisible(true);
    }
        
}
