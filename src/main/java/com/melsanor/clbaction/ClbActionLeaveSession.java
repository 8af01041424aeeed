/*
 * Leaves the performer's collaboration session through a job on its collaboration queue; the item
 * is enabled only while that bean is in a session.
 */
package com.melsanor.clbaction;

import com.melsanor.collaboration.CollaborationBean;

/** Leaves the collaboration session. */
public class ClbActionLeaveSession extends ClbActionBase {

	public ClbActionLeaveSession() {
		super("CLB_LEAVESESSION");
	}

	public void choiceAction(int choice) {
		CollaborationBean clb = getCollaborationSession();
		if (clb != null) {
			clb.getJobQueue().add(new LeaveSessionJob(this, "CLB_LeaveSession"));
		}
	}

	protected void setEnabledByCurrentState() {
		CollaborationBean clb = getCollaborationSession();
		setEnabled(clb != null && clb.isInSession());
	}
}
