package com.melsanor.graphics2d;

/**
 * A line style. Width and dashes are in device pixels unless set to scale with the drawing
 * transform.
 */
public interface CStroke {
	/**
	 * The width as created, in the units the scaled flag selects.
	 */
	float getLineWidth();

	/** True makes the width follow the drawing transform (user units). */
	void setScaledLineWidth(boolean scaled);

	/** True makes the dash lengths follow the drawing transform (user units). */
	void setScaledLineStyle(boolean scaled);
}
