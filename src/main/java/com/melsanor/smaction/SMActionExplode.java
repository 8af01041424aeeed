package com.melsanor.smaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DialogState;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.smaction.dialogs.AssemblyExplodeDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Activates explode dialog,
 * The dialog enables to move/explode selected entities along collision/princial direction.
 * The dialog also has a special features to find non-colliding compliments of the selected
 * entities
 */
@SuppressWarnings("serial")
public final class SMActionExplode extends VueActionMultiMenu {
    /* Menu keys */
    private static final String[] explodeMenuKeys = {
        "SMVIEW_EXPLODE",
    };
    private AssemblyExplodeDialog dialog = null;

    /**
     * Constructs activation menu.
     */
    public SMActionExplode() {
        super(null,
            null,
            explodeMenuKeys,
            null);

        // The single item shows on the toolbar and acts as a checkbox that follows whether the
        // dialog is open.
        this.setItemView((byte)0, 1);
        this.setCheckboxes(true);
   
        this.setCollaborationEventListener(true);
        this.setModelListener(true);
        this.setViewListener(true);
        this.setMarkupListener(true);
    }

    /**
     * Opens the explode dialog.
     *
     * @param browseMode <code>boolean</code> indicating if the dialog must
     *                   opened in readonly mode.
     */
    private void openDialog(boolean browseMode) {
        // The dialog is opened only when none exists. It is shown, checked and announced before
        // the read-only flag is set, and its state is broadcast last.
        if (dialog == null) {
            dialog = new AssemblyExplodeDialog(this.getFrame());
            addDialogListener(dialog);
            dialog.show();
            setChoice(0, true);
            notifyExplodeOperation(true);
            dialog.setReadOnly(browseMode);
            
            /* send dialog state */
            this.broadcastDialogState(dialog.getDialogState(0));
        }
    }

   /** 
    * Notifies the operation changes caused by opening or closing the explode dialog.
    * @param explodeOpen true if explode is opened false otherwise
    */
    private void notifyExplodeOperation(boolean explodeOpen) {
        // Opening sends operation changes 0 then 2; closing sends 2 then 3.
        notifyOperationChanged(explodeOpen?0:2);
        notifyOperationChanged(explodeOpen?2:3);
    }

    /**
     * Resets the action when the dialog closes and broadcasts the close state.
     */
    public void onDialogClosing() {
       // The dialog is dropped and the item unchecked. Command 1 for index 5 is then broadcast so
       // the receivers close their copy.
       dialog = null;
       this.setChoice(0, false);
       
       notifyExplodeOperation(false);
       
       /* send dialog state */
       this.broadcastDialogState(new DialogState(5,
                                                 1,
                                                 null));
    }

    private void closeDialog() {
        if (dialog != null) {
           dialog.close();         
        }
    }
    
    /**
     * broadcasts the dialog state to the collaboration session
     */
    private void broadcastDialogState(DialogState dialogState) {
        if (isInClbModeAndController()) {
            VueModelEvent dialogEvent = 
                new VueModelEvent(25,
                                                        null,
                                                        null,
                                                        dialogState);
            getPerformer().getVueEventBroadcaster().
            notifyListeners(dialogEvent);
            }    
    }

    // ========================================================================
	//Interface Methods
	//========================================================================
    /**
     * Opens explode dialog if it is not open and closes it if it is open.
     *
     * @param choice <code>int</code> value .
     */
    public void choiceAction(int choice) {
        // Each choice toggles the dialog: it closes an open dialog or opens an editable one.
        if (dialog != null) {
            closeDialog();
        } else {
             openDialog(false);
        }
    }
    
    /**
     * Handles events from the given markup and closes the dialog on them.
     */
    public void onMarkupEvent(VueEvent event) {
       // A null event is ignored.
       if (event == null) {
          return;
       }
            
       switch(event.getEvent()) {
    	// Markup events 12000 and 12001 both close the dialog.
    	case 12000:
    	case 12001:	
           closeDialog();
          break;
       }
    }

    /**
     * Handles document events.
     */
    public void onFileEvent(VueEvent event) {
       switch(event.getEvent()) {
          case 1:
             setEnabledByCurrentState();
             break;
          // Events 4 and 17 close the dialog without recomputing the enabled state.
          case 4:
          case 17:
             closeDialog();
             break;
          case 6:
             this.setEnabled(false);
             break;
       }
    }
    
    /**
     * This method enables/disables action based on current state, such as if .
     * 1) a 3-D page is open,
     * 2) action is valid in current state and
     * enables/disables and option depending if action should be enabled.
     */
    protected void setEnabledByCurrentState() {
    	/*disable command if need be*/
    	if (isInClbModeAndViewLocked()) {
    	    /*If we are controller or participant - disable
    	     * command */
    	    setEnabled(false);
    	} else {
    		/* For non collab mode*/
    		if (!getPerformer().is3dPage()) {
    			setEnabled(false);
    		} else {
    			setEnabled(true);
    		}
    	}
    }

    /**
     * Returns the feature handled by this action.
     */
    protected int getFeature() {
        return 3;
    }

    /**
     * Closes dialog if a conflicting command is invoked.
     */
    protected void onConflictOpInvoked(int commandIndex) {
        closeDialog();
    }
    
    public void onModelEvent(VueModelEvent event) {
      	switch(event.getType()) {
    		case 9:
    			setEnabledByCurrentState();
    			break;
    		default:
    			break;
      	}
    }
    
    public void onCollaborationEvent(CollaborationEvent event) {
        boolean handleEventLocally = false;
     
        switch(event.getEvent()){
     	// Collaboration events 6, 7, 11 and 13 recheck the read-only mode of an open dialog.
     	case 6:
     	case 7:
     	case 11:
     	case 13:
             /* close the dialog if its read-only mode no longer matches the session state */
             if(dialog != null && 
                ((isInClbModeAndViewLocked() && !dialog.isReadOnly())
        	        || (!isInClbModeAndViewLocked() && dialog.isReadOnly()))){
                 closeDialog();
             }
             break;
     
     	case 9:
     		if (isInClbModeAndViewLocked()) {
     			// A null parameter is skipped. A non-null one must be a RemoteModelEvent, and code
     			// 300 marks it as carrying a DialogState.
     			handleEventLocally = 
     				(event.getParameter() != null) && (((RemoteModelEvent) event.getParameter()).
     				          getEvent() == 300);
     			if (handleEventLocally) {
     			    this.handleDialogState((DialogState) ((RemoteModelEvent) event.getParameter()).getParameter());
     			}
     		}
     		break;
         }	
        // The superclass sees every collaboration event.
        super.onCollaborationEvent(event);
    }
    
    //==========================================================================
    // private Methods
    //==========================================================================
    /**
     * Handles dialog state event.
     *
     * @param dialogState received dialog state
     */
    private void handleDialogState(DialogState dialogState) {
        // Index 5 belongs to the explode dialog; the entity properties dialog uses 1.
        if(dialogState.getDialogIndex() != 5) {
            return;
        }
        switch (dialogState.getCommand()) {
        case 0:
            // A receiver that has no dialog showing opens one in read-only mode before the state
            // is applied.
            if ((dialog == null) || (!dialog.isShowing())) {
                openDialog(true);
            }
            // The state is applied to an existing dialog or to one just opened.
            if (dialog != null) {
                dialog.setDialogState(dialogState);
            }
            break;
        
        case 1:
            this.closeDialog();
            break;
        
        }
    }    
}
