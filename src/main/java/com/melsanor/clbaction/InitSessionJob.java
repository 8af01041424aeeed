/*
 * Captures every setting for starting a collaboration session when the job is built. When doWork
 * runs, it passes them unchanged to the owning action's frame controller, so the session starts
 * wherever the job runs rather than at construction.
 */
package com.melsanor.clbaction;

import com.melsanor.core.Property;
import com.melsanor.core.User;
import com.melsanor.job.Job;

class InitSessionJob extends Job {

	private final String sessionName;

	private final User[] users;

	private final boolean notify;

	private final String message;

	private final int[] options;

	private final Property property;

	private final boolean secure;

	private final boolean[] permissions;

	private final ClbActionInitSession session;

	InitSessionJob(ClbActionInitSession session,
			String jobName,
			String sessionName,
			User[] users,
			boolean notify,
			String message,
			int[] options,
			Property property,
			boolean secure,
			boolean[] permissions) {
		super(jobName);
		this.session = session;
		this.sessionName = sessionName;
		this.users = users;
		this.notify = notify;
		this.message = message;
		this.options = options;
		this.property = property;
		this.secure = secure;
		this.permissions = permissions;
	}

	@Override
	public void doWork() {
		// The first argument is always null. The rest follow the constructor's order; the owning
		// action is used only to reach the controller.
		session.getFrame().getController2().initSession(null, sessionName, users, notify, message, options,
			property, secure, permissions);
	}
}
