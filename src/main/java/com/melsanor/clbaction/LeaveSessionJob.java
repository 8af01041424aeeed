/*
 * Runs the owner's frame controller leaveSession call as a job.
 */
package com.melsanor.clbaction;

import com.melsanor.job.Job;
import com.melsanor.util.Messages;

class LeaveSessionJob extends Job {

	private final ClbActionLeaveSession owner;

	LeaveSessionJob(ClbActionLeaveSession owner, String jobName) {
		super(jobName);
		this.owner = owner;
	}

	@Override
	public void doWork() {
		// Any exception from leaving is logged as an error instead of escaping doWork.
		try {
			owner.getFrame().getController2().leaveSession();
		} catch (Exception e) {
			Messages.error("Error while leaving collaboration session", e);
		}
	}
}
