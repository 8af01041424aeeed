package com.melsanor.mrkaction;

import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.MarkupColors;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.util.Resources;

import java.awt.Color;

/**
 *	Select the color for the enclosed area of a markup entity
 * 
 */
public class MrkActionModifyFillColor extends MrkActionMultiMenuColor
{
	// default choice strings
	static private String [] colorKeys = {"COLOR_BY_LINE", "COLOR_BY_LAYER",
		"COLOR_HIDE"};
   
   	// the selected color
	private Color selectedFillColor = null;
	    
    //=========================================================================
    //  Constructor
    //=========================================================================
    /**
     * Constructor
     */     
    public MrkActionModifyFillColor()
    {
        // Menu order: the three special keys, then the preset colors, then Custom last; for
        // example, three special keys plus N presets puts Custom at index 3 + N.
        super("MODIFY_FILL_COLOR", "MODIFY_FILL_COLOR",
        	appendString(concatStrings(colorKeys, MrkActionMultiMenuColor.defaultLabels), "COLOR_CUSTOM"));
        
        // Preset colors start after the special keys, so choice 3 maps to defaultColors[0].
        choiceOffset = colorKeys.length;        
        
        setExclusion(true);
        setCheckboxes(true);
    }
    
    //-------------------------------------------------------------------------
    // Handle the selected custom color choice

    public Color getSelectedFillColor ()
    {
    	return selectedFillColor;
    }

    public void setSelectedFillColor (Color col)
    {
    	selectedFillColor = col;
    }

    //=========================================================================
    //  Menu Actions 
    //=========================================================================  
    /**
     * Switch based on choice index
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
		
		Color color = spec.getFillColor();
        
        if (choice < choiceOffset)
        { 
            // switch and set choice from default colors
            
            switch (choice)
            {
                case 0:
                {
                   color = MarkupColors.BY_LINE;
                } break;
                
                case 1:
                {
                   color = MarkupColors.BY_LAYER;
                } break;
                
                case 2:
                {    
                   color = MarkupColors.HIDE;
                } break;
            }
        }
        else if (choice >= (getChildCount() - 1)) 
		{
            //  custom selected: display custom dialog
            color = GUIFactory.createColorChooser()
            		.showCDialog(getPerformersGraphicSource(), Resources.loadDialogString("FILLCOLOR"), color);
			
			// A cancelled chooser leaves everything unchanged.
			if (color == null)
			{   
				return;
			}
		}
		else
		{
            //  one of the list choices is selected
			color = defaultColors[choice - choiceOffset];
		}

		// The on-screen entity and the spec used for new markups are updated only when applying
		// immediately; the choice is always remembered below.
		if (isApplyImmediately()) 
		{
			//  just do it
			spec.setFillColor(color);
			
			setEntitySpec(spec);
	
			getMarkupBean().getMarkupEntitySpec().setFillColor(color);		

   			//
			//  Check if we are being called after a create
			//
			if (getMarkupBean().getActionMode() == 'A')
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
		
		// The color is recorded even when deferred, so it can be applied later.
		setSelectedFillColor(color);
	}          

    //=========================================================================
    //  Event Handling
    //=========================================================================
    /**
     * update the data in the menu to match the current state
     */
    public void updateData ()
    {
    	Color fillColor = getActiveEntitySpec().getFillColor(); 
    	    	
    	if (MarkupColors.BY_LINE.equals(fillColor))
    	{
    	    setChoice(0);
    	}
    	else if (MarkupColors.BY_LAYER.equals(fillColor))
    	{
    	    setChoice(1);
    	}
    	else if (MarkupColors.HIDE.equals(fillColor))
    	{
    	    setChoice(2);
    	}
    	else
    	{
			// Colors that match no preset are shown as Custom.
			if (!setColorChoice(fillColor))
			{    	
				setChoice(getChildCount() - 1);
			}
    	}
    }    
    
}
