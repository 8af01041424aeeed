/*
 * On its own thread, shows the file-changed message through the owner action, then calls
 * lockView(false) on its session.
 */
package com.melsanor.clbaction;

class LockViewThread extends Thread {

	private final ClbActionLockView view;

	LockViewThread(ClbActionLockView view) {
		this.view = view;
	}

	@Override
	public void run() {
		ClbActionLockView.showMessage(view, ClbActionLockView.loadString(view, "CLB_FILECHANGED"));
		view.getCollaborationSession().lockView(false);
	}

}
