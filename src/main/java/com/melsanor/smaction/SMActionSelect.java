/*
 * Mouse-mode action that lets the superclass handle each file event first, then, on event 1,
 * registers its select mouse tool under listener code 4 when the page is 3D and removes it
 * otherwise.
 */
package com.melsanor.smaction;

import com.melsanor.smaction.mouseTools.MouseTool;
import com.melsanor.smaction.mouseTools.MouseToolSelect;
import com.melsanor.vuebean.event.VueEvent;

public final class SMActionSelect extends SMActionAbstractMouseMode {
	
	public void onFileEvent(VueEvent e) {
		super.onFileEvent(e);
		switch (e.getEvent()) {
		// Any other event code leaves the listener as it was.
		case 1:
			if (getPerformer().is3dPage()) {
				getMouseToolManager().setMouseListener(4, getMouseTool());
			}
			else {
				getMouseToolManager().removeMouseListener(4, getMouseTool());
			}
		}
	}
		
	/**
	 * Returns the feature associated with the action.
	 */
	protected int getFeature() {
		return 20;
	}
	
	protected MouseTool createMouseTool() {
		return new MouseToolSelect(getFrame());
	}
	
}
