/*
 * Collects every layer name of the given markups into one set and hands it to the shared filter
 * page as its rows, with the filter properties' hidden-layer setting read by isHidden and replaced
 * by store.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupLayer;

import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;

/** Filter page of the layers of the markups (by name): entities of unchecked layers are hidden. */
class AuthorSearchPage extends AuthorFilterPage {
	AuthorSearchPage(FilterEntitiesDialog owner, String title, Markup[] markups) {
		super(owner, title, layerNames(markups));
	}

	private static Set layerNames(Markup[] markups) {
		Set names = new HashSet();
		// A HashSet drops duplicates, so a layer name used in several markups gives one row; a
		// null markups array ends the loop at once and yields an empty set.
		for (int i = 0; markups != null && i < markups.length; i++) {
			MarkupLayer[] layers = markups[i].getLayers();
			for (int j = 0; j < layers.length; j++)
				names.add(layers[j].getName());
		}
		return names;
	}

	protected MouseListener createHeaderListener(Set columns) {
		return new AuthorFilterColumnClickListener(this, table, titles, columns);
	}

	protected boolean isHidden(String layer) {
		return properties.isHiddenLayer(layer);
	}

	protected void store(Set hidden) {
		properties.setLayersToHide(hidden);
	}
}
