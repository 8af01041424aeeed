package com.melsanor.clbaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.vuebean.event.VueEvent;

/**
 * Keeps the controller's collaborators close behind: after each change of the controller's view
 * it sends the changes and takes the others' events at once, and keeps polling actively.
 */
public class ClbActionRemoteEventTracker extends ClbActionBase {

	public ClbActionRemoteEventTracker() {
		// No title key: this action only listens to the view.
		super(null);
		setViewListener(true);
	}

	/** View range (3003), rotation (3020) or special view modes (3060) of the controller. */
	public void onViewEvent(VueEvent event) {
		int id = event.getEvent();
		// Other view events are ignored, and nothing is queued unless this user controls a
		// session.
		if ((id == 3003 || id == 3020 || id == 3060) && getPoller(this) != null) {
			getPoller(this).getJobQueue().add(new RemoteEventTrackerTask(this));
		}
	}

	/** The performer's collaboration bean while it controls a session, else null (no tracking). */
	static CollaborationBean getPoller(ClbActionRemoteEventTracker tracker) {
		CollaborationBean clb = tracker.getCollaborationSession();
		// A bean that is not in a session or is not the controller gives null.
		return clb != null && clb.isInSession() && clb.isController() ? clb : null;
	}
}
