package com.melsanor.mrkaction.dialogs;

import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupLayer;

import java.awt.Color;

/**
 * A markup layer with the changes made to it in a dialog (name, colour, visibility); a new layer
 * has no MarkupLayer until the changes are applied. Shown by its name.
 */
public class MarkupLayerItem {
	private MarkupLayer layer;
	private final Markup markup;
	private String name;
	private Color color;
	private String colorLabel;
	private boolean visible;
	private boolean modified;

	public MarkupLayerItem(MarkupLayer layer) {
		// Copies the layer's current state before binding to it.
		this(layer.getMarkup(), layer.getName(), layer.getColor(), layer.isVisible());
		this.layer = layer;
		// Matches its layer, so it starts unmodified.
		modified = false;
	}

	/** A new layer of the markup. */
	public MarkupLayerItem(Markup markup, String name, Color color, boolean visible) {
		this.markup = markup;
		this.name = name;
		this.color = color;
		this.visible = visible;
		// A new layer counts as modified until it is bound to a layer and refreshed.
		modified = true;
	}

	public MarkupLayer getLayer() {
		return layer;
	}

	/** Binds the item to layer; with refresh the item compares itself with it again. */
	public void setLayer(MarkupLayer layer, boolean refresh) {
		// Without refresh, the modified flag keeps its old value.
		this.layer = layer;
		if (refresh)
			refresh();
	}

	public Markup getMarkup() {
		return markup;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		// Setters do not update modified; call refresh afterwards.
		this.visible = visible;
	}

	public Color getColor() {
		return color;
	}

	/** The palette name of the colour, or null. */
	public String getColorLabel() {
		return colorLabel;
	}

	public void setColor(Color color, String label) {
		this.color = color;
		colorLabel = label;
	}

	/** Records whether the item differs from its layer (always, for a new layer). */
	public void refresh() {
		// With a bound layer, name and color must be non-null here.
		modified = layer == null || !name.equals(layer.getName()) || visible != layer.isVisible()
				|| !color.equals(layer.getColor());
	}

	public boolean isModified() {
		return modified;
	}

	public String toString() {
		return name;
	}
}
