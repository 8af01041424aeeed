package com.melsanor.smaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.CoordinateSystem;
import com.melsanor.jvue3d.VueCoordinateSystem;
import com.melsanor.smaction.dialogs.SMVueCoordinateSystemDialog;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.Graphics;

/**
 * THIS CLASS DOES VARIOUS MANIPULATIONS ON COORDINATE SYSTEM
 */
@SuppressWarnings("serial")
public class SMActionCoordinateSystem extends SMActionMultiMenuWithCombo{
    
    /**
     * This key is not read anywhere in this class.
     */
    private static final Object coordinateSystemKey =
    "COORDINATE_SYSTEM";
    
    private static final String[] menuNames = 
    {
            "SMVIEW_USER_DEFINED_COORDINATE_SYSTEMS"
    };
    private SMVueCoordinateSystemDialog dialog = null;
    private SMActionCoordinateSystemsCombo coordinateSystemsCombo = null;
    
    /**
     * Public constructor for the Coordinate System action.
     */
    public SMActionCoordinateSystem()
    {
        // menuNames holds a single entry, so 0 is the only choice index this action uses, as
        // setChoice(0, false) in onDialogClosing assumes.
        super( 
                null,  /*menu key */
                null, /*no key for Parent Menu*/
                menuNames, 
                null /*label was not specified*/);
        
        //For Toolbar Button
        this.setItemView((byte)0, 1);
        
        // The field is set before any listener is turned on, so the event handlers below find a
        // combo in place.
        coordinateSystemsCombo = new SMActionCoordinateSystemsCombo();
        this.setCombo( coordinateSystemsCombo );
        this.setCheckboxes(true);
        //listens for view events
        this.setViewListener(true);
        //listens for model events
        this.setModelListener(true);
        //listens for collaboration events
        this.setCollaborationEventListener(true);
    }
    
    /**
     * Handle events relating to the file.
     */
    public void onFileEvent(VueEvent event) {
       switch(event.getEvent()) {
         /* when a new 3-D page is opened */
         case 1:
         // File events 1, 4 and 17 share the 3-D page handling.
         case 4:
         case 17:
            setEnabledByCurrentState();
            if (getPerformer().is3dPage()){
                // The first of these events on a 3-D page adds its global coordinate system. It
                // starts with the trihedron setting stored in the profile.
                if (getCoordinateSystem().get(0) == null)
                    getCoordinateSystem().add(createGlobalCoordinateSystem());
                // The combo is refreshed only after the new system is added, so it lists it.
                if (coordinateSystemsCombo != null){
                    coordinateSystemsCombo.update();
                }
            }
            break;
         case 6:
            this.setEnabled(false);
            coordinateSystemsCombo.setEnabled(false);
      
            /* Close dialog if opened */
            if (dialog != null) {
                dialog.close();
                // Dropping the reference makes the next choiceAction build a new dialog.
                dialog = null;
            }
      
            break;
       }
    }

    /**
     * Handle the view events associated with the 3-D view.
     */
    public void onViewEvent(VueEvent event) {
       switch(event.getEvent()) {
          case 3012:
             // The dialog paints only while it is showing, and only when the event parameter is a
             // Graphics.
             if ((dialog != null) &&
                 (dialog.isShowing())) {
                if (event.getParameter() instanceof Graphics) {
                  /* paint the dialog */
                  dialog.draw((Graphics)event.getParameter());
                }
             }
             break;
          default:
             super.onViewEvent(event);
       }
    }

    /**
     * Returns the feature handled by this action.
     */
    protected int getFeature() {
       return 4;
    }
    /**
     * closes dialog if a conflicting command is invoked
     */
    protected void onConflictOpInvoked(int commandIndex) {
      closeDialog();
    }

    public void onModelEvent(VueModelEvent event) {
      // Model events are ignored outside a 3-D page.
      if ((coordinateSystemsCombo != null) 
              && getPerformer().is3dPage()){
            switch (event.getType()) {
                case 21:
                    coordinateSystemsCombo.update();
                    if ((dialog != null) && 
                        (dialog.isShowing())) {
                        dialog.onCoordinateSystemChanged();
                    }
                    break;
            
            }
        }
    }
    
