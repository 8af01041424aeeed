package com.melsanor.clbaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.RemoteEvent;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.SMessageWindow;
import com.melsanor.job.JobGroup;
import com.melsanor.vueframe.VueFrame;

import java.awt.event.ActionEvent;

/**
 * Joins a collaboration session by its id and password, following the controller's view; shows
 * the invitations the server passes on next to its item.
 */
public class ClbActionJoinSession extends ClbActionBase {

	/** The tooltip shown, while it is. */
	SMessageWindow messageWindow;

	/** The item last clicked. */
	private Object sourceComponent;

	public ClbActionJoinSession() {
		super("CLB_JOINSESSION");
	}

	/** Hears the invitations from the start, also while the frame shows no document and so no chrome. */
	public void setFrame(VueFrame frame) {
		super.setFrame(frame);
		// Registers on the frame's broadcaster itself, so invitations arrive even while no
		// document is shown.
		frame.getCollaborationBroadcaster().addCollaborationEventListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		// Kept so the jobs can reach the clicked item through getSourceComponent.
		sourceComponent = e.getSource();
		super.actionPerformed(e);
	}

	/** Asks for the session id and the password, then joins. */
	public void choiceAction(int choice) {
		askAndJoin(null);
	}

	/** Asks for the session id (starting with the invited id, or empty when null) and the password, then joins. */
	void askAndJoin(Object invitedId) {
		String id = GUIFactory.createOptionPane().showInputDialog(getPerformersGraphicSource(),
			loadResourceString("CLB_SESSIONID"), loadResourceString("JVUE_SHORTNAME"), 3, invitedId);
		// Cancelling the id dialog skips the password prompt, so a null password covers both
		// cancels.
		String password = id == null ? null : getFrame().getPasswordFromUser();
		if (password == null || getCollaborationSession() == null) {
			return;
		}
		try {
			// The id must be a decimal long; surrounding blanks are trimmed. The join is not
			// read-only and uses mode 0.
			joinSession(new CollaborationSessionID(Long.parseLong(id.trim())), password, false, 0);
		} catch (NumberFormatException e) {
			showError(this, loadString(this, "ERROR_WRONGIDORPASSWORD"));
		}
	}

	/** Joins in a job of the collaboration (mode 0: the view follows the controller's). */
	public void joinSession(CollaborationSessionID id, String password, boolean readOnly, int mode) {
		getCollaborationSession().getJobQueue().add(new JoinSessionJob(this, "CLB_JoinSession", id, password,
			readOnly, mode));
	}

	/**
	 * An invitation (21: session id, name, message, host name) shows for 10 seconds; a frame that
	 * shows no document, so no Join Session item, asks at once to join the invitation's session.
	 */
	public void onCollaborationEvent(CollaborationEvent event) {
		// Updates the enabled state before handling the invitation.
		super.onCollaborationEvent(event);
		if (event.getEvent() == 21) {
			// The invitation array: 0 session id, 1 session name, 2 message (may be null), 3 host
			// name.
			Object[] invitation = (Object[]) ((RemoteEvent) event.getParameter()).getParameter();
			// Example: "host1: Review (4711) see page 2"; without a message the text ends after
			// ")".
			String text = invitation[3] + ": " + invitation[1] + " (" + invitation[0] + ")"
				+ (invitation[2] != null ? " " + invitation[2] : "");
			// 10000 ms is 10 seconds. The tooltip runs in its own job group, not on the
			// collaboration queue.
			new JobGroup(null, "CLB_Invitation").add(new ShowTooltipJob(this, "CLB_Invitation", text, 10000));
			final Object id = invitation[0];
			// Deferred with invokeLater so the blocking dialog opens after this event has been
			// handled.
			if (getPerformer().getFileInfo() == null)
				GUIFactory.getUtilities().invokeLater(new Runnable() {
					public void run() {
						askAndJoin(id);
					}
				});
		}
	}

	protected void setEnabledByCurrentState() {
		CollaborationBean clb = getCollaborationSession();
		// Joining is offered only while outside a session.
		setEnabled(clb != null && !clb.isInSession());
	}

	/**
	 * Static helpers that let the jobs of this package reach the action's protected members and
	 * its state.
	 */
	static String loadString(ClbActionJoinSession action, String key) {
		return action.loadResourceString(key);
	}

	static void showError(ClbActionJoinSession action, String message) {
		action.showErrorMessage(message, null);
	}

	static Object getSourceComponent(ClbActionJoinSession action) {
		return action.sourceComponent;
	}
}
