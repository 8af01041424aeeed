package com.melsanor.vueaction;

import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.CompareInternalFrame;

public class VueActionViewNoViewPorts extends VueActionMultiMenu {

	/**
     * List of keys defined in VueResources.
     */
    private static final String noViewPortsMenuKeys[] = {
        "VIEW_NOVIEWPORTS"
    };

    /**
     * Profile section key for this application.
     */
    private static final String noViewPortsProfileKey = "NOVIEWPORTS";

    /**
     * Constructor -inner menu item
     */
    public VueActionViewNoViewPorts() {

        super(null,
              null,
              noViewPortsMenuKeys,
              null);

        this.setCheckboxes(true);

        this.setItemView((byte) 0, 1);

    }

    /**
     * Restore the check mark from the profile.
     */
    public void addViewToContext( Object container, String location ) {

        super.addViewToContext( container, location );

        // Restores the saved check mark when the view is attached. The default is unchecked.
        boolean ison = getProfile().getBoolean("Options",
                                                noViewPortsProfileKey,
                                                false);

        setChoice(0, ison);

    }

    /**
     * Apply the tile mode to the compare views and save the option.
     * @param id  Identifier of the menu item selected.
     */
    public void choiceAction(int id) {
        
        switch (id) {
            case 0:
                // Reads the state after the checkbox has toggled.
                boolean status = getChoice(id);
                if (getFrame().getActiveView() instanceof CompareInternalFrame) {
                    CompareInternalFrame activeView = (CompareInternalFrame)getFrame().getActiveView();
                    // Checked uses tile mode 2, unchecked uses -1. Both compare beans get the same
                    // mode, but only the first is zoom-fitted.
                    int tileMode = status?2:-1;
                    activeView.getFirstBean().setTileMode(tileMode);
                    activeView.getSecondBean().setTileMode(tileMode);
                    activeView.getFirstBean().getController().zoomFit();
                }
                // Saved even when the active view is not a compare frame, so the next compare view
                // starts with this setting.
                getProfile().addBoolean("Options", noViewPortsProfileKey, status);
            
        }
    }

    /**
     * Enable this action for drawing files when a file is opened.
     */
    public void onFileEvent(VueEvent e) {

       int evn = e.getEvent();

       switch (evn) {
           case 1:
             
              // Enabled only for file type 2, and only on file event 1.
              this.setEnabled(getPerformer().getFileType()==2);
     
             break;
         default:
             break;
       }
    }
}
