package com.melsanor.smaction;

import com.melsanor.common.SMColorsConfiguration;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.util.Messages;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  * SMActionHighlightSelection
  * Adds the selection highlight effect.
  * As the selection changes, it maintains and applies a highlight color
  * to its entities.  Supports the 'SelectionHighLight' profile selection
  * for the highlight effect.
  */
public final class SMActionHighlightSelection extends VueActionMultiMenu {

	// Currently highlighted entities and their effects.
	private Hashtable highlighted = null;
	
	/**
	  * Constructor
	*/
	public SMActionHighlightSelection() {
		setModelListener(true);
		highlighted = new Hashtable();
	}


	/**
	  * Respond to model events
	  */
	public void onModelEvent(VueModelEvent e) {
		if (!(getPerformer().is3dPage()))
			return;
		switch (e.getType()) {
			// drop the highlight of the event's target entity
			case 2:
				VueEntity deletedEntity = (VueEntity) e.getTarget();
				if (deletedEntity != null) {
					unhighlight(deletedEntity);
				}
				break;
			// Clear any prior highlighting, then update it
			case 28:
				clearHighlights();
			// Updated highlighting for selection
			case 9: 
				updateSelectionHighlight();
				break;
			default:
				break;
		}
	}

	/**
	 * Catch view change events and clear the active highlights.
	 */
	public void onFileEvent(VueEvent e) {
		switch (e.getEvent()) {
			case 6:
				// Only the map is emptied; no entity attributes are reset. The entities are
				// assumed gone, so touching them could fail.
				highlighted.clear(); // Assume that all entities have been destroyed.
				break;
		}
	}

	/**
	  * Get the map of entities highlighted as the key and their associated attribute as the value
	  */
	private Hashtable getHighlighted() {
		return highlighted;
	}

	/**
	  * Get the entity selection and update the active 
	  * highlights.
	  */
	private void updateSelectionHighlight() {
		// Only an explicit Boolean.FALSE disables highlighting. A missing option or any other
		// value keeps it on.
		Object o = getFrame().getStaticProperty("SelectionHighLight");
		// If the client has explicitely disabled the selection
		// just clear any lingering highlights.
		if (Boolean.FALSE.equals(o)) {
		 	clearHighlights();
		 } else {
			highlightEntities(getPerformer().getController().get3DController()
				.getSelector().get());
		}
	}

	/**
	  * Add/Remove highlights for the given set of entities.
	  */
	private void highlightEntities(VueEntity[] entities) {
		// A null selection counts as empty, so every current highlight gets removed.
		int n = (entities == null ? 0 : entities.length);
		try {
			// Clear the highlight for entities no longer selected.
			Enumeration keys = getHighlighted().keys();
			while (keys.hasMoreElements()) {
				VueEntity ve = (VueEntity) keys.nextElement();
				// Scans entities backwards by identity. If ve is found at index k, i stays k. If
				// it is not found, the post-decrement leaves i at -1. For example, with n = 3 and
				// no match, i tests indices 2, 1, 0 and ends at -1.
				int i = n;
				do {
				} while (i-- > 0 && entities[i] != ve);
				// Couldn't find.
				if (i < 0) {
					unhighlight(ve);
				}
			}

			// Apply new highlighting			
			int highlightOption = getProfile().getInteger("Options", "SelectionHighLight", 0);
			// The profile option is read on every update. A value of 0 means bounding-box
			// highlighting.
			Color c = SMColorsConfiguration.getColor(getProfile(), 2);
			// Applies the highlight from the last entity to the first, consuming n.
			while (n-- > 0) {
				applyHighlight(entities[n], highlightOption, c);
			}

		} catch (Exception e) {
			Messages.debugMsg(100, "Exception while updating highlight.", e);
		}
	}

	// Returns true when every descendant of the entity is a PMI entity.
	private boolean hasOnlyPmiChildren(VueEntity e) {
		// An entity with no children counts as PMI-only, so the recursion stops at leaves.
		if (e.getChildCount() > 0) {
			VueEntity[] children = e.getChildren();
			for (int i = 0; i < children.length; ++i) {
				VueEntity child = children[i];
				if (child.getType() != 5 || !hasOnlyPmiChildren(child))
					return false;
			}
		}
		return true;
	}
	
	/**
	  * Apply highlighting with the correct type based on the entity and
	  * the specified highlight option.
	  */
	private void applyHighlight(VueEntity e, int highlightOption, Color c) {
		boolean useBboxHighlight = (highlightOption == 0);
		
		if (useBboxHighlight) {
			// PMI entities use the bounding box only for subtype 6 with non-PMI descendants.
			if (e.getType() == 5) {
				// Type 5 entities keep the bounding box only when their subtype is 6 and at least
				// one descendant is not type 5. All other type 5 entities fall back to the
				// highlight color.
				useBboxHighlight = (e.getSubType() == 6 && !hasOnlyPmiChildren(e));
			}
		}
		
		Object previousAttrib = getHighlighted().get(e);
		Object newAttrib = (useBboxHighlight ? VueEntityAttributes.ATTRIB_BBOX_COLOR :
			VueEntityAttributes.ATTRIB_HIGHLIGHT_COLOR);

		// Remove the previous attribute
		if (previousAttrib != newAttrib)
			setEntityAttribute(e, previousAttrib, null);

		// Apply new attribute.
		setEntityAttribute(e, newAttrib, c);

		// Remember what we applied
		getHighlighted().put(e, newAttrib);
	}

	/**
	  * Clear any highlights that have been applied.
	  *
	  * PRECONDITION: The <I>getHighlighted()</I> contains only
	  * entities that have highlights applied.  When an entity is
	  * removed, it's expected that it will be removed from <I>getHighlighted()</I>.
	  */
	private void clearHighlights() {
		if (getHighlighted().size() == 0) return;
		Enumeration keys = getHighlighted().keys();
		while (keys.hasMoreElements()) {
			unhighlight((VueEntity) keys.nextElement());
		}
	}

	/**
	  * Clear the highlight for the specified entity.
	  */
	private void unhighlight(VueEntity e) {
		// Removing first means an entity that is not in the map has no attribute touched. It also
		// keeps the map holding only highlighted entities.
		Object attrib = getHighlighted().remove(e);
		if (attrib != null) {
			setEntityAttribute(e, attrib, null);
		}
	}

	/**
	  * Set the given attribute to the specified entity.
	  */
	private void setEntityAttribute(VueEntity e, Object attrib, Object value) {
		e.getEntityAttributes().setUserAttribute(attrib, value);
	}
}
