package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.event.MarkupEvent;

/*
 *	Whether to hide or show the enclosed area for markup entity
 */
public class MrkActionModifyFillType extends MrkActionModifyProperty
    {  
        //=========================================================================
        //  Members
        //=========================================================================
    	private static final String SOLID_LABEL = "Solid";
    	/**
    	 * These label constants are not read by the code below.
    	 */
    	private static final String NO_LABEL = "No";
    	private static final String TRANSPARENT_LABEL = "Transparent";
     
    	// the current fill type
    	private int fillType = 0;
    	
        //store choice info
    	private int selectedFillType = 0;

        
       
        //=========================================================================
        //  Constructor and related
        //=========================================================================
        /**
         *      Constructor
         */     
        public MrkActionModifyFillType()
        {
          	//  Call parent constructor with label, shortcut and labels
            super("MODIFY_FILL_TYPE", "MODIFY_FILL_TYPE",
            		new String[]{"FILL_TYPE_SOLID", "FILL_TYPE_NO", "FILL_TYPE_TRANSPARENT"});
            
            setMenuImagePriority((byte) -1);
                   
            // set default view
            
            setExclusion(false);
            setCheckboxes(true);
            
            // install markup listener for property change events 
            
            setMarkupListener(true);
   
        }
               
        //=========================================================================
        //  Set and get selected fill type for lazy create
        //=========================================================================  

        /**
         * Set the current selected fill type
         * @param Fill  current selected fill type
         */
        public void setSelectedFillType(int Fill)
        {
        	selectedFillType = Fill;
        }
           
        /**
         * Get the current selected fill type
         * @return current selected fill type
         */
        public int getSelectedFillType()
        {
        	return selectedFillType;
        }

        //=========================================================================
        //  Set and get fill type
        //=========================================================================  

        /**
         * Set the current fill type
         * @param FillType  current FillType
         */
        public void setFillType(int FillType)
        {
        	fillType = FillType;
        }
           
        /**
         * Get the current fill type
         * @return current FillType
         */
        public int getFillType()
        {
        	return fillType;
        }

        //=========================================================================
        //  Choice Action
        //=========================================================================

        /**
         * Switch based on th choice index        
         */
        public void choiceAction(int choice)
        {
        	if (choice < 0)
        	{
        		return;
        	}
    				
        	//
    		//  Set the exlusive choice in the menu
    		//
    	    setExclusiveChoice(choice);   	    	    
			
    	    MarkupEntitySpec spec = getActiveEntitySpec();	    
    	    if (spec == null)
    	    {
    	       	return;
    	    }
    	    
    	    //
    	    //  switch the fill
    	    //
    	    int fill = -1;
    	    String plainForm = getMarkupBean().getMarkupEntityName();
    		boolean isRectAttr = false;
    	    if (plainForm != null)
    	    {
    			// For rectangles the fill type also decides which rectangle entity class is
    			// created next.
    			isRectAttr = (plainForm.indexOf("MarkupRectangle") >= 0);
    		}

    		switch (choice)
    		{
    		    //
    			case 0:
    			{
    			    // The fill value and menu order differ: choice 0 gives fill 1, choice 1 gives
    			    // fill 0, and choice 2 gives fill 2; choiceForFillType reverses this mapping.
    			    fill = 1;
    				if (isRectAttr){
    					plainForm = "com.melsanor.markupbean.MarkupRectangle|FilledBox";
    				}
    			} break;
    			//
    			case 1: {
   			        fill = 0;
   					if (isRectAttr){
                        plainForm = "com.melsanor.markupbean.MarkupRectangle|Box";
                    }
    			} break;
    			//
    			case 2: {
                   fill = 2;
                   if (isRectAttr){
                       plainForm = "com.melsanor.markupbean.MarkupRectangle|Highlight";
                   }
    			} break;
    			//
    			default: {
    			    return;
    			} 
    		} 
    		
    		// When deferred, only the fill value is saved, for a later create.
    		if (!isApplyImmediately())
    		{
        	    //save the selected choice for future create
    				setSelectedFillType(fill);
    		}
    		else
    		{
    			spec.setFillType(fill);
                setEntitySpec(spec);
    	    	getMarkupBean().getMarkupEntitySpec().setFillType(fill);
    			// The new default fill is saved to the profile, so it persists beyond this action.
    			getMarkupBean().getMarkupEntitySpec().saveProfile(getPerformer().getProfile());
	            this.fillType = fill;

    			//
    			//  Check if we are being called after a create
    			//
    			if (getMarkupBean().getActionMode() == 'A')
    			{			    
    				//  Switch the entity class and restart create mode
    				//
    	    		getMarkupBean().setMarkupEntityClass(plainForm);
    	    		// Unlike the color menus, create mode is restarted with the event sent, so the
    	    		// new rectangle class is picked up.
    	    		getMarkupBean().setActionMode('A');

    		    	//
    			    //   Update this menu's options
    			    //
    				updateData();
    			}      	     		
	    	}
        }    
        //=========================================================================
        //  Event Handling
        //=========================================================================
        /**
         *      Get Markup Events and take appropriate action       
         */
        public void onMarkupEvent(MarkupEvent e)
        {
    	    switch (e.getEvent())
    	    {
    			case 3 :
    			{
    	    	}break;
    	    	
    			// Event 4 reads the fill from the selected entity's spec rather than from the
    			// target spec.
    			case 4 :
    			{
    				updateChoiceFromSpec(getSelectedEntitySpec());
    		    }  return;
    				
				case 6:
				{
					// Event 6 carries the new action mode as a Character; mode 'D' always disables
					// this menu.
					char newAction = (Character)e.getParameter();
					if (newAction == 'D')
					{						
						setEnabled(false);
						break;
					}
					
					boolean enable = MrkActionAbstractMenu.getDefaultEnableValue(e.getParameter());
					setEnabled(enable);
					//
					//  when enabling from close, we need to set state of the last 
					//  markup with the exclusive choice in the submenu
					//
					if (enable && (newAction == 'A' 
							|| newAction == 'S'))
					{
						// the rectangle tool keeps its own fill type
		    			String plainForm = getMarkupBean().getMarkupEntityName();
		    			// The rectangle tool keeps its own fill type; other tools get the
		    			// remembered fill type restored.
		    			if (plainForm != null
		    					&& !plainForm.startsWith("com.melsanor.markupbean.MarkupRectangle"))
		    			{
                            getMarkupBean().getMarkupEntitySpec().setFillType(fillType);

                            // set our choice based on the current mode and default 
                            setExclusiveChoice(choiceForFillType(fillType));
		    			}
					}
				} break;
				
				case 8:
				{
					// Event 8 only records the new-markup fill, without touching the menu.
					fillType = getMarkupBean().getMarkupEntitySpec().getFillType();
				} return;
				
				case 16:
				{   
					//
					// Get the fill type from the entity
					//
					fillType = getMarkupBean().getMarkupEntitySpec().getFillType();

					updateChoiceFromSpec(getActiveEntitySpec());					
				}	return;
				
				default:
					return;
    		} 
    	    
			// for the remaining events ... update this menu
			updateChoiceFromSpec(getActiveEntitySpec());
        }
    
		private MarkupEntitySpec getSelectedEntitySpec()
		{
			MarkupEntitySpec spec = null;
			
			MarkupBean bean = getMarkupBean();
			if (bean != null)
			{
				MarkupEntity entity = bean.selectionGetEntity();
                spec = bean.getMarkupEntitySpec(entity);
			}
						
			return spec;
		}
		
		private void updateChoiceFromSpec(MarkupEntitySpec spec)
		{
			if (spec == null)
			{
				// update to reflect 
				updateData(); 
				
				return;
			} 
			
			// Stays -1 until the first child is read; mixed children keep the previous fill when
			// deferred, otherwise all choices are cleared.
			int fillType = -1;
			
			if(getMarkupBean().selectionIsGroup())
			{
				MarkupEntity[] children = spec.getChildren();
    		         
				for (int i = 0; i < children.length; i++)
				{
					MarkupEntitySpec childSpec = 
						getMarkupBean().getMarkupEntitySpec(children[i]);
 
					if(fillType >= 0
							&& fillType != childSpec.getFillType()) 
					{
    					if (!isApplyImmediately())
    					{
							setChoice(choiceForFillType(fillType));
					    }
						else
						{
							deselectChoices();
						}
						return;
					}
					
					// Math.rint has no effect here, because getFillType already returns an
					// integer.
					fillType = (int) Math.rint(childSpec.getFillType());
				}
			}
			else
			{
				fillType = (int) Math.rint(spec.getFillType());
			}

			setExclusiveChoice(choiceForFillType(fillType));
		}
    	
    	/**
    	 * Called after the multimenu combo changes the markup
    	 */
    	public void updateComboChoice()
    	{
			updateChoiceFromSpec(getSelectedEntitySpec());
    	}
        
        /**
         *      Updates the menu choice from the current fill type when not creating
         *      and no markup is selected
         */          
        public void updateData()
        {

			MarkupEntitySpec spec = getActiveEntitySpec();
			MarkupBean bean = getMarkupBean();
	  		//
    		//   only update when not creating
    		//	and there is not a selected markup 
    		//
        	if (bean == null || spec == null || bean.getActionMode() == 'A'
        		|| bean.selectionGetEntity() != null)
        	{
        		return;
        	}
			
			//
			// set the current fill type
			//
    		spec.setFillType(fillType);
  					
    		//
			//   update the menu
    		//
       	    setExclusiveChoice(choiceForFillType(spec.getFillType()));
        }
        
        private int choiceForFillType(int fillType)
        {
        	// Fill values other than 0, 1 and 2 show as choice 0.
        	int choice = 0;
        	
        	switch (fillType)
            {
          	 	case 0: {
                    choice = 1;
                } break;
                case 1: {
                	choice = 0;
                	} break;
                case 2: {
                   	choice = 2;
                   } break;
            }
        	
        	return choice;
        }
        
		//=========================================================================
		//  Check must be overridden to check also if editor is enabled
		//=========================================================================
        protected void setEnabled(boolean enable)
        {
        	// The menu stays disabled while the markup is not editable.
        	super.setEnabled(enable && isEditable());
        }
    
    }
