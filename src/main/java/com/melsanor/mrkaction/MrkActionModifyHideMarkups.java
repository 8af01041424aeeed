/*
 * Offers a single checkbox that toggles whether the performer draws markups. Hiding switches the
 * markup bean to action mode 'D', and showing switches it to 'S'. When a mode-change event (code
 * 6) arrives, mode 'D' sets markups hidden and any other mode sets them visible, then the checkbox
 * is refreshed. This keeps visibility, mode and checkbox in step. The box is checked while markups
 * are hidden.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.event.MarkupEvent;

public class MrkActionModifyHideMarkups extends MrkActionMultiMenu
{
    //=========================================================================
    //  Constants
	//=========================================================================
	public static final String[] KEYS = new String[]{"MODIFY_HIDE_MARKUPS"};
    
    //=========================================================================
    //  Constructor
    //=========================================================================
    /**
     * Constructor
     */     
    public MrkActionModifyHideMarkups()
    {
        super(null, null, KEYS); 
        
        setExclusion(false);
        setCheckboxes(true);
	}
        
	
    //=========================================================================
    //  VueMenuInterface
    //=========================================================================
    /**
     * Toggle markup visible
     */
    public void choiceAction(int actionIndex)
    {
    	// The choice index is ignored; each click inverts the current visibility.
    	boolean show = !getPerformer().isMarkupVisible();
    	getPerformer().setMarkupVisible(show);
    	if(show)
    	{
      		getMarkupBean().setActionMode('S');
    	}
    	else
    	{
    		getMarkupBean().setActionMode('D');
    	}
    	getPerformer().repaint();
    	// The item is re-enabled in both cases, including in mode 'D'.
    	setEnabled(true);
    }    
    
    //=========================================================================
    //  Event Handling
    //=========================================================================
    /**
     * Enable the menu and show the current visibility state
     */
    public void viewActivated()
    {
    	setEnabled(true);
   		// The checkbox shows the inverse of visibility, so checked means hidden.
   		setChoice(0, !getPerformer().isMarkupVisible());
    }
    
    /**
	 *	Method is called for all events from the selected markup entity
	 */    
    public void onMarkupEvent(MarkupEvent e)
    {
		if (e.getEvent() == 6)
		{
			// The event 6 parameter is cast to Character; every mode except 'D' counts as showing
			// markups.
			boolean show = (Character)e.getParameter() != 'D';
			
			getPerformer().setMarkupVisible(show);
			
			viewActivated();
			
		}else
		{	
    		super.onMarkupEvent(e);
		} 
    }
}
