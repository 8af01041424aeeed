/*
 * Adds up the shoelace terms of the picked points taken as a closed polygon, then divides the
 * enclosed area by the product of the page size's x and y.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.vueaction.dialogs.HitTestTool;
import com.melsanor.vueaction.dialogs.MeasureDialog3;

import java.util.Vector;

/** Area tab of the markup measure dialog: the area of the polygon of the points. */
public class MeasureDialogPage3 extends MeasureDialogPage1 {
	public MeasureDialogPage3(MeasureDialog3 dialog) {
		super(dialog, "AREA", "AREA_LABEL", "MarkupArea", 2, HitTestTool.MODE_POLYGON);
	}

	protected double measure(Vector points) {
		double twice = 0;
		for (int i = 0; i < points.size(); i++) {
			PAN_CtlPoint a = (PAN_CtlPoint) points.elementAt(i);
			// The modulo wraps the last point back to the first, which closes the polygon. With
			// one point the only term is a times a, which is zero, and with no points the loop is
			// skipped.
			PAN_CtlPoint b = (PAN_CtlPoint) points.elementAt((i + 1) % points.size());
			twice += a.x * b.y - b.x * a.y;
		}
		PAN_CtlPoint size = getPageSize();
		// abs makes the result the same for either winding order. For example, the unit square
		// (0,0),(1,0),(1,1),(0,1) sums to 2, which gives 1 before the page scaling.
		return Math.abs(twice) / 2 / (size.x * size.y);
	}
}
