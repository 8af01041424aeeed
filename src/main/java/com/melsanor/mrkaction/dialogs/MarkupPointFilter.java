package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.markupbean.ColumnOwner;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.smaction.dialogs.EntityInfo;
import com.melsanor.smaction.mouseTools.SnapTool;

/**
 * Attaches the anchor of a 3D note or text to the model: it is snapped to the entity kind the
 * attach dialog chose, and dropped when the model is missed there; the point after an anchor
 * (where the label goes) is taken as given. Point type 0 is attached, 1 a free point.
 */
public class MarkupPointFilter implements ColumnOwner {
	private final MarkupBean bean;
	private SnapTool snapTool;
	private EntityTypeListener listener;
	private int type = 1;

	public MarkupPointFilter(MarkupBean bean) {
		this.bean = bean;
	}

	public void setSnapTool(SnapTool snapTool) {
		this.snapTool = snapTool;
	}

	public void setEntityTypeListener(EntityTypeListener listener) {
		this.listener = listener;
	}

	/** The attach dialog. */
	public EntityTypeListener getDialog() {
		return listener;
	}

	public PAN_CtlPoint filterPoint(PAN_CtlPoint p) {
		// The type goes back to free before anything else. So the point after an attached anchor
		// (the label) passes unchanged and is reported as free.
		boolean anchored = type == 0;
		type = 1;
		// With no snap tool, no dialog, or no entity kind chosen (negative), the point passes as a
		// free point.
		if (anchored || snapTool == null || listener == null || listener.getCurrentEntityType() < 0)
			return p;
		// snapPoint takes device pixels, so the world point is converted and rounded.
		PAN_CtlPoint d = bean.worldToDevice(new PAN_CtlPoint(p));
		EntityInfo info = snapTool.snapPoint((int) Math.round(d.x), (int) Math.round(d.y), false);
		// When the model is missed, the point is dropped (null), not placed as a free point.
		if (info == null)
			return null;
		type = 0;
		return info.getSnapPoint();
	}

	public int getPointType() {
		return type;
	}
}
