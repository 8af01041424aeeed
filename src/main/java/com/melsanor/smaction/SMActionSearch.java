package com.melsanor.smaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.DialogState;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.smaction.dialogs.SMVueSearchDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Search action. It opens the 3D search dialog and reproduces it
 * in collaboration sessions.
 */
public class SMActionSearch extends VueActionMultiMenu
{

    // Resource identifier for this action
    private static final String SEARCH_RESOURCE = "SMVIEW_3D_SEARCH";

    // Dialog box associated with this action
    protected SMVueSearchDialog searchDialog = null;

    /*
     * Constructor
     */
    public SMActionSearch(){
        super(SEARCH_RESOURCE);
        setCheckboxes(true);
        setViewListener(true);
        setCollaborationEventListener(true);
    }

    /*
     * Opens or closes the search dialog
     */
    @Override
	public void choiceAction(int choice){
        // Open dialog box if it is not visible
        if (searchDialog == null){
            // Dialog is created before broadcasting so remotes are told only once a local dialog
            // exists.
            createSearchDialog();
            notifyOperationChanged(0);
            // Command 0 on dialog index 6 tells collaboration peers the search dialog opened.
            broadcastDialogState(new DialogState(6, 0, null));
            // searchDialog is null here only until createSearchDialog sets it; it stays non-null
            // until onDialogClosing.
            searchDialog.show();
        }
        // Otherwise just close dialog
        else{
            // Closing triggers onDialogClosing, which clears searchDialog and broadcasts the
            // close.
            searchDialog.close();
        }
    }

    protected void createSearchDialog(){
        // Keeps a single dialog; a second call would add a duplicate dialog listener.
        if (searchDialog != null)
            return;
        searchDialog = new SMVueSearchDialog(getFrame());
        addDialogListener(searchDialog);
    }

    /*
     * Called when the dialog is closing
     */
    @Override
	protected void onDialogClosing(){
        // Dialog is closing, set menu item unchecked
        setChoice(0, false);
        // Reset so the next choice reopens rather than closes.
        searchDialog = null;
        // Command 1 on dialog index 6 tells peers the search dialog closed.
        broadcastDialogState(new DialogState(6, 1, null));
    }

    protected void closeSearchDialog(){
        if (searchDialog == null)
            return;

        searchDialog.close();
    }

    // Broadcasts the state of search dialog on
    // actions like open and close
    private void broadcastDialogState(DialogState ds){
        // Only the controlling participant in a collaboration session broadcasts dialog state.
        if (isInClbModeAndController()){
            VueModelEvent mEvent = new VueModelEvent(25, null, null, ds);
            getPerformer().getVueEventBroadcaster().notifyListeners(mEvent);
        }
    }

    /*
     * Enables or disables the action on file events
     */
    @Override
	public void onFileEvent(VueEvent ev){
        switch (ev.getEvent()){
            case 6:
                setEnabled(false);
                break;
            case 1:
                // In a collaboration session with a locked view the action stays disabled.
                setEnabled(!isInClbModeAndViewLocked());
                break;
        }
    }

    protected int getFeature(){
        return 7;
    }

    @Override
	protected void onConflictOpInvoked(int operation){
        // Broadcasts close before closing; onDialogClosing will broadcast it again.
        broadcastDialogState(new DialogState(6, 1, null));
        closeSearchDialog();
    }

    /**
     * Handles collaboration events.
     */
    @Override
	public void onCollaborationEvent(CollaborationEvent cevent){
        switch (cevent.getEvent()){
            case 9:
                // Remote a dialog event that was broadcat by CM core
                if (isInClbModeAndViewLocked()
                    && ((RemoteModelEvent)cevent.getParameter()).getEvent()
                    == 300){
                    // Event 300 carries a DialogState as the remote event's parameter.
                    DialogState ds = (DialogState)((RemoteModelEvent)cevent.getParameter()).getParameter();
                    handleRemoteDialogState(ds);
                }
                break;
            case 11:
            case 13:
                closeSearchDialog();
                break;
        }
        // Subclass handling runs first, then the base class sees every event.
        super.onCollaborationEvent(cevent);
    }

    // Handle remote dialog states
    private void handleRemoteDialogState(DialogState ds){
        // This action deals only with search dialog state
        if (ds.getDialogIndex() != 6)
            return;

        switch (ds.getCommand()){
            // Reproduce remote search dialog commands
            case 0:
                if (searchDialog == null){
                    createSearchDialog();
                    // set it as ro and clb and update it
                    searchDialog.setReadOnly(true);
                    searchDialog.setCollaborationMode();
                    // A failing initial state still shows the dialog; later updates are not
                    // guarded.
                    try{
                        searchDialog.setDialogState(ds);
                    }
                    catch (Exception e){
                    }
                    searchDialog.show();
                }
                else if (searchDialog != null)
                    searchDialog.setDialogState(ds);
                break;
            case 1:
                if (searchDialog != null)
                    closeSearchDialog();
                break;
        }
    }

}
