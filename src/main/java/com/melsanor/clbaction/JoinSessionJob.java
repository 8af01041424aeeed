/*
 * Stores the session ID, password, read-only flag and mode, then in doWork asks the owner's frame
 * controller to join that session.
 */
package com.melsanor.clbaction;

import com.melsanor.core.CollaborationSessionID;
import com.melsanor.job.Job;

class JoinSessionJob extends Job {

	private final CollaborationSessionID sessionId;

	private final String password;

	private final boolean readOnly;

	private final int mode;

	private final ClbActionJoinSession owner;

	JoinSessionJob(ClbActionJoinSession owner,
			String jobName,
			CollaborationSessionID sessionId,
			String password,
			boolean readOnly,
			int mode) {
		super(jobName);
		this.owner = owner;
		this.sessionId = sessionId;
		this.password = password;
		this.readOnly = readOnly;
		this.mode = mode;
	}

	@Override
	public void doWork() {
		// A null result is the only failure checked here; it shows the wrong-ID-or-password error
		// through the owner, while any other result shows nothing.
		if (owner.getFrame().getController2().joinSession(sessionId, password, readOnly,
				mode) == null) {
			String errorStr = ClbActionJoinSession.loadString(owner, "ERROR_WRONGIDORPASSWORD");
			ClbActionJoinSession.showError(owner, errorStr);
		}
	}

}
