package com.melsanor.graphics2d;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.ImageObserver;

/**
 * A 2D drawing surface. Coordinates are user units mapped by the transform; the identity
 * transform means the pixels of the surface as it was when created.
 */
public interface CGraphics2D {
	/**
	 * Disposes the wrapped graphics; the surface is not usable afterwards.
	 */
	void dispose();

	void draw(Shape s);

	void draw(CGeneralPath path);

	/** Draws the points as an open line; a closed outline repeats the first point at the end. */
	void draw(PAN_CtlPolygon polygon);

	/**
	 * Fills use the colour and composite but not the stroke.
	 */
	void fill(Shape s);

	/** Fills s and, when outline is set, also draws its outline with the stroke. */
	void fill(Shape s, boolean outline);

	void fill(CGeneralPath path);

	/** Fills the closed polygon. */
	void fill(PAN_CtlPolygon polygon);

	void drawLine(double x1, double y1, double x2, double y2);

	void drawLine(PAN_CtlPoint p1, PAN_CtlPoint p2);

	/** Sets the device pixel under (x, y). */
	void drawPoint(double x, double y);

	/** Negative width or height extend left or up. */
	void drawRect(double x, double y, double width, double height);

	/**
	 * Negative width or height extend left or up, as in drawRect.
	 */
	void fillRect(double x, double y, double width, double height);

	/** drawPolyline with arrow heads 10 pixels long. */
	void drawPolyline(PAN_CtlPolygon polygon, PAN_Rectangle exclude, boolean endArrow, boolean startArrow);

	/**
	 * Draws the open line except inside exclude (a label box, may be null) and fills arrow heads
	 * arrowSize long at the last point (endArrow) and at the first point (startArrow).
	 */
	void drawPolyline(PAN_CtlPolygon polygon, PAN_Rectangle exclude, boolean endArrow, boolean startArrow,
			double arrowSize);

	/** Draws the outlines of npoly closed polygons, counts[i] points each, taken in turn from points. */
	void drawPolyPolygon(int npoly, int[] counts, PAN_CtlPoint[] points, int windingRule);

	/**
	 * counts must add up to no more than points.length; a polygon with count 0 adds nothing.
	 */
	void fillPolyPolygon(int npoly, int[] counts, PAN_CtlPoint[] points, int windingRule);

	/** drawText of one line. */
	void drawText(String text, double x, double y, int alignment);

	/**
	 * Draws text with the font and colour at (x, y). alignment = row * 4 + column: row 0 top,
	 * 1 middle, 2 bottom of the text block; column 0 left, 1 centre, 2 right. lineMode 2 breaks the
	 * text at line breaks into lines one line height apart; other values draw one line.
	 */
	void drawText(String text, double x, double y, int alignment, int lineMode);

	/** Draws the image with its top left at (x, y), one pixel per user unit. */
	void drawImage(Image image, double x, double y, ImageObserver observer);

	/** The clip (or the whole surface) in user units. */
	PAN_Rectangle getClipBounds();

	Color getColor();

	void setColor(Color color);

	/** The colour setXORMode() exchanges with the drawing colour. */
	void setBackground(Color color);

	/** Device pixels per user unit (the mean of x and y). */
	double getScale();

	CStroke getStroke();

	/**
	 * JGraphics2D draws only JBasicStroke strokes, as the factory makes; others fail at the next
	 * draw.
	 */
	void setStroke(CStroke stroke);

	/** A copy of the transform. */
	Transform2D getTransform();

	/**
	 * Replaces the transform rather than adding to it; the identity gives the surface pixels as
	 * created.
	 */
	void setTransform(Transform2D t);

	/** Applies t to user coordinates before the present transform. */
	void transform(Transform2D t);

	boolean isAntiAliasing();

	void setAntiAliasing(boolean on);

	void setComposite(Composite composite);

	void setFont(CFont font);

	/** The component that observes images drawn without an observer of their own. */
	void setImageCreator(Component component);

	boolean isXORMode();

	/** XOR mode with the background colour. */
	void setXORMode();

	/**
	 * XOR with the given colour instead of the background.
	 */
	void setXORMode(Color color);

	void setPaintMode();

	/** setXORMode() when xor is set, else setPaintMode(). */
	void setMode(boolean xor);
}
