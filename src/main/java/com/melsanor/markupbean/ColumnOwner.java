package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Filters (snaps) the mouse points given to the entity being created. */
public interface ColumnOwner {
	/** The point to use for a mouse point (page coordinates, model coordinates for a 3D measure), or null to drop it. */
	PAN_CtlPoint filterPoint(PAN_CtlPoint pagePoint);

	/** The type of the last filtered point, passed as second argument of addPoint. */
	int getPointType();
}
