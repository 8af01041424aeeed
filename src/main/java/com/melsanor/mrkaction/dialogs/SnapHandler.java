package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.markupbean.AngleMeasureListener;
import com.melsanor.markupbean.ColumnOwner;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MeasureSpec;
import com.melsanor.markupbean.UnitSelection;
import com.melsanor.smaction.dialogs.EntityInfo;
import com.melsanor.smaction.dialogs.MeasurePage;
import com.melsanor.smaction.mouseTools.SnapTool;

/**
 * Routes the picks of the 3D measure dialog. When the markup bean turns to mode 'S' the page's
 * snap tool takes the mouse of the view; with dimensions the bean makes entities of the page's
 * markup class instead, and this filter snaps their points (the page gets each pick too).
 */
class SnapHandler implements ColumnOwner {
	private final MarkupBean bean;
	private SnapTool snapTool;
	private MeasurePage page;
	private String className = "";
	private boolean addDimensions;
	private final PointCollector collector = new PointCollector();

	SnapHandler(MarkupBean bean) {
		this.bean = bean;
	}

	void setAddDimensions(boolean addDimensions) {
		this.addDimensions = addDimensions;
	}

	/** null releases the bean's point filter. */
	void setSnapTool(SnapTool snapTool) {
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
		if (mode != 'S' || snapTool == null || page == null)
			return;
		if (addDimensions && className.length() > 0) {
			bean.setMarkupEntityClass(className);
			bean.setMousePointFilter(this);
			bean.setActionMode('A');
		} else {
			bean.registerCapturedListeners(snapTool, null, null);
		}
	}

	/** Takes measure points given directly (the ends of a minimum distance). */
	AngleMeasureListener getMeasureListener() {
		return collector;
	}

	public PAN_CtlPoint filterPoint(PAN_CtlPoint p) {
		PAN_CtlPoint d = bean.worldToDevice(bean.projectTo2D(new PAN_CtlPoint(p)));
		EntityInfo info = snapTool == null ? null : snapTool.snapPoint((int) Math.round(d.x), (int) Math.round(d.y), true);
		return info == null ? null : info.getSnapPoint();
	}

	public int getPointType() {
		return 1;
	}

	/** Collects points; when they end a dimension of the current markup class is made of them. */
	private class PointCollector implements AngleMeasureListener {
		private final PAN_CtlPolygon points = new PAN_CtlPolygon();

		public void addPoint(PAN_CtlPoint pt) {
			points.addPoint(pt);
		}

		public void addPoint(PAN_CtlPoint pt, int type, int flags) {
			addPoint(pt);
		}

		public void endPoint(PAN_CtlPoint pt) {
			points.npoints = 0;
		}

		public void startMovePoint(PAN_CtlPoint pt, int modifiers) {
		}

		public boolean movePoint(PAN_CtlPoint pt, int modifiers) {
			return false;
		}

		public boolean endMovePoint(PAN_CtlPoint pt, int modifiers) {
			if (points.npoints > 1) {
				UnitSelection unit = bean.getUnitSelection();
				bean.addMarkupEntity(new MeasureSpec(bean.getMarkupEntitySpec(), new PAN_CtlPolygon(points),
						unit != null ? unit.getUnit() : 0, true, null));
			}
			points.npoints = 0;
			return true;
		}

		public boolean cancelPoint(PAN_CtlPoint pt, int button) {
			points.npoints = 0;
			return true;
		}

		public void setDisplayType(int displayType) {
		}
	}
}
