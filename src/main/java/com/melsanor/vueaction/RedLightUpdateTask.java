package com.melsanor.vueaction;

import java.awt.Component;
import java.awt.Container;

class RedLightUpdateTask implements Runnable {
	private final VueActionFileMarkup owner;
	private final boolean visible;
	
	RedLightUpdateTask(VueActionFileMarkup owner, boolean visible) {
		this.owner = owner;
		this.visible = visible;
		
	}
	
	public void run() {
		// The status bar may have gone (file closed, UI mode changed) since the task was queued.
		if (VueActionFileMarkup.getRedLightButton(owner) == null)
			return;
		VueActionFileMarkup.getRedLightButton(owner).setVisible(visible);
		Container parent = ((Component)VueActionFileMarkup.getRedLightButton(owner)).getParent();
		// Revalidate so the layout reflects the button appearing or vanishing; skipped when the
		// button has no parent.
		if (parent != null) {
			parent.validate();
		}
	}
}
