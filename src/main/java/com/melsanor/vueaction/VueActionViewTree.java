/*
 * Shows or hides a tree toolbar through one checkbox choice and keeps that preference as
 * "ShowTree" under "Options" in the profile. A toolbar whose name matches either of two resource
 * names is captured and gets the profiled preference, which defaults to true; other components go
 * to the base class. Choice actions and file events 1 and 4 then store the checkbox state, apply
 * it, and enable the choice only while the toolbar holds components.
 */
package com.melsanor.vueaction;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.CToolBar;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.event.VueEvent;

public class VueActionViewTree extends VueActionMultiMenu {

	private final static String[] TREE_IDS = { "VIEW_TREE" };
	private final static String SHOW_TREE_KEY = "ShowTree";
	private CToolBar treeToolBar = null;

	/**
	 * Constructor
	 */
	public VueActionViewTree() {
		super(null, null, TREE_IDS, null);
		setItemView((byte) 0, 1);
		setCheckboxes(true);
		setExclusion(false);
	}

	public void addViewToContext(Object componentAdded, String viewName) {
		if (componentAdded instanceof CToolBar) {
			CToolBar testClass = (CToolBar) componentAdded;
			String testString = testClass.getName();
			if (testString
					.equals(getResourceName("IDS_VIEWMODE_TREE"))
					|| testString.equals(getResourceName("IDS_MRKMODE_TREE"))) {
				treeToolBar = (CToolBar) componentAdded;
				setTreeShown(getProfile().getBoolean("Options", SHOW_TREE_KEY,
						true));
			} else {
				super.addViewToContext(componentAdded, viewName);
			}

		} else {
			super.addViewToContext(componentAdded, viewName);
		}
	}

	public void removeViewFromContext(Object componentRemoved) {
		super.removeViewFromContext(componentRemoved);
	}

	@Override
	public void choiceAction(int index) {
		updateTreeVisibility();
	}

	private void updateTreeVisibility() {
		if (treeToolBar != null) {
			// The checkbox state of choice 0 becomes the stored preference.
			boolean showTree = getChoice(0);
			getProfile().addBoolean("Options", SHOW_TREE_KEY, showTree);
			setTreeShown(showTree);
			setEnabledChoice(0, treeToolBar.getToolbarComponentCount() > 0);
		}
	}

	private void setTreeShown(boolean deshow) {
		if (treeToolBar != null) {
			// An empty toolbar stays hidden even when deshow is true, though the checkbox still
			// shows deshow.
			if(treeToolBar.getToolbarComponentCount() > 0){
				treeToolBar.setVisible(deshow);
			}else{
				treeToolBar.setVisible(false);				
			}
			setChoice(0, deshow);
		}
		// The frame is revalidated even when no toolbar has been captured.
		getFrame().validate();
		getFrame().getContentPane().validate();
	}

	/**
	 * Splits a toolbar resource into its name, icon and tooltip.
	 */
	private final Object[] loadResourceParts(String resourceId) {
		Object[] parts = new Object[3];

		// Parts are taken in order from the buffer: name, icon path (converted to an icon),
		// tooltip.
		StringBuffer sb = loadResourceStringBuffer(resourceId);
		parts[0] = Resources.nextPart(sb);
		parts[1] = getIconFromPath(Resources
				.nextPart(sb));
		parts[2] = Resources.nextPart(sb);

		return parts;
	}

	private final String getResourceName(String resourceId) {
		// Each call loads and splits the whole resource again.
		return (String) loadResourceParts(resourceId)[0];
	}

	private final CIcon getResourceIcon(String resourceId) {
		return (CIcon) loadResourceParts(resourceId)[1];
	}

	public void onFileEvent(VueEvent ve) {
		// The base class handles the event first; nothing more is done without a performer.
		super.onFileEvent(ve);
		if (getPerformer() == null)
			return;

		switch (ve.getEvent()) {
		case 1:
		case 4:
			updateTreeVisibility();
			break;
		}
	}
}
