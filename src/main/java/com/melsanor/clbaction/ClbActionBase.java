package com.melsanor.clbaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

/**
 * Base of the collaboration actions: one item (the title key) working on the collaboration bean
 * of the performer; its enabled state follows the collaboration events and the file events.
 */
public abstract class ClbActionBase extends VueActionMultiMenu {

	protected ClbActionBase(String titleKey) {
		super(titleKey);
		// Registers for collaboration events, so onCollaborationEvent runs and can re-evaluate the
		// enabled state.
		setCollaborationEventListener(true);
	}

	/** The collaboration bean of the performer; null without one (collaboration not enabled). */
	public CollaborationBean getCollaborationSession() {
		VueBean bean = getPerformer();
		return bean == null ? null : bean.getCollaborationBean();
	}

	/** True when collaboration is enabled for the performer. */
	public boolean isCollaborationActive() {
		return getCollaborationSession() != null;
	}

	public void onCollaborationEvent(CollaborationEvent event) {
		// Each subclass decides its enabled state in setEnabledByCurrentState; any collaboration
		// or file event makes it decide again.
		setEnabledByCurrentState();
	}

	public void onFileEvent(VueEvent event) {
		setEnabledByCurrentState();
	}
}
