/*
 * Two-item dropdown without checkboxes that copies or pastes markups through the markup bean. Both
 * items start disabled. updateData enables each item from clipboardCanCopy and clipboardCanPaste,
 * and it runs after every choice and every file event so that availability tracks the clipboard.
 */
package com.melsanor.mrkaction;

import com.melsanor.vuebean.event.VueEvent;

public class MrkActionClipboard extends MrkActionMultiMenu {

	private static final String[] menuLabels = {"Copy", "Paste"};
	private static final String[] menuImageKeys = {"EDIT_COPY", "EDIT_PASTE"};

	public MrkActionClipboard() {
		super(null, null, menuImageKeys, menuLabels);
		setMenuImagePriority((byte) -1);
		setCheckboxes(false);
		setExclusion(false);
		setEnabledAllChoices(false);
	}
	
	public void choiceAction(int choice) {
		switch(choice) {
		case 0: 
			getMarkupBean().clipboardCopy();
			break;
		case 1:
			getMarkupBean().clipboardPaste();
			break;
		}
		updateData();
	}

	public void updateData()
	{
		setEnabledChoice(0, getMarkupBean().clipboardCanCopy());
		setEnabledChoice(1, getMarkupBean().clipboardCanPaste());
	}
	
	public void onFileEvent(VueEvent event) {
		super.onFileEvent(event);
		// Skipped when no markup bean is available.
		if (getMarkupBean() != null) {
			updateData();
		}
		
	}
}
