package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/**
 * Receives the mouse points of an entity being created (page coordinates). The second argument of
 * the move methods carries the mouse modifiers; cancelPoint gets 2 for the right button.
 */
public interface AngleMeasureListener {
	/**
	 * Takes a point without a filter type or mouse modifiers.
	 */
	void addPoint(PAN_CtlPoint pt);

	/** type comes from the mouse point filter (0 without one), flags are the mouse modifiers. */
	void addPoint(PAN_CtlPoint pt, int type, int flags);

	/** A double click: the last point. */
	void endPoint(PAN_CtlPoint pt);

	/**
	 * Starts dragging a point; movePoint and endMovePoint follow with the same kind of modifiers.
	 */
	void startMovePoint(PAN_CtlPoint pt, int modifiers);

	boolean movePoint(PAN_CtlPoint pt, int modifiers);

	boolean endMovePoint(PAN_CtlPoint pt, int modifiers);

	boolean cancelPoint(PAN_CtlPoint pt, int button);

	void setDisplayType(int displayType);
}
