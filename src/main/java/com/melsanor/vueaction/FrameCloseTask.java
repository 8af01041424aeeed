/*
 * When run, removes the exit action's frame from its parent frame, or destroys the hosting applet
 * when there is no parent.
 */
package com.melsanor.vueaction;

class FrameCloseTask implements Runnable {
	private final VueActionFileExit frame;

	FrameCloseTask(VueActionFileExit frame) {
		this.frame = frame;
	}

	public void run() {
		if (frame.getFrame().getParentFrame() != null) {
			frame.getFrame().getParentFrame().removeChildFrame(frame.getFrame());

		} else {
			frame.getFrame().getApplet().destroy();
		}
	}
}
