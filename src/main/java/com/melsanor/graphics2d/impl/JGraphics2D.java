/*
 * Draws on a wrapped java.awt.Graphics2D with two transforms: m_base, which the graphics held when
 * wrapped, and m_transform, the user part. setTransform and transform keep the graphics at base
 * then user, and getScale reads only the user part, so stroke widths, dashes, arrows and point
 * pixels follow it. Draw calls go through stroked(), which installs the stroke rebuilt for that
 * scale.
 */
package com.melsanor.graphics2d.impl;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.CGeneralPath;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.CStroke;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

/**
 * CGraphics2D drawing on a java.awt.Graphics2D (not a copy). Its transform is kept relative to the
 * one the graphics had when wrapped; strokes are rebuilt in user units for the present scale.
 */
public class JGraphics2D implements CGraphics2D {
	private final Graphics2D m_g;
	private final AffineTransform m_base;
	/**
	 * User part only; it starts at identity, so getScale is 1 until a transform is set.
	 */
	private AffineTransform m_transform = new AffineTransform();
	private CStroke m_stroke = new JBasicStroke(new BasicStroke(1f));
	private boolean m_xor;
	private Component m_imageCreator;

	public JGraphics2D(Graphics2D g) {
		m_g = g;
		m_base = g.getTransform();
	}

	/** The graphics with the stroke for the present scale. */
	private Graphics2D stroked() {
		// The stroke must be a JBasicStroke; any other CStroke fails this cast.
		m_g.setStroke(((JBasicStroke) m_stroke).getStroke(getScale()));
		return m_g;
	}

