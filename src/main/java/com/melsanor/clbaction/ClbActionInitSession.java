package com.melsanor.clbaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.Property;
import com.melsanor.core.User;

import java.text.MessageFormat;

/** Starts a collaboration session on the performer's document, this user being host and controller. */
public class ClbActionInitSession extends ClbActionBase {

	public ClbActionInitSession() {
		super("CLB_INITSESSION");
	}

	/**
	 * Starts a session named after the document; others join it with the password the user gives
	 * (empty: none). Then tells the user the session's id and how others join.
	 */
	public void choiceAction(int choice) {
		String password = getFrame().getPasswordFromUser();
		// A null password means the dialog was cancelled; without a bean collaboration is off. In
		// both cases no session starts.
		if (password == null || getCollaborationSession() == null) {
			return;
		}
		PAN_CtlFileInfo info = getPerformer().getFileInfo();
		// With no file info (no document shown), the frame title names the session. Only a
		// non-empty password makes the session secure.
		initSession(info != null ? info.getDocName() : getFrame().getTitle(), new User[0], false, null, null,
			new Property("Password", password), password.length() > 0, null);
		// Queued on the same queue after the init job. It reports only if the bean is in a session
		// when it runs.
		getCollaborationSession().getJobQueue().add(new Runnable() {
			public void run() {
				CollaborationBean clb = getCollaborationSession();
				if (clb != null && clb.isInSession())
					showPlainMessage(MessageFormat.format(loadResourceString("CLB_SESSIONSTARTED"),
						new Object[] {clb.getSessionInfo().getID()}));
			}
		});
	}

	/**
	 * Starts the session in a job of the collaboration. When secure, the value of property is
	 * the password joiners give; options and permissions are passed on as they are.
	 */
	public void initSession(String name, User[] users, boolean notify, String message, int[] options,
			Property property, boolean secure, boolean[] permissions) {
		getCollaborationSession().getJobQueue().add(new InitSessionJob(this, "CLB_InitSession", name, users,
			notify, message, options, property, secure, permissions));
	}

	protected void setEnabledByCurrentState() {
		CollaborationBean clb = getCollaborationSession();
		// Starting a session is offered only while outside one.
		setEnabled(clb != null && !clb.isInSession());
	}
}
