package com.melsanor.mrkaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.markupbean.MarkupColors;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.VueBean;

import java.awt.Color;

/**
 *  Modifys the color of the markup entity line
 * 
 */
public class MrkActionModifyLineColor extends MrkActionMultiMenuColor
{
	// default choice strings
	static private String [] lineColorKeys = 
		{"COLOR_BY_LAYER", "COLOR_HIDE"};
    
	// the selected color
	private Color selectedLineColor = null;

    //=========================================================================
    //  Constructor
    //=========================================================================
    /**
     * Constructor
     */     
    public MrkActionModifyLineColor()
    {
        super("MODIFY_LINE_COLOR", "MODIFY_LINE_COLOR",
       		 appendString(concatStrings(lineColorKeys, MrkActionMultiMenuColor.defaultLabels), "COLOR_CUSTOM"));
        
        // Menu order: BY_LAYER, HIDE, then the preset colors, then Custom; choice 2 maps to
        // defaultColors[0].
        choiceOffset = lineColorKeys.length;        
        setExclusion(true);
        setCheckboxes(true);
    }

    
    //-------------------------------------------------------------------------
    // Handle the selected custom color choice

    public Color getSelectedLineColor ()
    {
        
    	return selectedLineColor;
    }

    public void setSelectedLineColor (Color col)
    {
    	selectedLineColor = col;
    }
    
	//=========================================================================
	//  Set the choice color based on the given color and current state
	//=========================================================================
	public Color getColor(int choice, Color color)
	{
	    Color newColor = color;
	    
		if (choice < choiceOffset)
	    {
			// Only choices 0 and 1 fall below the offset, so anything that is not 0 is HIDE.
			if (choice == 0)
			{   
				newColor =  MarkupColors.BY_LAYER;
			}
	    	else
	    	{
	    	   newColor =  MarkupColors.HIDE;
	    	}
	    }
	    
		else if (choice >= (getChildCount() - 1)) 
	    {
	    	//  custom selected: display dialog
	    	newColor = chooseColor(Resources.loadDialogString("LINECOLOR"), 
					newColor);
	    	
		}
		else
		{
			//  one of the list choices is selected
			newColor = defaultColors[choice - choiceOffset];
		}

	    return newColor;
	}	
	    
    //=========================================================================
    //  Menu Actions 
    //=========================================================================  
    /**
    * Switch based on the menu choice and take the appropriate action       
    * 
    * @param choice  index of choice
    */
	public void choiceAction (int choice) 
	{    
    	if (choice < 0)
    	{
    		return;
    	}
    		    		
    	MarkupEntitySpec spec = getActiveEntitySpec();
    	
		if (spec == null)
		{
		   	return;
		}
		
		//
		//  get the color from the current selection or presets
		//
		Color color = getColor(choice, spec.getColor());
		
		if (color == null)
		{
			return;
		}
		
		//
		//  if apply immediately, now set the color to the current
		//
		if (isApplyImmediately())
		{
		    //  first set the color of the selected spec on screen
			spec.setColor(color);
			// The target entity is updated first, then the default spec used for new markups.
			setEntitySpec(spec);
	
			//   now set it up for the next markup created
			getMarkupBean().getMarkupEntitySpec().setColor(color);		

			//  Check if we are being called after a create
			//		
			if (getMarkupBean().getActionMode() == 'A' )
			{
				//  Reset the mode without sending event
    			//
	    		getMarkupBean().setActionMode('A', false);
		    
	    		//
		    	//   Update this menu's options
			    //
				updateData();
			}      	     
		}
		
		setSelectedLineColor(color);
	}          

    //=========================================================================
    //  Event Handling
    //=========================================================================
    /**
     * update the data in the menu to match the current state
     */
    public void updateData ()
    {
		Color color = getActiveEntitySpec().getColor(); 
		
		if (MarkupColors.BY_LAYER.equals(color))
		{
			setChoice(0);
		}
		else if (MarkupColors.HIDE.equals(color))
		{
			setChoice(1);
		}
		else if (!setColorChoice(color))
		{
			// Colors that match no preset select the Custom item.
			setChoice(getChildCount() - 1);
		}
    }    
    
    //=========================================================================
    //  onMarkupEvent
    //=========================================================================
    
    /**
     * Override to enable / disable all items based on the new action mode
     */
    public void onMarkupEvent(MarkupEvent e)
    {
    	// The base handling runs first; event 6 then overrides enablement from the new action
    	// mode.
    	super.onMarkupEvent(e);
    	
		if (e.getEvent() == 6)
		{
		    Object isEnable = e.getParameter();
			
			boolean enable = true;
			
			// Delete mode disables every item; when enabled, collaboration state still decides per
			// item.
			if (MrkActionAbstractMenu.isDeleteMode(isEnable))
			{
				enable = false;
			}
			else
			{
				enable = MrkActionAbstractMenu.getDefaultEnableValue(isEnable);
			}
			
			if (enable)
			{
				setEnabledByCurrentState();
			}
			else
			{
 				setEnabled(enable);
			}
		}
	}
	
	//=========================================================================
    //  View Activated
    //=========================================================================
    
    /**
     * Override to enable / disable all items based on whether i collaboration session is 
     * currently active
     */
    public void viewActivated()
    {
    	setEnabledByCurrentState();
    } 
    
    /**
     * Enable / disable all menu items
     */
    protected void setEnabledByCurrentState()
    {
    	// While a collaboration session is active, all items are disabled.
    	if (isInCollaborationSession())
    	{
    		setEnabled(false);
    	}
    	else
    	{
    		enableAll();
    	}
    }
    
    /**
     * Check whether a collaboration session is active
     */
    private boolean isInCollaborationSession()
    {
    	VueBean  bean = getPerformer();
    	
    	if (bean != null)
    	{
	        CollaborationBean collaboration = bean.getCollaborationBean();
	                	
    		if (collaboration != null)
    	   	{
		    	return collaboration.isInSession();
    	   			    	   		
            }
    	}
    	
    	// With no performer or no collaboration bean, there is no session.
    	return false;
    }

}
