/*
 * Draws an arrow whose outline is built in device pixels next to the insertion point, so its size
 * ignores the zoom. The bounds, hit and reach tests all come from that same pixel outline through
 * toBoundsRect. Resizing only moves the insertion point, and the record holds just that point.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;

import java.io.IOException;

/** An arrow pointing at a place, one click to set; the same size at every zoom. */
class MarkupPointer extends MarkupPointObject {
	/**
	 * Pairs of x,y pixel offsets from the insertion point; the first pair is zero, so the outline
	 * starts at the tip.
	 */
	private static final double[] ARROW = { 0, 0, 0, 17, 4, 13, 7, 20, 9, 19, 6, 12, 12, 12 };

	public MarkupPointer() {
	}

	public MarkupPointer(MarkupPointer p) {
		super(p);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupPointer(this);
	}

	public int getEntityType() {
		return 14;
	}

	public MarkupEntitySpec getFullEntitySpec() {
		return new PointerSpec(getEntitySpec(), getInsertionPoint2());
	}

	protected boolean showDialog(int x, int y, int type) {
		return true;
	}

	/** The arrow outline in device pixels. */
	private PAN_CtlPolygon arrow() {
		PAN_CtlPoint p = getMarkupBean().worldToDevice(getInsertionPoint2());
		PAN_CtlPolygon a = new PAN_CtlPolygon(ARROW.length / 2 + 1);
		// The loop runs up to i == ARROW.length, which wraps to pair 0 and closes the outline at
		// the tip: 7 pairs plus 1 closing point fill the capacity of 8.
		for (int i = 0; i <= ARROW.length; i += 2)
			a.addPoint(p.x + ARROW[i % ARROW.length], p.y + ARROW[(i + 1) % ARROW.length]);
		return a;
	}

	protected void drawShape(CGraphics2D g) {
		Transform2D t = g.getTransform();
		// The identity transform keeps the pixel outline from being scaled; the transform saved in
		// t is put back afterwards.
		g.setTransform(new Transform2D());
		PAN_CtlPolygon a = arrow();
		g.fill(a);
		g.draw(a);
		g.setTransform(t);
	}

	public PAN_CtlRange getEntityBoundingRect() {
		return new PAN_CtlRange(toBoundsRect(arrow().getBounds()));
	}

	public void setEntityBoundingRect(PAN_CtlRange r) {
		PAN_CtlPoint p = getMarkupBean().worldToDevice(r.center(null));
		PAN_Rectangle b = arrow().getBounds();
		PAN_CtlPoint tip = getMarkupBean().worldToDevice(getInsertionPoint2());
		// Offsets the range centre by the tip minus the box centre. The offsets span x 0..12 and y
		// 0..20, so the tip lands 6 and 10 pixels up-left of the range centre.
		p.translate(tip.x - b.getCenterX(), tip.y - b.getCenterY());
		setInsertionPointValue(getMarkupBean().deviceToWorld(p));
	}

	public boolean isEntityHit(PAN_CtlPoint pt) {
		return getEntityBoundingRect().contains(pt);
	}

	public boolean isEntityReached(PAN_CtlRange r) {
		return getReachRect(r).intersects(new PAN_Rectangle(getEntityBoundingRect()));
	}

	public String getTooltipText(int maxLength) {
		return "";
	}

	public void read(ConvertedInputStream in) throws IOException {
		setInsertionPointValue(in.readPoint());
	}

	public void write(ConvertedOutputStream out) throws IOException {
		out.writePoint(getInsertionPoint2());
	}
}
