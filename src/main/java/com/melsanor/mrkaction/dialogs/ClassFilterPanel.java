/*
 * Feeds a set of entity type names to the shared filter page, reads and writes their hidden state
 * as the type visibility of the filter properties, and installs its own header click listener.
 */
package com.melsanor.mrkaction.dialogs;

import java.awt.event.MouseListener;
import java.util.Set;

/** Filter page of the entity types (MrkFilterProperties type names, HIDE_TYPE_...): unchecked types are hidden. */
class ClassFilterPanel extends AuthorFilterPage {
	ClassFilterPanel(FilterEntitiesDialog owner, String title, Set types) {
		super(owner, title, types);
	}

	protected MouseListener createHeaderListener(Set columns) {
		return new EntityPageColumnClickListener(this, table, titles, columns);
	}

	protected String label(String type) {
		// Only a leading prefix is removed before underscores become spaces, e.g.
		// HIDE_TYPE_TEXT_NOTE becomes "text note".
		return type.replaceFirst("^HIDE_TYPE_", "").replace('_', ' ').toLowerCase();
	}

	protected boolean isHidden(String type) {
		return properties.getTypesToHide().contains(type);
	}

	protected void store(Set hidden) {
		properties.setTypesVisibility(hidden);
	}
}
