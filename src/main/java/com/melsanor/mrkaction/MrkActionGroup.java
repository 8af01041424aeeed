/*
 * Offers Group and UnGroup menu choices that forward to the markup bean's selectionGroup and
 * selectionUnGroup, re-enabling them from the selection after each file event.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.vuebean.event.VueEvent;

public class MrkActionGroup extends MrkActionMultiMenu {
	private static final String[] CHOICE_LABELS = {
		"Group",
		"UnGroup",
	};
	private static final String[] CHOICE_KEYS = {
		"EDIT_GROUP",
		"EDIT_UNGROUP",
	};

	public MrkActionGroup() {
		super(null, null, CHOICE_KEYS, CHOICE_LABELS);
		setMenuImagePriority((byte) -1);
		setCheckboxes(false);
		setExclusion(false);
	}
	public void choiceAction(int choice) {
		switch (choice) {
		case 0:
			getMarkupBean().selectionGroup();
			break;
		case 1:
			getMarkupBean().selectionUnGroup();
			break;
		}
	}
	/**
	 * Both choices start disabled. Only a selected group enables anything: a multiple selection
	 * enables Group when all children share a page, a single one enables UnGroup.
	 */
	public void updateData() {
		setEnabledChoice(0, false); // Group
		setEnabledChoice(1, false); // UnGroup
		if ((getMarkupBean().selectionGetEntity() != null) && 
			getMarkupBean().selectionIsGroup()) 
		{
			if (getMarkupBean().selectionIsMultiple()) {
				setEnabledChoice(0, allChildrenOnSamePage(getMarkupBean().selectionGetEntity()));
			}else {
				setEnabledChoice(1, true);
			}
		}
	}

	/**
	 * Compares every child's page with the first child's; a group with no children counts as on
	 * one page.
	 */
	private boolean allChildrenOnSamePage(MarkupEntity group) {
		boolean result = true;
		if (group.getChildCount() > 0) {
			int page = group.getChild(0).getPage();
			for(int i = 1; i < group.getChildCount(); i++) {
				if (group.getChild(i).getPage() != page) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public void onFileEvent(VueEvent e) {
		super.onFileEvent(e);
		if (getMarkupBean() != null) updateData();
	}
}
