/*
 * Holds a users array and, when the job runs, passes it to the owner's frame controller to invite
 * those users.
 */
package com.melsanor.clbaction;

import com.melsanor.core.User;
import com.melsanor.job.Job;

class InviteUsersJob extends Job {

	private final User[] users;

	private final ClbActionInviteUsers owner;

	InviteUsersJob(ClbActionInviteUsers owner, String jobName, User[] users) {
		super(jobName);
		this.owner = owner;
		this.users = users;
	}

	@Override
	public void doWork() {
		owner.getFrame().getController2().inviteUsers(users);
	}
}
