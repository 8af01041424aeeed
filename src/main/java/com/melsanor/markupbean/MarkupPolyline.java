package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;

import java.io.IOException;

/**
 * An open line through points. Created by clicks; while creating, the last point follows the
 * mouse and a double click ends the line. Body: int count, then the points.
 */
class MarkupPolyline extends MarkupShape implements AngleMeasureListener {
	/** Set once a LineSpec (a style change) was applied. */
	protected boolean lineSpecApplied;
	/** Changed since made or read. */
	protected boolean modified;

	public MarkupPolyline() {
		// Every constructor leaves a non-null controlPolygon, which all methods rely on.
		controlPolygon = new PAN_CtlPolygon();
	}

	public MarkupPolyline(MarkupEntitySpec spec) {
		this();
		setEntitySpec(spec);
	}

	public MarkupPolyline(MarkupPolyline p) {
		super(p);
		controlPolygon = new PAN_CtlPolygon(p.controlPolygon);
		lineSpecApplied = p.lineSpecApplied;
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupPolyline(this);
	}

	public int getEntityType() {
		return 5;
	}

	/** Closed shapes join the last point to the first. */
	protected boolean isClosed() {
		return false;
	}

	/** Fewest points of a finished entity. */
	protected int getMinPoints() {
		return 2;
	}

	public void setEntitySpec(MarkupEntitySpec spec) {
		super.setEntitySpec(spec);
		// A spec without a polygon keeps the current points.
		if (spec instanceof PolyLineSpec && ((PolyLineSpec) spec).getPolygon() != null)
			controlPolygon = new PAN_CtlPolygon(((PolyLineSpec) spec).getPolygon());
	}

	public MarkupEntitySpec getFullEntitySpec() {
		PolyLineSpec s = new PolyLineSpec(getEntitySpec(), new PAN_CtlPolygon(controlPolygon));
		s.m_className = getClass().getName();
		return s;
	}

	public void initEntity() {
		controlPolygon = new PAN_CtlPolygon();
	}

	public boolean isEntityHit(PAN_CtlPoint pt) {
		PAN_Rectangle r = getHitRect(pt);
		// A filled closed shape is also hit inside, not only on its border.
		return controlPolygon.intersectsBorder(r, isClosed()) || (isClosed() && isFilled() && controlPolygon.contains(pt));
	}

	public boolean isEntityReached(PAN_CtlRange range) {
		PAN_Rectangle r = getReachRect(range);
		// Reached when the range crosses the border or holds the whole shape.
		return controlPolygon.intersectsBorder(r, isClosed()) || r.contains(controlPolygon.getBounds());
	}

	public PAN_CtlRange getEntityBoundingRect() {
		return controlPolygon.npoints == 0 ? null : new PAN_CtlRange(controlPolygon.getBounds());
	}

	public void setEntityBoundingRect(PAN_CtlRange range) {
		PAN_CtlRange old = getEntityBoundingRect();
		if (old != null)
			transformPoints(range, old);
	}

	/** Maps the points from oldRect onto newRect (a flat side is only moved). */
	protected void transformPoints(PAN_CtlRange newRect, PAN_CtlRange oldRect) {
		// A zero width or height keeps factor 1, so that side is only moved. For example, x range
		// 10..20 mapped onto 0..40 gives sx 4, and 15 becomes 20.
		double sx = oldRect.getWidth() == 0 ? 1 : newRect.getWidth() / oldRect.getWidth();
		double sy = oldRect.getHeight() == 0 ? 1 : newRect.getHeight() / oldRect.getHeight();
		for (int i = 0; i < controlPolygon.npoints; i++) {
			PAN_CtlPoint p = controlPolygon.points[i];
			p.x = newRect.getMinX() + (p.x - oldRect.getMinX()) * sx;
			p.y = newRect.getMinY() + (p.y - oldRect.getMinY()) * sy;
		}
		// The stored bounds no longer match the moved points.
		controlPolygon.bounds = null;
	}

	public PAN_CtlPolygon getEntityControlPoints() {
		return new PAN_CtlPolygon(controlPolygon);
	}

	public void setEntityControlPoints(PAN_CtlPolygon points) {
		controlPolygon = new PAN_CtlPolygon(points);
	}

	public void setEntityControlPoints(PAN_CtlPolygon points, int index) {
		setEntityControlPoints(points);
	}

