package com.melsanor.clbaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.vuebean.event.VueEvent;

/**
 * Locks this user's view to the controller's, or frees it (a check item). When the document the
 * controller changed to cannot be opened here, says so and frees the view.
 */
public class ClbActionLockView extends ClbActionBase {

	public ClbActionLockView() {
		super("CLB_LOCKVIEW");
		// A single check item: choice 0 holds the lock state.
		setCheckboxes(true);
	}

	public void choiceAction(int choice) {
		CollaborationBean clb = getCollaborationSession();
		if (clb != null) {
			// Passes on the check state the user has just set.
			clb.lockView(getChoice(0));
		}
	}

	public void onCollaborationEvent(CollaborationEvent event) {
		super.onCollaborationEvent(event);
		CollaborationBean clb = getCollaborationSession();
		if (clb != null) {
			// Keeps the check mark in step with the bean, also when the lock changed some other
			// way.
			setChoice(0, clb.isViewLocked());
		}
	}

	/** A failed open (16) of a locked follower's bean: the controller's document cannot be followed. */
	public void onFileEvent(VueEvent event) {
		super.onFileEvent(event);
		CollaborationBean clb = getCollaborationSession();
		// Only a locked follower in a session reacts; the controller's own failed opens are
		// ignored.
		if (event.getEvent() == 16 && clb != null && clb.isInSession() && !clb.isController() && clb.isViewLocked()) {
			// The warning and the unlock run on a new thread, not inside the file event listener.
			new LockViewThread(this).start();
		}
	}

	protected void setEnabledByCurrentState() {
		CollaborationBean clb = getCollaborationSession();
		// Locking is only for followers: in a session and not the controller.
		setEnabled(clb != null && clb.isInSession() && !clb.isController());
	}

	static void showMessage(ClbActionLockView action, String message) {
		action.showWarningMessage(message);
	}

	static String loadString(ClbActionLockView action, String key) {
		return action.loadResourceString(key);
	}
}
