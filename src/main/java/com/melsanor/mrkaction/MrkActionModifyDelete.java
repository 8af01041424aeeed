/*
 * Builds a two-item menu: delete the selected markup entity, or delete all entities through the
 * markup bean. After either action, updateData recomputes which items are enabled. Item 0 needs a
 * selected entity that isDeletable accepts. Item 1 needs an active markup with at least one
 * deletable entity on a layer that is not read-only. isDeletable rejects only entities whose full
 * spec is a PointerSpec or SignOffSpec. File events also rerun updateData once a markup bean is
 * present.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntityImpl;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.markupbean.PointerSpec;
import com.melsanor.markupbean.SignOffSpec;
import com.melsanor.util.Messages;
import com.melsanor.vuebean.event.VueEvent;

public class MrkActionModifyDelete extends MrkActionMultiMenu
{   
    //=========================================================================
    //  Constructors
    //=========================================================================
    private static final String [] labels = {"Delete", "DeleteAll"};
    private static final String [] keys = {"MODIFY_DELETE", "MODIFY_DELETE_ALL"};
    
    /**
     *  Constructor
     */     
    public MrkActionModifyDelete()
    {   
        // No label or shortcut is passed; keys and labels pair up by index, so choice 0 is
        // MODIFY_DELETE and choice 1 is MODIFY_DELETE_ALL.
        super(null, null, keys, labels); 
                                
        setMenuImagePriority((byte) -1);
        setCheckboxes(false);  
        setExclusion(false);                
    }
       
    //=========================================================================
    //  Menu Actions
    //=========================================================================    
    /**
     *      Switch based on the menu choice and take the appropriate action
     *      
     *      @param choiceIndex index of selected choice 
     */
    public void choiceAction(int choiceIndex)
    {  
        // Any index other than 0 or 1 does nothing.
        switch( choiceIndex )
        {
            case 0 : 
            {  
                MarkupEntity entity = getMarkupBean().selectionGetEntity();

                if (entity == null)
                {
                    Messages.debugMsg("no selected entity");
                    return;
                }

                getMarkupBean().removeMarkupEntity(entity);

				// Refresh the enabled states, since the selection and the set of entities have
				// changed.
				updateData();
 
            }  break;   
    				
    		case 1 : 
            {  
				getMarkupBean().removeMarkupEntities();
				updateData();
			 
            } break;
        }

    }
    
    //=========================================================================
    //  Event Handlers
    //=========================================================================

	/**
     *  update the menu data to match the current state
     */
    public void updateData()
    {
        //  if there is a selected entity
        MarkupEntity entity = getMarkupBean().selectionGetEntity();
        
        // This null check is what disables Delete for an empty selection, because isDeletable
        // returns true for null.
        boolean available = (getMarkupBean().selectionGetEntity() != null);
        
        if (!isDeletable(entity)) {
        	available = false;
        }
        
        setEnabledChoice(0, available);
        
        if (getMarkupBean().getActiveMarkup() != null) {
        	//
        	//  test to see if there are any markups that are available for delete
        	//
        	MarkupLayer[] layers = getMarkupBean().getActiveMarkup().getLayers();
        
        	// Despite its name, this flag turns true once a deletable entity is found, and that
        	// stops the layer loop early.
        	boolean empty = false;
        	for (int ith = 0; !empty && ith < layers.length; ith++) {
        	
        		// Entities on read-only layers never count, so a markup whose only entities sit on
        		// such layers leaves Delete All disabled.
        		if (layers[ith].isReadOnly())
        		{
        			//  cannot modiffy a read only layer
        			continue;
        		}
        	
        		MarkupEntity[] entities = layers[ith].getEntities();
        	
        		// A layer that returns a null entity array is treated as having no entities.
        		for (int jth = 0; entities != null && jth < entities.length; jth++) {
        			if (isDeletable(entities[jth])) {
        				empty = true;
        				break;
        			}
				} // entities 
			} // layers 
        
        	setEnabledChoice(1, empty);
        } else {
        	setEnabledChoice(1, false);
        }
        
       
    }
    
    
    /**
     * Update the menu data when a file event arrives
     */
    public void onFileEvent(VueEvent e)
    {
    	super.onFileEvent(e);
    	// The refresh needs the bean, so it is skipped until one is attached.
    	if (getMarkupBean() != null) {
    		updateData();
    	}
    } 
    
    private boolean isDeletable(MarkupEntity entity)
    {
    	boolean deletable = true;
    	
    	// Entities that are not MarkupEntityImpl, and null, fall through as deletable.
    	if(entity instanceof MarkupEntityImpl) 
    	{
    		MarkupEntitySpec spec = ((MarkupEntityImpl) entity).getFullEntitySpec();
    	
    	    if ((spec instanceof PointerSpec)
    	    	|| (spec instanceof SignOffSpec)) {
    	    		deletable = false;
    	    }
    	}
    	
    	return deletable;
    }

} // end of MrkActionModifyDelete
