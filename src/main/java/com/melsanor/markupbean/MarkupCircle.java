/*
 * Draws an ellipse fitted to the rectangle's frame while keeping the rectangle's creation
 * behaviour, approximating it by a closed 64-segment polygon that serves hit testing, filling and
 * outlining.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;

import java.awt.Color;

/** An ellipse in its frame, drawn like a rectangle (drag or two clicks, shift for a circle). */
class MarkupCircle extends MarkupRectangle {
	private static final int STEPS = 64;

	public MarkupCircle() {
	}

	public MarkupCircle(MarkupCircle c) {
		super(c);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupCircle(this);
	}

	public int getEntityType() {
		return 4;
	}

	/** The ellipse in r as a closed line of points. */
	static PAN_CtlPolygon ellipse(PAN_Rectangle r) {
		PAN_CtlPolygon p = new PAN_CtlPolygon(STEPS + 1);
		// Angles 0 and 2π give the same point, so STEPS+1 points close the line; a 10×4 frame
		// centred at (0,0) starts at (5,0) and reaches (0,2) at i=16.
		for (int i = 0; i <= STEPS; i++) {
			double a = 2 * Math.PI * i / STEPS;
			p.addPoint(r.getCenterX() + r.getWidth() / 2 * Math.cos(a), r.getCenterY() + r.getHeight() / 2 * Math.sin(a));
		}
		return p;
	}

	public boolean intersects(PAN_Rectangle rect) {
		PAN_CtlPolygon p = ellipse(getFrame());
		// A filled ellipse is also hit when the rectangle's centre lies inside it.
		return p.intersectsBorder(rect, true) || (isFilled() && p.contains(new PAN_Rectangle(rect).getCenter()));
	}

	protected void drawRectangle(CGraphics2D g, PAN_Rectangle rect) {
		PAN_CtlPolygon p = ellipse(rect);
		if (isFilled() && !isOutlineOnly()) {
			// Colour and XOR mode are restored after filling so the outline keeps the line colour
			// and mode.
			Color c = g.getColor();
			boolean xor = g.isXORMode();
			if (getFillType() == 2)
				g.setXORMode();
			g.setColor(getFillColor() == null ? c : getFillColor());
			g.fill(p);
			g.setColor(c);
			g.setMode(xor);
		}
		// Line types 6 and up get a bumped outline, with bumps 10 divided by the graphics scale.
		if (getEntitySpec().getLineType() >= 6)
			g.draw(MarkupPolygon.bumpedOutline(p, 10 / g.getScale(), getEntitySpec().getLineType() == 6));
		else
			g.draw(p);
	}
}
