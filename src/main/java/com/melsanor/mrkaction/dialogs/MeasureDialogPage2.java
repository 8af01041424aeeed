package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Maths;
import com.melsanor.vueaction.dialogs.HitTestTool;
import com.melsanor.vueaction.dialogs.MeasureDialog3;

import java.util.Vector;

/** Angle tab of the markup measure dialog: the angle at the second of three points, in degrees. */
public class MeasureDialogPage2 extends MeasureDialogPage1 {
	public MeasureDialogPage2(MeasureDialog3 dialog) {
		super(dialog, "ANGLE", "ANGLE_LABEL", "Markup3DAngle", 0, HitTestTool.MODE_CURVE);
	}

	/**
	 * The angle between the rays from the vertex (points[1]) to points[0] and to points[2], in
	 * degrees. With fewer than three points it is 0.
	 */
	protected double measure(Vector points) {
		if (points.size() < 3)
			return 0;
		PAN_CtlPoint vertex = (PAN_CtlPoint) points.elementAt(1);
		PAN_CtlPoint u = new PAN_CtlPoint((PAN_CtlPoint) points.elementAt(0)).subtract(vertex);
		PAN_CtlPoint v = new PAN_CtlPoint((PAN_CtlPoint) points.elementAt(2)).subtract(vertex);
		return Math.toDegrees(Maths.getAngle(u, v));
	}
}
