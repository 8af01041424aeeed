package com.melsanor.smaction;

import com.melsanor.gui.CMenu;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

import java.util.Enumeration;

/**
 * RenderModes action. It appears as a check button menu with one item
 * per render mode.
 */
public final class SMActionRenderModes extends VueActionMultiMenu {
	private static final String MAIN_RESOURCE = "SMVIEW_RENDER_MODES";
	
	/**
	 * Bit-flag style values; menu order is set by RENDER_MODES, not by these numbers.
	 */
	public static final int RENDER_WIREFRAME = 4;
	public static final int RENDER_SHADED = 1;
	public static final int RENDER_SHADED_WIRE = 32;
	public static final int RENDER_HIDDEN_LINE = 8;
	public static final int RENDER_SILHOUETTE = 16;
	public static final int RENDER_WIRE_POLYGONS = 2;
	public static final int RENDER_MODE_NONE = -1;
	/**
	 * Also the fallback when the profile holds a value not in RENDER_MODES.
	 */
	private static final int DEFAULT_RENDER_MODE = RENDER_SHADED_WIRE;
	
	// The render mode values
	private static final int[] RENDER_MODES = {
		RENDER_WIREFRAME,
		RENDER_SHADED,
		RENDER_HIDDEN_LINE,
		RENDER_SILHOUETTE,
		RENDER_WIRE_POLYGONS,
		RENDER_SHADED_WIRE
		};
	
	// The menu item labels
	private static final String[] CHOICE_LABELS = {
		"WireFrame",
		"Shaded",
		"Hidden Line",
		"Silhouette",
		"Wire Polygons",
		"Shaded wire"};
	/**
	 * Must stay index-aligned with RENDER_MODES and CHOICE_LABELS; choice i maps to
	 * RENDER_MODES[i].
	 */
	private static final String[] CHOICE_LABEL_KEYS = {
		"SMVIEW_WIREFRAME",
		"SMVIEW_SHADED",
		"SMVIEW_HIDDENLINE",
		"SMVIEW_SILHOUETTE",
		"SMVIEW_WIREPOLYGONS",
		"SMVIEW_SHADEDWIRE"};
	
	/**
	 * Constructor.
	 */
	public SMActionRenderModes() {
		super(null, MAIN_RESOURCE, null, CHOICE_LABEL_KEYS, CHOICE_LABELS);
		parseMainResource((byte) 2, MAIN_RESOURCE);
		setItemView((byte) 0, 1);
		setModelListener(true);
		setCheckboxes(true);
		setCollaborationEventListener(true);
	}
	
	/**
	 * Sets the render mode on the selected entities.
	 */
	public void choiceAction(int choice) {
		int mode;
		// An out-of-range choice, e.g. -1, reapplies the mode stored in the profile instead of a
		// menu item.
		if (choice >= 0 && choice < RENDER_MODES.length) {
			mode = RENDER_MODES[choice];
		} else {
			mode = getProfile().getInteger("SMView", "CurrentRenderMode", DEFAULT_RENDER_MODE);
			choice = indexOfRenderMode(mode);
			if (choice == -1) {
				// indexOfRenderMode of the default cannot return -1 because RENDER_SHADED_WIRE is
				// in RENDER_MODES.
				mode = DEFAULT_RENDER_MODE; // Non-standard value, set it to the default
				choice = indexOfRenderMode(mode);
			}
		}
		setRenderMode(mode);
		
		// Store this render mode in the user profile if nothing is selected
		// or the model's root entity is the first selected entity.
		VueEntity[] entities = getPerformer().getController().get3DController().getSelector().get();
		// An empty non-null selection stores nothing; && binds tighter than ||, so the length test
		// only guards the root comparison.
		if (entities == null || entities.length > 0 && entities[0] == getPerformer().getController().get3DController().getVueEntity()) {
			getProfile().addInteger("SMView", "CurrentRenderMode", mode);
		}
		// Checks the item last, after the attribute is set, so the menu shows the mode actually
		// applied.
		setExclusiveChoice(choice);
	}
	
	/**
	 * Sets the entity's Render Mode.
	 * @param mode The render mode to set.
	 */
	public void setRenderMode(int mode) {
		
		VueEntity[] entities = getPerformer().getController().get3DController().getSelector().get();
		// Only null means no selection here; an empty array sets nothing, unlike
		// syncChoiceWithSelection which treats empty as root too.
		if (entities == null) {
			entities = new VueEntity[] { getPerformer().getController().get3DController().getVueEntity() }; // Nothing selected, use the model's root entity
		}
		for (int i = 0; i < entities.length; i++) {
			// Set the render mode, skipping entities with no attributes
			VueEntityAttributes attrs = entities[i].getEntityAttributes();
			if (attrs != null) {
				attrs.setUserAttribute(VueEntityAttributes.ATTRIB_RENDERMODE, new Integer(mode));
			}
		}
	}
	
