package com.melsanor.vueaction;

import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.CompareInternalFrame;

/**
 * This menu option appears under the View menu of the VueFrame. When a
 * CompareInternalFrame is active, this menu option displays the ScaleOffset
 * dialog which is provided for the user to specify the offsets and scales that
 * will be used when posisitoning the files in the compare vueframe.
 * 
 * @see com.melsanor.vueframe.VueFrame
 * @see com.melsanor.vueframe.CompareInternalFrame
 */
public class VueActionViewScaleOffset extends VueActionMultiMenu {

    final private static String[] SCALE_OFFSET_IDS = { "VIEW_SCALEOFFSET" };

    private com.melsanor.vueaction.dialogs.ScaleOffsetDialog scaleOffsetDialog = null;

    /**
     * Constructor
     */
    public VueActionViewScaleOffset() {
	super(null, null, SCALE_OFFSET_IDS, null);
	setCheckboxes(false);
	setItemView((byte) 0, 1);
	setExclusion(false);
    }

    /**
     * This method is called when an item in the submenu has an action
     * performed on it.
     * <p>
     * When this method is called it checks to see if this is a compare
     * vueframe, if it is and no ScaleOffset dialog is already displayed this
     * method creates the ScaleOffset dialog and displays it. It also stores a
     * reference to this dialog in case the user selects this menu option again.
     * If it is a compare vueframe but there is a dialog associated with this
     * action, it closes the dialog.
     * 
     */
    @Override
    public void choiceAction(int choiceNum) {
	// first confirm that this is a compare vueframe
	if (!(getFrame().getActiveView() instanceof CompareInternalFrame))
	    return;

	// The same menu item toggles the dialog: a second selection closes the open dialog instead of
	// opening another.
	if (scaleOffsetDialog != null) {
	    closeDialog();
	} else {
	    // The listener is added before show, so the closing callback can clear the reference and
	    // let a later selection open a new dialog.
	    scaleOffsetDialog = new com.melsanor.vueaction.dialogs.ScaleOffsetDialog(
		    getFrame());
	    addDialogListener(scaleOffsetDialog);
	    scaleOffsetDialog.show();
	}
    }

    /**
     * This method is called if the user selects this menu option again after it
     * has been launched. This is done by checking the dialog reference for a
     * non-null value.
     * 
     */
    private void closeDialog() {
	// if dialog was created, then closing it is as easy as calling
	// close
	if (scaleOffsetDialog != null)
	    scaleOffsetDialog.close();
    }

    /**
     * This method is called by this implementation's DialogListener when this
     * menu option's dialog is being closed. This method clears out the local
     * reference to the dialog.
     * 
     */
    protected void onDialogClosing() {
	// Clearing here is what allows the next choiceAction to create a fresh dialog.
	scaleOffsetDialog = null;

    }

    /**
     * This method enables the menu item when a file is opened and disables it
     * when the file is closed or fails.
     * 
     * @see com.melsanor.vueframe.CompareInternalFrame
     */
    @Override
    public void onFileEvent(VueEvent ve) {
	// Event 1 enables the item; events 6 and 16 disable it. Any other event leaves the state
	// unchanged.
	switch (ve.getEvent()) {
	case 1:
	    setEnabled(true);
	    break;

	case 6:
	case 16:
	    setEnabled(false);
	    break;
	}
    }
}
