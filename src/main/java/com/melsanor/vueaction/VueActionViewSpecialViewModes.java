package com.melsanor.vueaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.RemoteViewEvent;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.markupbean.event.MarkupEventListener;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.Point;

/**
 * This class handles the "Special View Modes" main menu item found under the
 * View menu of a vueframe.
 * 
 * @see com.melsanor.vueframe.VueFrame
 */

public class VueActionViewSpecialViewModes extends VueActionMultiMenu implements
	MarkupEventListener {

    /**
     * This is the internal name that is used to identify the birds eye
     * mode within the list of special view modes
     */
    private final static String BIRDSEYE_NAME = "BirdsEye";

    /**
     * This is the internal name that is used to identify the pan mode
     * within the list of special view modes
     */
    private final static String PAN_NAME = "Pan";

    /**
     * This is the internal name that is used to identify the magnify window
     * mode within the list of special view modes
     */
    private final static String MAGNIFY_WINDOW_NAME = "MagnifyWindow";

    /**
     * This is the internal name that is used to identify the magnify glass
     * mode within the list of special view modes
     */
    private final static String MAGNIFY_GLASS_NAME = "MagnifyGlass";

    /**
     * This is the resource id of this menu option
     */
    private final static String SVM_PROFILE_KEY = "VIEW_SVM";

    /**
     * This is used to populate and create the submenu choices from the
     * resources file
     */
    private final static String[] SVM_LABELS = { "VIEW_SVM_BIRDSEYE",
	    "VIEW_SVM_PAN", "VIEW_SVM_MAGNIFYGLASS", "VIEW_SVM_MAGNIFYWINDOW", };

    /**
     * This is the integral index value used to refer to the birds eye menu
     * choice and its associated mode
     */
    private final static int BIRDSEYE_INDEX = 0;

    /**
     * This is the integral index value used to refer to the pan menu choice and
     * its associated mode
     */
    private final static int PAN_INDEX = 1;

    /**
     * This is the integral index value used to refer to the magnify glass menu
     * choice and its associated mode
     */
    private final static int MAGNIFY_GLASS_INDEX = 2;

    /**
     * This is the integral index value used to refer to the magnify window menu
     * choice and its associated mode
     */
    private final static int MAGNIFY_WINDOW_INDEX = 3;

    /**
     * Internal names of the special view modes, in submenu order
     */
    private final static String[] SVM_NAMES = { BIRDSEYE_NAME, PAN_NAME,
	    MAGNIFY_GLASS_NAME, MAGNIFY_WINDOW_NAME };

    /**
     * Active handler of each special view mode, indexed like the submenu
     * choices; null while the mode is off
     */
    private final ViewModeHandler[] modes = { null, null, null, null };
    /**
     * Two option strings for the birds eye dialog, filled from the VIEW_SVM_BEYEOPTIONS resource
     * in the constructor.
     */
    private final String[] beyeOptions = { null, null };

    /**
     * Constructor
     */
    public VueActionViewSpecialViewModes() {
	super("VIEW_SVM", null, SVM_PROFILE_KEY, SVM_LABELS, SVM_LABELS,
		SVM_LABELS, SVM_NAMES);

        setCollaborationEventListener(true);

	setViewListener(true);

	setMarkupListener(true);

	setCheckboxes(true);

	StringBuffer sb = loadResourceStringBuffer("VIEW_SVM_BEYEOPTIONS");
	beyeOptions[0] = Resources.nextPart(sb);
	beyeOptions[1] = Resources.nextPart(sb);
    }

    /**
     * Unchecks the item, closes the handler and clears the slot; calling it on a mode that is
     * already off does nothing.
     */
    private void deactivateMode(int which) {
	if (modes[which] != null) {
	    setChoice(which, false);
	    modes[which].close();
	    modes[which] = null;
	}
    }

    /**
     * Does nothing if the mode is already on. Magnify glass and magnify window exclude each other,
     * and pan closes both magnifiers.
     */
    private void activateMode(int which) {
	if (modes[which] != null)
	    return;

	switch (which) {
	case BIRDSEYE_INDEX: {
	    String label = Resources.getText(getChildResource(
		    (byte) 0, which, (byte) 0));
	    modes[which] = new SpecialViewDialog(this, label, beyeOptions);
	    break;
	}
	case PAN_INDEX:
	    closeMagnifiers();
	    modes[which] = new PanModeMouseHandler(this);
	    break;
	case MAGNIFY_WINDOW_INDEX: {
	    if (modes[2] != null)
		deactivateMode(2);
	    String label = Resources.getText(getChildResource(
		    (byte) 0, which, (byte) 0));
	    modes[which] = new MagnifyWindowMode(this, label);
	    break;
	}
	case MAGNIFY_GLASS_INDEX:
	    if (modes[3] != null)
		deactivateMode(3);
	    modes[which] = new NavigatorWindow(this);
	    break;
	default:
	    break;
	}
	// Runs for every index, so an index with no case still gets checked while its slot stays null.
	setChoice(which, true);
    }

    /**
     * Closes the birds eye mode if it is active
     * 
     */
    void closeBirdsEye() {
	deactivateMode(BIRDSEYE_INDEX);
    }

    void closePan() {
	deactivateMode(PAN_INDEX);
    }

    void closeMagnifyGlass() {
	deactivateMode(MAGNIFY_GLASS_INDEX);
    }

    void closeMagnifyWindow() {
	deactivateMode(MAGNIFY_WINDOW_INDEX);
    }

    void closeMagnifiers() {
	deactivateMode(MAGNIFY_GLASS_INDEX);
	deactivateMode(MAGNIFY_WINDOW_INDEX);
    }

    void closeAllExceptBirdsEye() {
	deactivateMode(MAGNIFY_GLASS_INDEX);
	deactivateMode(MAGNIFY_WINDOW_INDEX);
	deactivateMode(PAN_INDEX);
    }

    /**
     * Only the controller of a collaboration session broadcasts. The point is converted to world
     * coordinates in place, so the caller's point is changed.
     */
    void syncModesToCollaborators(PAN_CtlPoint next) {

	if (isInClbModeAndController()) {

	    boolean[] modeenabled = new boolean[modes.length];
	    for (int i = 0; i < modeenabled.length; i++)
		modeenabled[i] = (modes[i] != null);
	    if (next != null)
		getPerformer().clientToWorld(next);

	    // Payload layout: a boolean per mode in index order, then the point or null. The receiving
	    // side in onCollaborationEvent reads it back in this order.
	    Object[] tmp = { modeenabled, next };

	    getPerformer().notifyVueEvent(2, 3060, tmp);
	}
    }

    private void closeAllModes() {
	for (int i = 0; i < modes.length; i++)
	    deactivateMode(i);

	syncModesToCollaborators(null);
    }

    /**
     * This is the method that is called by the base class when a user selects
     * one of the menu choices available under this menu option.
     */
    public void choiceAction(int which) {
	// Each case toggles its mode. Pan and the two magnifiers are kept mutually exclusive here
	// before activation; birds eye can coexist with all of them.
	switch (which) {
	case 0: {
	    if (modes[which] == null)
		activateMode(which);
	    else
		deactivateMode(which);
	}
	    break;
	case 1: {
	    if (modes[which] == null) {
		closeMagnifiers();
		activateMode(which);
	    } else
		deactivateMode(which);
	}
	    break;
	case 2: {
	    if (modes[which] == null) {
		deactivateMode(PAN_INDEX);
		deactivateMode(MAGNIFY_WINDOW_INDEX);
		activateMode(which);
	    } else
		deactivateMode(which);
	}
	    break;
	case 3: {
	    if (modes[which] == null) {
		deactivateMode(PAN_INDEX);
		deactivateMode(MAGNIFY_GLASS_INDEX);
		activateMode(which);
	    } else
		deactivateMode(which);
	}
	    break;
	}
	// Every selection is broadcast, even when nothing changed.
	syncModesToCollaborators(null);
    }

    /**
     * Any mode still open when the page becomes 3D is closed; on other pages each mode only
     * refreshes.
     */
    private void refreshModes() {
	VueBean vb = getPerformer();
	for (int i = 0; i < SVM_LABELS.length; i++) {
	    if (modes[i] != null) {
		if (vb.is3dPage()) {
		    deactivateMode(i);
		} else {
		    modes[i].refresh();
		}
	    }
	}
    }

    @Override
    protected int getFeature() {
	return 24;
    }

    /**
     * Disabling always closes every mode first, so no mode outlives the disabled menu.
     */
    protected void setEnabled(boolean fEnable) {
	if (!fEnable) {
	    closeAllModes();
	}
	super.setEnabled(fEnable);
    }

    @Override
    public void onFileEvent(VueEvent ve) {
	// Event 1 on a 2D page and events 4 and 17 fall through into the enable check and then the
	// refresh. Event 5 only refreshes. Event 1 on a 3D page does neither.
	switch (ve.getEvent()) {
	case 1:
	    if (getPerformer().is3dPage())
		break;
	case 4:
	case 17:
	    setEnabledByCurrentState();
	case 5:
	    refreshModes();
	    break;
	case 6:
	case 16:
	    closeAllModes();
	    setEnabled(false);
	    break;
	}
    }

    public void onCollaborationEvent(CollaborationEvent evt) {
	switch (evt.getEvent()) {
	case 11:
	case 13:
	    closeAllModes();
	    break;
	case 8:
	    if (isInClbModeAndViewLocked()) {

		RemoteViewEvent rvw = (RemoteViewEvent) evt.getParameter();
		if (rvw.getEvent() == 7011) {
		    Object tmp = rvw.getParameter();
		    if (tmp == null) {
			closeAllModes();
		    } else if (tmp instanceof Object[]) {

			Object[] data = (Object[]) tmp;
			// Assumes the layout built by syncModesToCollaborators: a boolean array, then a point
			// or null.
			boolean[] modeenabled = (boolean[]) data[0];
			PAN_CtlPoint next = (PAN_CtlPoint) data[1];

			if (next != null)
			    getPerformer().worldToClient(next);

			int i;
			for (i = 0; modeenabled != null && i < modeenabled.length; i++) {
			    // Without a point the magnify glass is always turned off, even when the sender had
			    // it on.
			    if ((i == MAGNIFY_GLASS_INDEX) && (next == null)) {
				deactivateMode(i);
			    } else if (modeenabled[i]) {
				activateMode(i);
				if (next != null) {
				    Point m = new Point((int) next.x,
					    (int) next.y);
				    // Positions each enabled mode at the received point, which has already been
				    // converted to client coordinates.
				    modes[i].handlePoint(m, true);
				}
			    } else
				deactivateMode(i);
			}
		    }
		}
	    }
	    break;
	}

	// The base class still handles every event after the mode handling above.
	super.onCollaborationEvent(evt);
    }

    protected void setEnabledByCurrentState() {

	long type = getPerformer().getFileType();

	if (type == 0L) {

	    setEnabled(false);
	} else {

	    setEnabled(true);

	    if (modes[BIRDSEYE_INDEX] != null) {
		((SpecialViewDialog) modes[BIRDSEYE_INDEX])
			.setEnabled(!isInClbModeAndViewLocked());
	    }

	    // A locked collaboration view disables the whole menu and drops pan; birds eye stays open
	    // but is disabled in its own dialog.
	    if (isInClbModeAndViewLocked()) {
		setEnabled(false);
		deactivateMode(PAN_INDEX);
	    } else if ((type == 5L)
		    || (type == 3L)
		    || (type == 6L)
		    || (type == 4L)
		    || (type == 0L)) {

		setEnabledChoice(BIRDSEYE_INDEX, false);

	    }
	}
    }

    public void removeMarkupActionMode() {
	if (getPerformer().isMarkupModeEnabled()) {

	    char actionMode = getMarkupBean().getActionMode();

	    // Every action mode except 'D' is replaced with 'N'.
	    if (actionMode != 'D')
		actionMode = 'N';

	    getMarkupBean().setActionMode(actionMode);
	}
    }

    public void restablishMarkupActionMode() {
	if (getPerformer().isMarkupModeEnabled()) {

	    char actionMode = getMarkupBean().getActionMode();

	    if (actionMode != 'D') {
		// When markup is visible the mode is restored as 'S', otherwise as 'F'; mode 'D' is left
		// untouched.
		int mode = 'F';

		if (getPerformer().isMarkupVisible())
		    mode = 'S';

		getMarkupBean().setActionMode((char) mode);
	    }
	}
    }

    public void onMarkupEvent(VueEvent ve) {
	switch (ve.getEvent()) {
	case 12000: {
	    // The listener is removed before it is added, so repeated 12000 events do not register it
	    // twice.
	    getFrame().getMarkupBroadcaster().removeMarkupEventListener(this);

	    getFrame().getMarkupBroadcaster().addMarkupEventListener(this);

	    closeAllExceptBirdsEye();
	    break;
	}

	case 12001: {
	    getFrame().getMarkupBroadcaster().removeMarkupEventListener(this);

	    closeAllExceptBirdsEye();
	    break;
	}
	}
    }

    public void onMarkupEvent(MarkupEvent me) {
	switch (me.getEvent()) {
	case 6: {

	    char actionMode = 'S';
	    // If getMarkupBean throws a NullPointerException, actionMode stays at 'S'.
	    try {
		actionMode = getMarkupBean().getActionMode();
	    } catch (java.lang.NullPointerException e) {

	    }

	    Character currentMode = (Character) me.getParameter();
	    if (currentMode == null)
		closeAllModes();
	    else if ((currentMode.charValue() == 'S')
		    && (actionMode == 'S')) {
		closeAllExceptBirdsEye();
	    }
	    break;
	}
	case 4: {
	    if (modes[BIRDSEYE_INDEX] != null)
		modes[BIRDSEYE_INDEX].repaint();
	    break;
	}
	}

    }
}
