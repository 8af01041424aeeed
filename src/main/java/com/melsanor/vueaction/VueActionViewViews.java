package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.util.Messages;
import com.melsanor.vueaction.dialogs.ViewSelectDialog;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueFileListener;

/**
 * This menu option is used to display the current list of saved views for the
 * active vuebean. It then provides the user to select one of the saved view.
 * The view is obtained from the current fileBean and the views with in the file
 * are obtained dynamically.
 * 
 * @see com.melsanor.vuebean.VueBean
 * @see com.melsanor.vueaction.dialogs.ViewSelectDialog
 */
public class VueActionViewViews extends VueActionMultiMenu implements
        VueFileListener {
    static private final String[] VIEWS_IDS = { "VIEW_VIEWS" };

    /**
     * Constructor
     */
    public VueActionViewViews() {
        super(null, null, VIEWS_IDS, null);
        // Passes view mode 3, where the other View actions here pass 1.
        setItemView((byte) 0, 3);
        setCheckboxes(false);
        setExclusion(false);

        setCollaborationEventListener(true);
    }

    /**
     * This method is used to open the ViewSelectDialog. Once this dialog is
     * populated with the saved views we wait for the user to select one of the
     * views by calling <code>show</code>. Once a user selection has
     * been made we perform the view switch on the vuebean.
     * 
     * @param choiceNum
     *            menu choice number selected
     */
    public void choiceAction(int choiceNum) {

        try {
            // The dialog is filled with the bean's saved views and preselects the current view.
            PAN_VIEW[] name = getPerformer().getViewNames();

            PAN_VIEW viewToSet = getPerformer().getView();
            ViewSelectDialog viewDialog = new ViewSelectDialog(getFrame());
            viewDialog.setViews(name);
            viewDialog.selectView(viewToSet);
            viewDialog.show();
            if (viewDialog.isConfirmed()) {
                viewToSet = viewDialog.getSelectedView();
                // Both the selected view and its index are handed to the job.
                int selectView = viewDialog.getSelectedViewIndex();
                VueBean vb = getPerformer();
                getPerformer().getRootJobGroup().add(
                        new ViewJob(this, "Set View", vb, viewToSet,
                                selectView));
            }
        } catch (Exception ex) {
            Messages.error("Failed to set view", ex);
        }
    }

    /**
     * This method is called to enable the menu options when a valid vuebean is
     * available.
     * 
     */
    public void onFileEvent(VueEvent ve) {
        switch (ve.getEvent()) {
        case 6:
        case 16:
            setEnabled(false);
            break;
        case 1:
            // Event 1 defers to the base enable logic; events 6 and 16 always disable.
            setEnabledByCurrentState();
            break;
        }
    }

    /**
     * Enables the views menu when the active file is of type 2 and has saved
     * views, unless it is shown in a compare vuebean.
     */
    protected void enableAll() {
	boolean enable = false;

	PAN_CtlFileInfo tmp = getPerformer().getFileInfo();
	if (tmp != null && tmp.getType() == 2) {
	    
	    PAN_VIEW[] newViews = getPerformer().getViewNames();
	    // A null or empty view list keeps the item disabled.
	    if (newViews != null && newViews.length > 0) {
                enable = true;
                if (getPerformer() instanceof CompareVueBean)
                    enable = false;
            }
	}
	setEnabled(enable);
    }
}
