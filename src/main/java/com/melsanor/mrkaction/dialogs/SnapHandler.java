package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.markupbean.AngleMeasureListener;
import com.melsanor.markupbean.ColumnOwner;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.smaction.dialogs.EntityInfo;
import com.melsanor.smaction.dialogs.MeasurePage;
import com.melsanor.smaction.dialogs.MinDistancePage;
import com.melsanor.smaction.mouseTools.SnapTool;

/**
 * Routes the picks of the 3D measure dialog. When the markup bean turns to mode 'S' the page's
 * snap tool takes the mouse of the view; with dimensions the bean makes entities of the page's
 * markup class instead, and this filter snaps their points (the page gets each pick too); the
 * picks of the minimum distance page go to the page alone, its result ends the dimension.
 */
class SnapHandler implements ColumnOwner {
	private final MarkupBean bean;
	private SnapTool snapTool;
	private MeasurePage page;
	/**
	 * Empty means no markup class, and then no dimensions are made.
	 */
	private String className = "";
	private boolean addDimensions;

	SnapHandler(MarkupBean bean) {
		this.bean = bean;
	}

	void setAddDimensions(boolean addDimensions) {
		this.addDimensions = addDimensions;
	}

	/** null releases the bean's point filter. */
	void setSnapTool(SnapTool snapTool) {
		// The filter is released only if it is still this one, so a filter set meanwhile by others
		// is kept.
		if (snapTool == null && bean.getMousePointFilter() == this)
			bean.setMousePointFilter(null);
		this.snapTool = snapTool;
	}

	void setPage(MeasurePage page) {
		this.page = page;
	}

	void setMarkupClassName(String className) {
		this.className = className;
	}

	/** The bean's action mode changed. */
	void setActionMode(char mode) {
		// Only mode 'S', with both a snap tool and a page, does anything.
		if (mode != 'S' || snapTool == null || page == null)
			return;
		if (addDimensions && className.length() > 0) {
			bean.setMarkupEntityClass(className);
			bean.setMousePointFilter(this);
			// Switching to 'A' has the bean create a dimension whose points pass through
			// filterPoint.
			bean.setActionMode('A');
		} else {
			// Without dimensions, the snap tool gets the view's mouse directly.
			bean.registerCapturedListeners(snapTool, null, null);
		}
	}

	/** The dimension being made, fed points given directly (the ends of a minimum distance); or null. */
	AngleMeasureListener getMeasureListener() {
		MarkupEntity e = bean.getCreatingEntity();
		return e instanceof AngleMeasureListener ? (AngleMeasureListener) e : null;
	}

	public PAN_CtlPoint filterPoint(PAN_CtlPoint p) {
		// The point is projected to 2D and then to device pixels, since snapPoint takes pixels.
		PAN_CtlPoint d = bean.worldToDevice(bean.projectTo2D(new PAN_CtlPoint(p)));
		EntityInfo info = snapTool == null ? null : snapTool.snapPoint((int) Math.round(d.x), (int) Math.round(d.y), true);
		// Null drops the point on a miss, and always on the minimum distance page, whose dimension
		// ends come from the page's result.
		return info == null || page instanceof MinDistancePage ? null : info.getSnapPoint();
	}

	public int getPointType() {
		return 1;
	}
}
