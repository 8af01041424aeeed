package com.melsanor.vueaction;

import java.awt.Point;

/**
 * Interface for view modes.
 */
interface ViewModeHandler {
	/** Closes the view mode and returns the mouse handler to its original state. */
	public void close();
	
	/** Rebuilds the current component and repaints. */
	public void refresh();
	
	/** Repaints only. */
	public void repaint();
	
	/** Handles the point identified. */
	public void handlePoint(Point aPoint, boolean hasMarkup); 
	
}
