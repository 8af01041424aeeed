package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;

/**
 * MrkActionModifyArrowStyle performs actions on the 
 * arrow head style of arrowed polylines.
 * 
 */
public class MrkActionModifyArrowStyle extends MrkActionModifyProperty
{
	// the current arrow style
	private int arrowStyle = MrkActionModifyArrowStyle.ARROW_STYLE_NON;
    
    //store choice info
    private int selectedArrowStyle = MrkActionModifyArrowStyle.ARROW_STYLE_NON;

	/** no arrows */
	public final static int ARROW_STYLE_NON = 0;
	/** arrow at the start */
	public final static int ARROW_STYLE_START = 1;
	/** arrow at the end */
	public final static int ARROW_STYLE_END = 2;
	/** arrows at the start and the end */
	public final static int ARROW_STYLE_START_END = 3;

	
    //=========================================================================
    //  Constructor
    //=========================================================================  

    /**
     * Constructor
     */     
    public MrkActionModifyArrowStyle()
    {
        // The four choice keys are listed in the same order as the ARROW_STYLE_ constants, so a
        // menu choice index equals the style value; reordering them breaks setArrowStyleChoice and
        // toStyleChoice.
        super("MODIFY_ARROW_STYLE", "MODIFY_ARROW_STYLE_RMB",
                new String[]{"ARROW_STYLE_NON", 
                			 "ARROW_STYLE_START",
                             "ARROW_STYLE_END", 
                             "ARROW_STYLE_START_END"});
        
        setMenuImagePriority((byte) -1);
        
        setExclusion(false);
        // Checkbox items with exclusion turned off; updateData and choiceAction mark the single
        // current style through setExclusiveChoice.
        setCheckboxes(true);        
    }

    //=========================================================================
    //  Set and Get Selected Arrow Style 
    //=========================================================================  

    /**
     * Set the current style choice. Will not take effect until 
     * applyArrowStyle is called
     * 
     * @param style the style choice
     */
    public void setSelectedArrowStyle (int style)
    {
    	selectedArrowStyle = style;
    }    
        
    /**
     * Get the current style choice. 
     * @return the style choice
     */
    public int getSelectedArrowStyle ()
    {
    	return selectedArrowStyle;
    }
        
    //=========================================================================
    //  Set and Get Actual Arrow Style 
    //=========================================================================  

    /**
     * Set the current style of the arrow
     * 
     * @param style the arrow style
     */
    public void setArrowStyle(int style)
    {
    	arrowStyle = style;
    }

    /**
     * Get the current style of the arrow
     * 
     */
    public int getArrowStyle()
    {
    	return arrowStyle;
    }
       
    /**
     * Apply the given style
     * @param arrowStyleChoice the style choice 
     */
	public void applyArrowStyle(int arrowStyleChoice)
	{
		//
		// apply to current
		//
    	MarkupEntitySpec spec = getActiveEntitySpec();
    	
	    setArrowStyleChoice(arrowStyleChoice, spec);
		setEntitySpec(spec);
		
		//  also apply the style to the spec used for new markups
		
		setArrowStyleChoice(arrowStyleChoice, getMarkupBean().getMarkupEntitySpec());

		//
		//  Check if we are being called after a create
		//
		if (getMarkupBean().getActionMode() == 'A')
		{
		    // reset the mode without generating the event
		    getMarkupBean().setActionMode('A', false);
		    
	    	//
		    //   Update this menu's options
		    //
		    updateData();
		}      	     		
	}
    
    //=========================================================================
    //  Menu Action 
    //=========================================================================
    
    /**
     *  Switch based on menu choice and take the appropriate action       
     */
    public void choiceAction (int choice) 
    { 
    	// A negative choice means nothing was picked and is ignored.
    	if (choice < 0)
    	{
    		return;
    	}
		//
		//  Set the exlusive choice in the menu
		//
	    setExclusiveChoice(choice);   	    	    
	    
	    // When changes are not applied immediately, the choice is only stored and takes effect
	    // when applyArrowStyle is called later.
	    if (!isApplyImmediately())
	    {
	    	//
	    	//  remember the choice for later
	    	//
	    	setSelectedArrowStyle(choice);
	    }
	    else
	    {
	    	//
	    	//  apply change now
	    	//
		    applyArrowStyle(choice);
	    }   	    
	}
    