	/**
	 * Method that allows any model listener to handle model change.
	 * @param e The model event.
	 */
	public void onModelEvent(VueModelEvent e) {
		if (!getPerformer().is3dPage()) {
			return;
		}
		// && binds tighter than ||: any type 9 event syncs, type 5 only when the changed attribute
		// is render mode.
		if (e.getType() == 9 || e.getType() == 5 && e.getArgument() == VueEntityAttributes.ATTRIB_RENDERMODE) {
			syncChoiceWithSelection();
		}
	}
	
	/**
	 * Sets the check on the menu item corresponding to the current selection's
	 * attributes.  Checks none if there are multiple different render mode
	 * values in the selection.
	 */
	private void syncChoiceWithSelection() {
		VueEntity[] entities = getPerformer().getController().get3DController().getSelector().get();
		if (entities == null || entities.length == 0) { // Nothing selected, use the model's root entity
			entities =  new VueEntity[] { getPerformer().getController().get3DController().getVueEntity() };
		}
		// See whether all the entities share one render mode
		int renderMode = getSelectionRenderMode(entities);
		// A render mode not in RENDER_MODES leaves the current check unchanged, since the loop
		// finds no match.
		if (renderMode != RENDER_MODE_NONE) {
			// See which menu item the value corresponds to
			for (int i = 0; i < RENDER_MODES.length; i++) {
				if (renderMode == RENDER_MODES[i]) {
					// See if the menu item is already selected
					if (!getChoice(i)) {
						setExclusiveChoice(i);
					}
					break;
				}
			}
		} else {
			deselectChoices();
		}
	}
	
	/**
	 * Gets the objects' common render mode.
	 * @param entities The objects to check.
	 * @return The common render mode, RENDER_MODE_NONE if there is none.
	 */
	private int getSelectionRenderMode(VueEntity[] entities) {
		if (entities == null || entities.length == 0) {
			return RENDER_MODE_NONE;
		}
		
		// An entity with no attributes yields RENDER_MODE_NONE, which then mismatches any entity
		// that has attributes.
		int first = getEntityRenderMode(entities[0]);
		for (int i = 1; i < entities.length; i++) {
			int current = getEntityRenderMode(entities[i]);
			
			// If the current render mode is different from the first,
			// then there is no common render mode
			if (first != current) {
				return RENDER_MODE_NONE;
			}
		}
		
		return first;
	}
	
	/**
	 * Helper method that gets the effective render mode for an object.
	 * @param entity The object to get the render mode for.
	 * @return The render mode, the default one if the object doesn't set or
	 * inherit one, RENDER_MODE_NONE if the object has no attributes.
	 */
	private int getEntityRenderMode(VueEntity entity) {
		Integer renderMode = null;
		VueEntityAttributes attrs = entity.getEntityAttributes();
		if (attrs != null) {
			renderMode = (Integer)attrs.getEffectiveAttribute(VueEntityAttributes.ATTRIB_RENDERMODE);
			// An unset attribute counts as DEFAULT_RENDER_MODE, so it matches entities explicitly
			// set to shaded wire.
			return renderMode != null ? renderMode.intValue() : DEFAULT_RENDER_MODE;
		} else {
			return RENDER_MODE_NONE;
		}
	}
	
	/**
	 * A method that allows any file listener to handle file events.
	 * On a 3D page it refreshes the enabled state and the checked item,
	 * or disables the action, according to the event.
	 * @param e The corresponding event.
	 */
	public void onFileEvent(VueEvent e) {
		// Ignores file events when there is no performer or the page is not 3D.
		if (getPerformer() == null || !getPerformer().is3dPage()) {
			return;
		}
		switch (e.getEvent()) {
			case 1:
				setEnabledByCurrentState();
				syncChoiceWithSelection();
				break;
				
			case 6:
				setEnabled(false);
				break;
		}
	}
	
	/**
	 * Enables/disables the menu and its multi menu context(s)
	 * according to the boolean argument.
	 * @param bool Enable if true, disable if false.
	 */
	protected void setEnabled(boolean bool) {
		super.setEnabled(bool);
		// Menu contexts are enabled separately because super.setEnabled is not relied on to reach
		// them.
		for (Enumeration contexts = getContexts(); contexts.hasMoreElements(); ) {
			Object obj = contexts.nextElement();
			if (obj instanceof CMenu) {
				((CMenu)obj).setEnabled(bool);
			}
		}
	}
	
	// Returns the menu index of the render mode, -1 if it has none
	private int indexOfRenderMode(int renderMode) {
		// Returns the first match; RENDER_MODES has no duplicates.
		int result = -1;
		for (int i = 0; i < RENDER_MODES.length; i++) {
			if (RENDER_MODES[i] == renderMode) {
				result = i;
				break;
			}
		}
		return result;
	}
}