     /**
      * Show the Coordinate System dialog.
      * 
      * @param choice
      * choice in menu
      */
    public void choiceAction(int choice){
         // With checkboxes on, a checked item opens the dialog and an unchecked one closes it.
         if ( getChoice(choice)){
                // One dialog instance is kept and reopened. Its listener is registered only when
                // the instance is created.
                if (dialog==null)
                {
                    //create modeless dialog
                      dialog = new SMVueCoordinateSystemDialog(this.getFrame());
                      addDialogListener(dialog);
                }
                // The read-only flag is recomputed on every open, because session control can
                // change between opens.
                dialog.setReadOnly(isInSessionWithoutControl());
                dialog.open();
                notifyOperationChanged(0);
        }else{
          closeDialog();
        }
    }
    
    protected void onDialogClosing() {
        // The trihedron flag of the system at 0 is saved to the profile.
        // createGlobalCoordinateSystem reads it back as the default for the next global system.
        CoordinateSystem coordinateSystem = getCoordinateSystem().get(0);
        if (coordinateSystem != null){
            getProfile().addBoolean("Options", "DisplayTrihedron", 
                                    coordinateSystem.isTrihedronDisplayed() );
        }
         // Clearing the field and unchecking the item lets the next choice create a fresh dialog.
         dialog=null;
         this.setChoice(0, false);
    }
    
    
    /**
     * closes Coordinate System Tabbed Panel dialog if it is open
     */
    private void closeDialog()
    {
        // The field is not cleared here; onDialogClosing clears it.
        if ( dialog != null)
        {
            dialog.close();         
        }
    }
    
    /**
     * Create the global coordinate system.
     *
     * @return the global coordinate
     */
    private CoordinateSystem createGlobalCoordinateSystem() { 
        String str =Resources.loadDialogString("GLOBAL_COORDINATE_SYSTEM");
        // A missing or empty resource string falls back to the fixed name.
        if ((str == null)||(str.equals(""))) {
            str = "Global Coordinate System";
        }
        CoordinateSystem cs =
                    new CoordinateSystem(0, str);
        // When the profile has no entry, the trihedron starts hidden.
        cs.displayTrihedron(getProfile().getBoolean("Options", "DisplayTrihedron", false));
        return cs;
    }
    
    /**
     * gets hold of VueCoordinateSystem
     * @return VueCoordinateSystem
     */
    private VueCoordinateSystem getCoordinateSystem(){
        return getPerformer().getController().get3DController().
                getCoordinateSystem();
    }

    /**
     * this method enables/disables action based on current state
     * it checks if
     * 1) a 3-D page is open
     * 2) action is valid in current state and
     * enables/disables and option depending if action should be enabled. 
     */   
    protected void setEnabledByCurrentState()
    {
      // Off a 3-D page only the combo is disabled, and the action's own state is left as it was.
      // On a 3-D page the combo is enabled unless the user is in a session without control.
      boolean enable = false;
      if (getPerformer().is3dPage()){
        this.setEnabled(true);
        enable = !isInSessionWithoutControl();
       }
       coordinateSystemsCombo.setEnabled(enable);         
    }
    
    /**
     * This is true only when a collaboration bean exists, a session is active, and this user is
     * not the controller.
     */
    private boolean isInSessionWithoutControl(){
        boolean isInSessionWithoutControl = false;
        CollaborationBean clb = getPerformer().getCollaborationBean();
        if (clb != null) {
            if (clb.isInSession()) {
                if ((clb.isController() == false)) {
                    isInSessionWithoutControl = true;
                }
            }
        }
        return isInSessionWithoutControl;        
    }
    
    /**
     * Handles the collaboration events: updates the enabled state
     * depending on user privileges and closes the dialog.
     */
    public void onCollaborationEvent(CollaborationEvent event) {
     
        /*FIRST parse events to actions*/
        switch(event.getEvent()){
            // Collaboration events 6, 7 and 11 recompute the enabled state and close the dialog,
            // so a later open picks up the current read-only flag.
            case 6:
            case 7:
            case 11:
                /*enable/disable the command depending on user privileges*/
                setEnabledByCurrentState();
                /*close the menu*/
                if (this.dialog != null) {
                    closeDialog();
                }
                break;
        }
    }
}