	protected void drawShape(CGraphics2D g) {
		// closedOutline needs a first point. Fewer than 2 points draw nothing.
		if (controlPolygon.npoints < 2)
			return;
		if (!isClosed()) {
			g.drawPolyline(controlPolygon, null, entitySpec.getArrowEnd() > 0, entitySpec.getArrowStart() > 0,
					getArrowSize(g, entitySpec, getArrowScale()));
			return;
		}
		if (isFilled() && !isOutlineOnly()) {
			java.awt.Color c = g.getColor();
			boolean xor = g.isXORMode();
			// Fill type 2 fills in XOR mode. The colour and mode are restored before the outline
			// is drawn.
			if (getFillType() == 2)
				g.setXORMode();
			g.setColor(getFillColor());
			g.fill(controlPolygon);
			g.setColor(c);
			g.setMode(xor);
		}
		g.draw(closedOutline());
	}

	/** The points with the first one repeated at the end. */
	protected PAN_CtlPolygon closedOutline() {
		PAN_CtlPolygon p = new PAN_CtlPolygon(controlPolygon);
		p.addPoint(controlPolygon.points[0]);
		return p;
	}

	/** Draws the frame around a text box. */
	protected void drawTextFrame(CGraphics2D g, PAN_Rectangle box) {
		if (box != null)
			g.draw(box);
	}

	/** Arrow head length in world units for a line width factor. */
	protected double getArrowSize(CGraphics2D g, MarkupEntitySpec spec, double scale) {
		return (8 + 2 * Math.max(scale, 1)) / g.getScale();
	}

	protected double getArrowScale() {
		return entitySpec.getLineWidth();
	}

	public void read(ConvertedInputStream in) throws IOException {
		int n = in.readInt();
		// A negative count is rejected before any point is read.
		if (n < 0)
			throw new MarkupIOException("Wrong point count " + n);
		controlPolygon = new PAN_CtlPolygon();
		for (int i = 0; i < n; i++)
			controlPolygon.addPoint(in.readPoint());
	}

	public void write(ConvertedOutputStream out) throws IOException {
		out.writeInt(controlPolygon.npoints);
		for (int i = 0; i < controlPolygon.npoints; i++)
			out.writePoint(controlPolygon.points[i]);
	}

	// ---- creation: the last point is the one following the mouse

	/** Erases (XOR) the shape, runs r, draws it again. */
	protected void redraw(Runnable r) {
		// The change must come between the two drawings. The first one erases the old image.
		CGraphics2D g = getCreationGraphics();
		try {
			drawShape(g);
			r.run();
			drawShape(g);
		} finally {
			g.dispose();
		}
	}

	public void addPoint(PAN_CtlPoint pt) {
		addPoint(pt, 0, 0);
	}

	public void addPoint(final PAN_CtlPoint pt, int type, int flags) {
		redraw(new Runnable() {
			public void run() {
				// While creating, the last point is the one that follows the mouse. The first
				// click adds a fixed point. Later clicks fix that point at pt, and both add a new
				// following point, so the count includes it.
				if (controlPolygon.npoints == 0)
					controlPolygon.addPoint(pt);
				else
					controlPolygon.points[controlPolygon.npoints - 1].setPoint(pt);
				controlPolygon.addPoint(pt);
			}
		});
	}

	public void startMovePoint(PAN_CtlPoint pt, int modifiers) {
	}

	public boolean movePoint(final PAN_CtlPoint pt, int modifiers) {
		if (controlPolygon.npoints == 0)
			return false;
		redraw(new Runnable() {
			public void run() {
				// Only the following point moves. The fixed points stay.
				controlPolygon.points[controlPolygon.npoints - 1].setPoint(pt);
			}
		});
		return true;
	}

	/** The end of a drag fixes the point (as a click does). */
	public boolean endMovePoint(PAN_CtlPoint pt, int modifiers) {
		// The release is added as a click would be. A drag before any point adds nothing.
		if (controlPolygon.npoints > 0)
			addPoint(pt);
		return true;
	}

	/** Double click: drops the point following the mouse and ends the entity. */
	public void endPoint(PAN_CtlPoint pt) {
		// Drops the following point first, then repeated last points.
		if (controlPolygon.npoints > 0)
			controlPolygon.npoints--;
		while (controlPolygon.npoints > 1
				&& controlPolygon.points[controlPolygon.npoints - 1].equals(controlPolygon.points[controlPolygon.npoints - 2]))
			controlPolygon.npoints--;
		// npoints was lowered directly, so the stored bounds are dropped.
		controlPolygon.bounds = null;
		if (controlPolygon.npoints >= getMinPoints())
			finish();
		else
			abort();
	}

	public boolean cancelPoint(PAN_CtlPoint pt, int button) {
		abort();
		return false;
	}

	public void setDisplayType(int displayType) {
	}
}