	/**
	 * The first point starts the path and the rest add lines; an empty polygon gives an empty path
	 * and is not closed.
	 */
	private static Path2D path(PAN_CtlPolygon p, boolean closed) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < p.npoints; i++) {
			if (i == 0) {
				path.moveTo(p.points[i].x, p.points[i].y);
			} else {
				path.lineTo(p.points[i].x, p.points[i].y);
			}
		}
		if (closed && p.npoints > 0) path.closePath();
		return path;
	}

	private static Path2D path(int npoly, int[] counts, PAN_CtlPoint[] points, int rule) {
		Path2D.Double path = new Path2D.Double(rule);
		// k runs through points across all polygons, so counts must sum to at most points.length;
		// a polygon whose count is 0 adds nothing.
		for (int i = 0, k = 0; i < npoly; i++) {
			for (int j = 0; j < counts[i]; j++, k++) {
				if (j == 0) {
					path.moveTo(points[k].x, points[k].y);
				} else {
					path.lineTo(points[k].x, points[k].y);
				}
			}
			if (counts[i] > 0) path.closePath();
		}
		return path;
	}

	private static Rectangle2D rect(double x, double y, double w, double h) {
		// Negative sizes are normalised: x 10 with w -4 gives x 6 with w 4.
		return new Rectangle2D.Double(Math.min(x, x + w), Math.min(y, y + h), Math.abs(w), Math.abs(h));
	}

	/** The clip, or the whole device, in user units. */
	private Shape clipShape() {
		Shape clip = m_g.getClip();
		// With no clip set, the device bounds are mapped back through the inverse of the full
		// transform; a transform that cannot be inverted gives an empty rectangle.
		if (clip == null) {
			try {
				clip = m_g.getTransform().createInverse().createTransformedShape(m_g.getDeviceConfiguration().getBounds());
			} catch (NoninvertibleTransformException e) {
				clip = new Rectangle2D.Double();
			}
		}
		return clip;
	}

	public void dispose() {
		m_g.dispose();
	}

	public void draw(Shape s) {
		stroked().draw(s);
	}

	public void draw(CGeneralPath path) {
		draw((Shape) path);
	}

	public void draw(PAN_CtlPolygon polygon) {
		draw(path(polygon, false));
	}

	public void fill(Shape s) {
		m_g.fill(s);
	}

	public void fill(Shape s, boolean outline) {
		fill(s);
		if (outline) draw(s);
	}

	public void fill(CGeneralPath path) {
		fill((Shape) path);
	}

	public void fill(PAN_CtlPolygon polygon) {
		fill(path(polygon, true));
	}

	public void drawLine(double x1, double y1, double x2, double y2) {
		draw(new Line2D.Double(x1, y1, x2, y2));
	}

	public void drawLine(PAN_CtlPoint p1, PAN_CtlPoint p2) {
		drawLine(p1.x, p1.y, p2.x, p2.y);
	}

	public void drawPoint(double x, double y) {
		// Maps the point to device space, then fills that whole pixel under an identity transform
		// and restores t; with no base transform and a pure scale of 2, (2.5, 3) fills device
		// pixel (5, 6).
		AffineTransform t = m_g.getTransform();
		Point2D d = t.transform(new Point2D.Double(x, y), null);
		m_g.setTransform(new AffineTransform());
		m_g.fill(new Rectangle2D.Double(Math.floor(d.getX()), Math.floor(d.getY()), 1, 1));
		m_g.setTransform(t);
	}

	public void drawRect(double x, double y, double width, double height) {
		draw(rect(x, y, width, height));
	}

	public void fillRect(double x, double y, double width, double height) {
		fill(rect(x, y, width, height));
	}

	public void drawPolyline(PAN_CtlPolygon polygon, PAN_Rectangle exclude, boolean endArrow, boolean startArrow) {
		// 10 device pixels expressed in user units: at scale 2 the arrows are 5 units long.
		drawPolyline(polygon, exclude, endArrow, startArrow, 10 / getScale());
	}

	public void drawPolyline(PAN_CtlPolygon polygon, PAN_Rectangle exclude, boolean endArrow, boolean startArrow,
			double arrowSize) {
		// The present clip is kept so it can be restored after the line, which leaves the arrows
		// and later drawing uncut by exclude.
		Shape clip = m_g.getClip();
		if (exclude != null) {
			// Clips to the stroked line's bounds padded by one device pixel, minus exclude, so the
			// line is hidden only inside exclude.
			Rectangle2D r = stroked().getStroke().createStrokedShape(path(polygon, false)).getBounds2D();
			double d = 1 / getScale();
			Area area = new Area(new Rectangle2D.Double(r.getX() - d, r.getY() - d, r.getWidth() + 2 * d, r.getHeight() + 2 * d));
			area.subtract(new Area(exclude));
			m_g.clip(area);
		}
		draw(polygon);
		m_g.setClip(clip);
		int n = polygon.npoints;
		// Each arrow points along its end segment, from the second-last point to the last or from
		// the second point to the first.
		if (n > 1 && endArrow) arrow(polygon.points[n - 2], polygon.points[n - 1], arrowSize);
		if (n > 1 && startArrow) arrow(polygon.points[1], polygon.points[0], arrowSize);
	}

	/** Fills an arrow head size long pointing from from to its tip. */
	private void arrow(PAN_CtlPoint from, PAN_CtlPoint tip, double size) {
		double dx = tip.x - from.x, dy = tip.y - from.y, len = Math.hypot(dx, dy);
		// A zero-length segment has no direction, so no head is drawn.
		if (len == 0) return;
		dx *= size / len;
		dy *= size / len;
		Path2D.Double head = new Path2D.Double();
		head.moveTo(tip.x, tip.y);
		// The base corners lie size back from the tip and size/3 to either side: tip (10, 0), from
		// (0, 0) and size 3 give (7, 1) and (7, -1).
		head.lineTo(tip.x - dx - dy / 3, tip.y - dy + dx / 3);
		head.lineTo(tip.x - dx + dy / 3, tip.y - dy - dx / 3);
		head.closePath();
		fill(head);
	}

	public void drawPolyPolygon(int npoly, int[] counts, PAN_CtlPoint[] points, int windingRule) {
		draw(path(npoly, counts, points, windingRule));
	}

	public void fillPolyPolygon(int npoly, int[] counts, PAN_CtlPoint[] points, int windingRule) {
		fill(path(npoly, counts, points, windingRule));
	}

	public void drawText(String text, double x, double y, int alignment) {
		drawText(text, x, y, alignment, 1);
	}

	public void drawText(String text, double x, double y, int alignment, int lineMode) {
		if (text == null) return;
		String[] lines = lineMode == 2 ? StringUtil.breakText(text) : new String[] { text };
		Font font = m_g.getFont();
		FontRenderContext frc = m_g.getFontRenderContext();
		// Metrics of the whole text give one line height for all lines.
		LineMetrics lm = font.getLineMetrics(text, frc);
		double h = lm.getHeight();
		double base = y - h * lines.length * (alignment / 4) / 2 + lm.getAscent();
		for (int i = 0; i < lines.length; i++) {
			double w = font.getStringBounds(lines[i], frc).getWidth();
			// alignment % 4 shifts each line left by none, half or all of its own width.
			m_g.drawString(lines[i], (float) (x - w * (alignment % 4) / 2), (float) (base + i * h));
		}
	}

	public void drawImage(Image image, double x, double y, ImageObserver observer) {
		// A null observer falls back to the component from setImageCreator, which is null until
		// one is set.
		m_g.drawImage(image, AffineTransform.getTranslateInstance(x, y), observer != null ? observer : m_imageCreator);
	}

	public PAN_Rectangle getClipBounds() {
		return new PAN_Rectangle(clipShape().getBounds2D());
	}

	public Color getColor() {
		return m_g.getColor();
	}

	public void setColor(Color color) {
		m_g.setColor(color);
	}

	public void setBackground(Color color) {
		m_g.setBackground(color);
	}

	public double getScale() {
		// The square root of the user transform's area factor: scale(2, 8) gives 4.
		return Math.sqrt(Math.abs(m_transform.getDeterminant()));
	}

	public CStroke getStroke() {
		return m_stroke;
	}

	public void setStroke(CStroke stroke) {
		m_stroke = stroke;
	}

	public Transform2D getTransform() {
		return new Transform2D(m_transform);
	}

	public void setTransform(Transform2D t) {
		// The stored copy is composed after m_base, so user coordinates go through t first and
		// then through the base transform.
		m_transform = t.getAffineTransform();
		AffineTransform at = new AffineTransform(m_base);
		at.concatenate(m_transform);
		m_g.setTransform(at);
	}

	public void transform(Transform2D t) {
		AffineTransform at = t.getAffineTransform();
		// Both are updated so the graphics keeps base then user, with t applied to coordinates
		// first.
		m_transform.concatenate(at);
		m_g.transform(at);
	}

	public boolean isAntiAliasing() {
		return RenderingHints.VALUE_ANTIALIAS_ON.equals(m_g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
	}

	public void setAntiAliasing(boolean on) {
		m_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public void setComposite(Composite composite) {
		m_g.setComposite(composite);
	}

	public void setFont(CFont font) {
		m_g.setFont(font);
	}

	public void setImageCreator(Component component) {
		m_imageCreator = component;
	}

	public boolean isXORMode() {
		return m_xor;
	}

	public void setXORMode() {
		Color bg = m_g.getBackground();
		// A graphics without a background colour XORs with white.
		setXORMode(bg != null ? bg : Color.white);
	}

	public void setXORMode(Color color) {
		m_g.setXORMode(color);
		m_xor = true;
	}

	public void setPaintMode() {
		m_g.setPaintMode();
		m_xor = false;
	}

	public void setMode(boolean xor) {
		if (xor) {
			setXORMode();
		} else {
			setPaintMode();
		}
	}
}
