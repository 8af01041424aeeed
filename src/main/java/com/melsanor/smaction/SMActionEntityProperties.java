/*
 * Opens the entity properties dialog, either from the menu or on its own when a type 32 model
 * event arrives with a non-empty selection on a 3-D page, and keeps it in step with a
 * collaboration session. Opening and closing each broadcast a DialogState for dialog index 1, with
 * command 0 to open and 1 to close, but only in collaboration mode as controller. Received states
 * go through handleDialogState, which updates the open dialog, queues an EntityPropsJob or closes
 * the dialog. The static accessors at the end let EntityPropsJob read and set the same dialog
 * field.
 */
package com.melsanor.smaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DialogState;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.SMVueEntityPropsDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vueframe.CompareInternalFrame;

@SuppressWarnings( { "serial", "unchecked" })
public class SMActionEntityProperties extends VueActionMultiMenu
{
    private static final String propertiesMenuKey = "SMVIEW_ENTITYPROPERTIES";
    
    // Holds the open dialog, or null after onDialogClosing. EntityPropsJob can also set it through
    // setDialog.
    private SMVueEntityPropsDialog dialog = null;

    /* Constructor */
    public SMActionEntityProperties()
    {
        super(propertiesMenuKey);
        
        /*detect model events */
        setModelListener(true);
        /* detect collaboration events */
        setCollaborationEventListener(true);
    }

    public void choiceAction(int choice)
    {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // choosing again while it is visible does nothing.
        if (dialog == null || (!dialog.isShowing())) {
            dialog = new SMVueEntityPropsDialog(getFrame());
            addDialogListener(dialog);
    
            // Command 0 for dialog index 1 tells remote sides to open their copy.
            this.broadcastDialogState(new DialogState(1, 0, null));
    
            dialog.show();
        }
    }
    
    /**
     * resets the action when the dialog closes
     */
    protected void onDialogClosing()
    {
        // Clearing the field lets the next choiceAction build a fresh dialog. The close command is
        // then broadcast so remote copies follow.
        dialog = null;
        this.setChoice(0, false);
        this.broadcastDialogState(new DialogState(1, 1, null));
    }

    /**
     * Handle the file events that propagate from VUE.
     *  @param event the corresponding VueEvent
     */
    public void onFileEvent(VueEvent event)
    {
        switch (event.getEvent()) {
            case 1:
            case 4:
            case 17:            
                 setEnabledByCurrentState();
                 break;
            case 6:
                setEnabled(false);
                break;
        }
    }
    

    /**
     * Handles the collaboration events. 
     * Events that are handled:
     *  dialog state received
     */
    public void onCollaborationEvent(CollaborationEvent event)
    {
        switch (event.getEvent()) {
            case 9:
                boolean handleEventLocally = false;
                // Only a locked view acts on remote dialog states. The parameter is cast to
                // RemoteModelEvent, and only when its event is 300 is its own parameter cast to a
                // DialogState and applied. The superclass handler runs afterwards for every
                // collaboration event.
                if (isInClbModeAndViewLocked()) {
                    handleEventLocally = 
                        ((((RemoteModelEvent) event.getParameter()).
                                getEvent() == 300));
                    if (handleEventLocally) {
                        this.handleDialogState((DialogState) ((RemoteModelEvent) event.getParameter()).
                                getParameter());
                    }
                }
                break;
        }
        super.onCollaborationEvent(event);
    }

    /**
     * handles model events
     * @param event an event to handle
     */
    public void onModelEvent(VueModelEvent event)
    {
        switch(event.getType()) {
            case 32:
                // The automatic open is skipped off a 3-D page, inside a compare frame, or with a
                // null or empty selection.
                if ((getPerformer().is3dPage() == true) &&
                    ((getFrame().getActiveView() instanceof CompareInternalFrame)) == false) {
                    VueEntity[] selectedEntities = 
                        getPerformer().getController().get3DController().getSelector().get();
                    if ((selectedEntities != null) && 
                        (selectedEntities.length != 0)) {
                        choiceAction(0);
                    }
                }
                break;
        }
    }

    /**
     * set dialog state
     * @param dialogState
     */
    private void handleDialogState(DialogState dialogState)
    {
        // States for other dialog indices are ignored.
        if (dialogState.getDialogIndex() != 1) {
            return;
        }
        // This local copy shadows the field, so case 1 clears the field itself through
        // this.dialog.
        SMVueEntityPropsDialog dialog   = this.dialog;
        switch (dialogState.getCommand()) {
            case 0:
                if (dialog == null || !dialog.isShowing()) {
                    // With no visible dialog, the open is handed to an EntityPropsJob on the root
                    // job group instead of being done here.
                    EntityPropsJob job = 
                        new EntityPropsJob(this, "Set Layers", dialogState); 
                    getPerformer().getRootJobGroup().add(job);
                } else {
                    dialog.setDialogState(dialogState);
                }
                break;
                
            case 1:
                if (dialog != null && dialog.isShowing()) {
                    dialog.setVisible(false);
                    dialog.dispose();
                    this.dialog = null;
                }        
                break;
        }
    }
    
    /**
     * 
     * broadcasts the dialog state to the collaboration session
     */
    private void broadcastDialogState(DialogState dialogState)
    {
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

    /* dialog accessors used by EntityPropsJob */
    static SMVueEntityPropsDialog setDialog(SMActionEntityProperties action, SMVueEntityPropsDialog dialog)
    {
        // Lets EntityPropsJob store a dialog on the action, so later dialog states and closing
        // reach it through the field. The same dialog is returned.
        action.dialog = dialog;
        return dialog;
    }

    static SMVueEntityPropsDialog getDialog(SMActionEntityProperties action)
    {
        return action.dialog;
    }

}