    /**
     * Match specifed spec to the index of the choice offset
     * @param spec the markup spec
     * @return the style choice index
     */
    public int getArrowStyleChoice(MarkupEntitySpec spec)
    {
		// Any start/end pair other than the four known combinations maps to ARROW_STYLE_NON.
		return toStyleChoice(spec.getArrowStart(), spec.getArrowEnd());
    }

    /**
     * Set Style Choice
     * @param arrowStyleChoice style index
     * @param spec  markup to apply style
     */
    public void setArrowStyleChoice(int arrowStyleChoice, MarkupEntitySpec spec)
    {
		// Each arrow end is 1 when drawn and -1 when absent; for example ARROW_STYLE_END gives
		// start -1, end 1.
		int start = -1;
		int end = -1;

		if (arrowStyleChoice < 0)
		{
		    // A negative choice leaves the spec untouched.
		    return;
		}		    

		//
		//  switch the arrow style
		//
		switch (arrowStyleChoice)
		{
			//
			case ARROW_STYLE_NON :
			{
			    start = -1;
			    end = -1;
			}
			break;
			//
			case ARROW_STYLE_START :
			{
			    start = 1;
			    end = -1;
			}
			break;
			//
			case ARROW_STYLE_END :
			{
			    start = -1;
			    end = 1;
			}
			break;
			//
			case ARROW_STYLE_START_END :
			{
			    start = 1;
			    end = 1;
			}
			break;
			//
			default :
			{
			    // Unknown choices (above 3) clear both arrows, the same as ARROW_STYLE_NON.
			    start = -1;
			    end = -1;
			}
			break;
		}
		
		spec.setArrowStart(start);
		spec.setArrowEnd(end);

    }
    
    /**
     * Inverse of setArrowStyleChoice; values other than 1 and -1 fall back to ARROW_STYLE_NON.
     */
    private int toStyleChoice(int start, int end)
    {
	    int styleChoice = ARROW_STYLE_NON;
	    
	    if((start == -1) && (end == -1))
	    {
	    	styleChoice = ARROW_STYLE_NON; 
	    }
		else if((start == 1) && (end == -1))
		{
			styleChoice = ARROW_STYLE_START;
		}	    
		else if((start == -1) && (end == 1))
		{
			styleChoice = ARROW_STYLE_END;
		}	    
		else if((start == 1) && (end == 1))
		{
			styleChoice = ARROW_STYLE_START_END;
		}	    
		
		return styleChoice;
    }

    //=========================================================================
	//  Event Handling
	//=========================================================================
	/**
     *      Update the menu choice to match the current markup
     */
    public void updateData()
    {   
    	// Stays -1 until the first group child is read, so the first child is never treated as a
    	// mismatch.
    	int arrowStyle = -1;
    	
    	if(getMarkupBean().selectionIsGroup())
    	{
    		MarkupEntitySpec groupSpec = getActiveEntitySpec();
    		
    		MarkupEntity[] children = groupSpec.getChildren();
    		         
    		for (int i = 0; i < children.length; i++)
    		{
    			MarkupEntitySpec spec = getMarkupBean().getMarkupEntitySpec(children[i]);
    			
    			// Children with differing styles make the group's style ambiguous: keep the
    			// previous child's style when changes are deferred, otherwise clear every check
    			// mark.
    			if(arrowStyle >= 0 
    					&& arrowStyle != getArrowStyleChoice(spec))
    			{
    				if (!isApplyImmediately())
    				{
    					// set the current attribute according to the entity preference
    					setChoice(arrowStyle);
    				}
    				else
    				{
    					deselectChoices();
    				}    				
    				
    				return;
    			}
    			
    			arrowStyle = getArrowStyleChoice(spec);
    		}
    	}
    	else
    	{
    		arrowStyle = getArrowStyleChoice(getActiveEntitySpec());
    	}

		// Clamped so an index past the last menu item is never selected; with an empty group the
		// value is -1.
		setExclusiveChoice(Math.min(arrowStyle, getChildCount() - 1));
    }
	
//	=========================================================================
	//  checkEnable
	//=========================================================================
    /**
     * Enable only if the markup is also editable
     */
    protected void setEnabled(boolean enable)
    {
    	// The item stays disabled while the markup is not editable, whatever the caller asks.
    	super.setEnabled(enable && isEditable());
    }
    
     
}
