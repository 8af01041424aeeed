package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** What a markup file records about the document page it was made on. */
public class MarkupFileInformation {
	/**
	 * Fields are protected so the markup and the file header set them directly; the getters return
	 * these same points, not copies, so changing a returned point changes this information.
	 */
	protected double calibration = 1;
	protected int type;
	protected PAN_CtlPoint offset = new PAN_CtlPoint();
	protected PAN_CtlPoint scale = new PAN_CtlPoint(1, 1);
	protected PAN_CtlPoint dpi = new PAN_CtlPoint();
	/** Radians. */
	protected double rotation;
	protected short defaultView;

	public double getCalibration() {
		return calibration;
	}

	/** PAN_CtlFileInfo document type. */
	public int getType() {
		return type;
	}

	public PAN_CtlPoint getOffset() {
		return offset;
	}

	public PAN_CtlPoint getScale() {
		return scale;
	}

	public PAN_CtlPoint getDpi() {
		return dpi;
	}

	public double getRotation() {
		return rotation;
	}

	public short getDefaultView() {
		return defaultView;
	}
}
