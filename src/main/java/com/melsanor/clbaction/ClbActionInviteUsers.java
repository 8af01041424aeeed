package com.melsanor.clbaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.core.User;
import com.melsanor.gui.GUIFactory;

import java.util.StringTokenizer;

/** Invites users into the session (the host or the controller may). */
public class ClbActionInviteUsers extends ClbActionBase {

	public ClbActionInviteUsers() {
		super("CLB_INVITEUSERS");
	}

	/** Asks for user names (separated by commas) and invites the users of those names. */
	public void choiceAction(int choice) {
		String names = GUIFactory.createOptionPane().showInputDialog(getPerformersGraphicSource(),
			loadResourceString("CLB_USERNAMES"), loadResourceString("JVUE_SHORTNAME"), 3);
		if (names == null) {
			return;
		}
		// Commas and semicolons both separate names, and empty tokens are skipped, so "a,,b" gives
		// two users.
		StringTokenizer tokens = new StringTokenizer(names, ",;");
		User[] users = new User[tokens.countTokens()];
		for (int i = 0; i < users.length; i++) {
			// Id -1 marks a user known only by name.
			users[i] = new User(-1, tokens.nextToken().trim());
		}
		inviteUsers(users);
	}

	/** Invites the users (by id; by name where the id is -1) in a job of the collaboration. */
	public void inviteUsers(User[] users) {
		getCollaborationSession().getJobQueue().add(new InviteUsersJob(this, "CLB_InviteUsers", users));
	}

	protected void setEnabledByCurrentState() {
		CollaborationBean clb = getCollaborationSession();
		// Only the host or the controller may invite.
		setEnabled(clb != null && (clb.isHost() || clb.isController()));
	}
}
