package com.melsanor.cmf.hit;

import com.melsanor.cmf.RenderContext;
import com.melsanor.cmf.model.FlagRecord;
import com.melsanor.cmf.model.FontTransform;
import com.melsanor.cmf.model.Glyph;
import com.melsanor.cmf.model.SampleSet;
import com.melsanor.cmf.model.StyleRecord2;
import com.melsanor.cmf.model.ThickPolyline;
import com.melsanor.cmf.model.ValueRecord;
import com.melsanor.cmf.records.ArcRecord;
import com.melsanor.cmf.records.BrushRecord;
import com.melsanor.cmf.records.ClipRecord;
import com.melsanor.cmf.records.ClipRegionRecord;
import com.melsanor.cmf.records.ComplexRecord;
import com.melsanor.cmf.records.CurveRecord;
import com.melsanor.cmf.records.FillRecord;
import com.melsanor.cmf.records.FontRecord;
import com.melsanor.cmf.records.GlyphRunRecord;
import com.melsanor.cmf.records.HeaderRecord;
import com.melsanor.cmf.records.ImageRecord;
import com.melsanor.cmf.records.LineRecord;
import com.melsanor.cmf.records.MarkerRecord;
import com.melsanor.cmf.records.PaletteRecord;
import com.melsanor.cmf.records.PenRecord;
import com.melsanor.cmf.records.PolyPolygonRecord;
import com.melsanor.cmf.records.PolygonRecord;
import com.melsanor.cmf.records.PolylineRecord;
import com.melsanor.cmf.records.RecordVisitor;
import com.melsanor.cmf.records.RectRecord;
import com.melsanor.cmf.records.StringRecord;
import com.melsanor.cmf.records.SymbolRecord;
import com.melsanor.cmf.records.TextRecord;
import com.melsanor.cmf.records.TrailerRecord;
import com.melsanor.cmf.records.TransformRecord;
import com.melsanor.core.PAN_Arc;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_Line;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.Vec2DShowEntity;
import com.melsanor.graphics2d.CGeneralPath;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.CPathIterator;
import com.melsanor.graphics2d.CStroke;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.util.Interruptable;
import com.melsanor.util.Maths;
import com.melsanor.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.util.Enumeration;

/** Paints CMF record objects to a graphics context.
 * 
 */
class RecordPainter implements RecordVisitor {
	
	private static final int NEGATIVE_INHERIT = -5;
	private static final int MITER_LIMIT = 3;
	/// The angular step used to tessellate arcs.
	private static final double ARC_STEP = 0.08726646259971647D; // 5 degrees in radians

	/// The graphics context.
	private CGraphics2D graphics;
	
	/// The rendering context.
	private RenderContext context;
	
	/// The style tables.
	private HitContext styles;
	
	/// The current layer style (also determines rendering mode).
	private StyleRecord2 layerStyle = null;
	
	/// The current dash pattern.
	private SampleSet fillStyle = null;
	
	/// The current line style.
	private ValueRecord lineStyle = null;
	
	/// The current edge/shape style.
	private FlagRecord shapeStyle = null;
	
	/// Flag indicates when styles have changed.
	private boolean styleChanged = false;
	
	/// current pen (line) color
	private Color penColor = null;
	
	/// Current brush (fill) color.
	private Color brushColor = null;
	
	/// Used to determine when we need to update to the pen color.
	private int penColorKey = -1;
	
	/// Used to determine when we need to update to the brush color.
	private int brushColorKey = -1;
	
	/// Used to determine if current pen color is opaque.
	private byte penStyleKey = -1;
	
	/// Used to determine if current brush color is opaque.
	private byte brushStyleKey = -1;
	
	/// Used to determine when we need to update to the stroke.
	private int strokeKey = -2;
	
	/** Used to determine when we need to update to the 
	 *  stroke for non-auto-width modes. */
	private double widthKey = -2;
	
	/// The cap style of the current stroke.
	private int dashKey = -1;
	
	/// The join style of the current stroke.
	private int capKey = -1;
	
	/// Array of transform objects for painting.
	private Transform2D[] transforms = null;
	
	/// Reusable arc object, created on demand
	private PAN_Arc arc = null;
	
	/// Reusable ctlPolygon object, created on demand
	private PAN_CtlPolygon polygon = null;
	
	/// Array of rectangles for painting
	private PAN_Rectangle[] rectangles = null;
	
	/// A reusable point, allocated on demand.
	private PAN_CtlPoint point = null;
	
	/// A temp buffer for curr. path points.
	private double[] doubleBuffer = null;
	
	/// The top entity that we're currently drawing.
	private Vec2DShowEntity entity = null;
	
	/// The color to use for the entity (or null if none)
	private Color entityColor = null;
	
	/// The general path used to render glyphs.
	private CGeneralPath path = null;
	
	/// The zero-width stroke.
	private CStroke thinStroke = null;
	
	/** A basic stroke of width 1. */
	private CStroke defaultStroke = null;
	
	/** Creates a record painter.
	 * @param graphics the graphics to draw on
	 * @param context the rendering context
	 * @param styles the tables referenced by records
	 */
	RecordPainter(CGraphics2D graphics, RenderContext context, HitContext styles) {
		this.graphics = graphics;
		this.context = context;
		this.styles = styles;
	}
	
	/** Resets the renderer to repeat on new graphics entity.
	 */
	void reset() {
		penColorKey = -1;
		penColor = null;
		brushColorKey = -1;
		brushColor = null;
		penStyleKey = -1;
		brushStyleKey = -1;
		strokeKey = -2;
		widthKey = -2;
		dashKey = -1; 
		capKey = -1;
		layerStyle = null;
		fillStyle = null;
		lineStyle = null;
		shapeStyle = null;
		styleChanged = false;
	}
	
	/** Gets the graphics context to use for drawing.
	 * @return the graphics context
	 */
	private CGraphics2D getGraphics() {
		return graphics;
	}
	
	/** Gets the rendering context.
	 * @return the context
	 */
	private RenderContext getContext() {
		return context;
	}
	
	/** Gets the style override tables.
	 * @return the style tables
	 */
	private HitContext getStyles() {
		return styles;
	}
	
	/** Sets the layer style for the current layer.
	 * @param r the style record
	 */
	final void setLayerStyle(StyleRecord2 r) {
		layerStyle = r;
	}
	
	/** Sets the line style and dash pattern for the current layer.
	 * @param pitch the line style
	 * @param edgeStyle the dash pattern
	 */
	final void setLineStyles(ValueRecord pitch, SampleSet edgeStyle) {
		lineStyle = pitch;
		fillStyle = edgeStyle;
	}
	
	/** Returns the line style for the current layer.
	 * @return the line style, or null if none set */
	private ValueRecord getLineStyle() {
		return lineStyle;
	}
	
	/** Sets the current shape style.
	 * @param r the style record
	 */
	final void setShapeStyle(FlagRecord r) {
		shapeStyle = r;
	}
	
	/** Gets the shape style for the current shape.
	 * @return the style, or null if none set */
	private FlagRecord getShapeStyle() {
		return shapeStyle;
	}
	
	/** Marks the style as having changed, so the next stroke is rebuilt.
	 * @param mtx the new transform (not used)
	 */
	final void markStyleChanged(Transform2D mtx) {
		styleChanged = true;
	}
	
	/** Returns the dash pattern for the current layer.
	 * @return the current dash pattern, or null if none set
	 */
	private SampleSet getFillStyle() {
		return fillStyle;
	}
	
	/** Returns the current layer style.
	 * @return the style record
	 */
	private StyleRecord2 getLayerStyle() {
		return layerStyle;
	}
	
	/** Gets the current pen color.
	 * @return the current pen color, or null if pen color is unknown */
	public Color getPenColor() {
		return penColor;
	}
	
	/** Gets the current brush color.
	 * @return the current brush color, or null if brush color is unknown */
	public Color getBrushColor() {
		return brushColor;
	}
	
	/** Sets the current graphics entity.
	 * This is the entity we're currently drawing.
	 * @param e the current graphics entity
	 */
	void setEntity(Vec2DShowEntity e) {
		// The entity color overrides every resolved color except the -1 and -2 codes; an entity
		// color of -1 means no override.
		entity = e;
		int c = entity.getColor();
		entityColor = (c == -1 ? null : toAwtColor(c));
	}
	
	/** Gets the current entity.
	 * @return the current entity
	 */
	private Vec2DShowEntity getEntity() {
		return entity;
	}
	
	/** Gets the entity color.
	 * @return the entity color, or null if none
	 */
	private Color getEntityColor() {
		return entityColor;
	}
	
	//------------------------------------------------------------------------
	//  RecordVisitor Implementation
	//------------------------------------------------------------------------
	
	/** Paints a line record.
	 * @param r the line record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintLine(LineRecord r) 
		throws IOException, InterruptedException {
		Color penColor = getPenColor();
		if (penColor != null) {
			getGraphics().setColor(penColor);
			applyStroke();
			PAN_Line line = r.getLine();
			getGraphics().drawLine(line.p1.x, line.p1.y, line.p2.x, line.p2.y);
		}
	}
	
	/** Paints a polygon record.
	 * @param r the polygon record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintPolygon(PolygonRecord r) 
		throws IOException, InterruptedException {
		PAN_CtlPolygon polygon = r.getPolygon();
		Color brushColor = getBrushColor();
		// A polygon is filled only when it has at least three points; one or two points are drawn
		// as a dot or a segment.
		if (brushColor != null && polygon.npoints > 2) {
			getGraphics().setColor(brushColor);
			getGraphics().fill(polygon);
		}
		
		Color penColor = getPenColor();
		if (penColor != null) {
			getGraphics().setColor(penColor);
			applyStroke();
			if (polygon.npoints > 2) {
				getGraphics().draw(polygon);
			} else if (polygon.npoints == 1) {
				getGraphics().drawPoint(polygon.points[0].x,
						polygon.points[0].y);
			} else if (polygon.npoints == 2) {
				getGraphics().drawLine(
						polygon.points[0].x, polygon.points[0].y,
						polygon.points[1].x, polygon.points[1].y);
			}
		}
	}
	
	/** Paints a polyline record.
	 * @param r the polyline record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintPolyline(PolylineRecord r) 
		throws IOException, InterruptedException {
		
		// Both colors are refreshed here because a polyline can paint with both the pen and the
		// brush.
		refreshStrokeState(true, true);
		PAN_CtlPolygon polygon = r.getPolygon();
		int mode = r.getEndCap();
		FlagRecord shape = getShapeStyle();
		if (shape != null) {
			// A two-point line whose ends coincide is lengthened by one device pixel in y, and a
			// mode of 0 becomes 2, so it still shows on screen.
			if (polygon.npoints == 2 && polygon.points[0].equals(
					polygon.points[1])) {
				// Stretch a zero-length line so that it stays visible.
				polygon.points[1].y += (1.0 / getGraphics().getScale());
				if (mode == 0) {
					mode = 2;
				}
			}
		}
		
		Color penColor = getPenColor();
		Color brushColor = getBrushColor();
		// A ribbon is drawn only with a shape style and a pen color that differs from the brush
		// color: the brush draws the center line and the pen draws the outline.
		boolean hasLineStyle = (penColor != null && !penColor.equals(brushColor) && 
				shape != null);
		
		updateStrokeFor(hasLineStyle, r.isMinWidth(), mode, r.getLineJoin());
		
		if (penColor != null && !hasLineStyle) {
			getGraphics().setColor(penColor);
			getGraphics().draw(r.getPolygon());
		}
		
		if (hasLineStyle) {
			ThickPolyline ribbonCurve = getStyles().getThickPolyline(r.getThickPolylineIndex());
			if (ribbonCurve != null) {
				if (brushColor != null) {
					getGraphics().setColor(brushColor);
					getGraphics().draw(r.getPolygon());
				}
				// The outline holds both sides of the ribbon plus closing points, so room is made
				// for twice the vertex count plus 2.
				PAN_CtlPolygon ribbonPolygon = getPolygon(ribbonCurve.getCount()*2 + 2);
				ribbonPolygon = ribbonCurve.buildOutline(ribbonPolygon, getPoint());
				// The outline is drawn with the one-unit stroke, and the polyline stroke is put
				// back afterwards so it stays cached for later records.
				CStroke oldStroke = getGraphics().getStroke();
				getGraphics().setStroke(getDefaultStroke());
				getGraphics().setColor(penColor);
				getGraphics().draw(ribbonPolygon);
				getGraphics().setStroke(oldStroke);
			}
		}
	}
	
	/** Paints a rectangle record.
	 * @param r the rectangle record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintRect(RectRecord r) 
		throws IOException, InterruptedException {
		PAN_Rectangle rect = r.getRectangle();
		Color brushColor = getBrushColor();
		Color penColor = getPenColor();
		if (penColor != null) {
			applyStroke();
		}
		// When brush and pen match, one fill with the alpha flag set replaces the fill and the
		// separate outline.
		if (brushColor != null && brushColor.equals(penColor)) {
			// brush and pen are the same color, fill with alpha.
			getGraphics().setColor(brushColor);
			getGraphics().fill(rect, true);
		} else {
			if (brushColor != null) {
				getGraphics().setColor(brushColor);
				getGraphics().fill(rect);
			}
			if (penColor != null) {
				getGraphics().setColor(penColor);
				getGraphics().draw(rect);
			}
		}
	}
	
	/** Paints a arc record.
	 * @param r the arc record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintArc(ArcRecord r) 
		throws IOException, InterruptedException {
		applyStroke();
		
		// An unrotated circle maps onto an axis-aligned arc; every other arc is tessellated in
		// steps of ARC_STEP into a polygon.
		if (r.isCircle() && !r.isRotated()) {
			PAN_CtlPoint pt = r.getCenter();
			double width = r.getMajorAxis().x;
			double height = (r.isCircle() ? width : r.getMinorAxis().y);
			PAN_Arc arc = getArc();
			// The arc extent is given in degrees, so a sweep of pi radians becomes 180.
			double extent = r.getSweepAngle() * 180 / Math.PI;
			arc.setArc(pt.x, pt.y, 2 * width, 2 * height, 0, -extent, r.getArcType());
			arc.setAngleStart(-r.getStartAngle() * 180 / Math.PI);
			
			Color brushColor = getBrushColor();
			if (brushColor != null) {
				getGraphics().setColor(brushColor);
				getGraphics().fill(arc);
			}
			Color penColor = getPenColor();
			if (penColor != null) {
				getGraphics().setColor(penColor);
				getGraphics().draw(arc);
			}
		} else {
			Color penColor = getPenColor();
			Color brushColor = getBrushColor();
			PAN_CtlPoint ctlPt1 = r.getMajorAxis();
			PAN_CtlPoint ctlPt2 = r.getMinorAxis();
			PAN_CtlPolygon poly = getPolygon(0);
			Maths.tessellateArc(poly, r.getCenter(), ctlPt1, ctlPt2.norm() / ctlPt1.norm(),
					ARC_STEP, r.getStartAngle(), r.getEndAngle(), r.getArcType(), r.getSweepAngle());
			if (poly.npoints > 0) {
				if (brushColor != null) {
					getGraphics().setColor(brushColor);
					getGraphics().fill(poly);
				}
				if (penColor != null) {
					getGraphics().setColor(penColor);
					getGraphics().draw(poly);
				}
			}
		}
	}
	
	/** Paints a curve record.
	 * @param r the curve record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintCurve(CurveRecord r) 
		throws IOException, InterruptedException {
		Color brushColor = getBrushColor();
		Color penColor = getPenColor();
		applyStroke();
		
		// Because this path requires a non-circle, the isCircle branch inside it can never run;
		// tessellation covers the full turn from 0 to 2 pi.
		if (!r.isCircle() && r.isTessellated()) {
			PAN_CtlPoint pt0 = r.getCenter();
			PAN_CtlPoint pt1 = r.getMajorAxis();
			PAN_CtlPoint pt2 = r.getMinorAxis();
			
			if (r.isCircle()) {
				pt2.y = pt1.x;
			}
			
			Enumeration points = Maths.getArcPoints(pt0, pt1, pt2, 0, Math.PI * 2, ARC_STEP);
			if (!points.hasMoreElements()) {
				return;
			}
			PAN_CtlPolygon poly = getPolygon(0);
			poly.npoints = 0;
			while (points.hasMoreElements()) {
				poly.addPoint((PAN_CtlPoint) points.nextElement());
			}
			if (poly.npoints > 0) {
				if (brushColor != null) {
					getGraphics().setColor(brushColor);
					getGraphics().fill(poly);
				}
				if (penColor != null) {
					getGraphics().setColor(penColor);
					getGraphics().draw(poly);
				}
			}
			return;
		}
		
		PAN_CtlPoint tmpPt = r.getCenter();
		PAN_CtlPoint ctlPt1 = r.getMajorAxis();
		PAN_CtlPoint ctlPt2 = r.getMinorAxis();
		// An axis whose x is below 1e-9 is swapped with the other one so that the width comes from
		// a non-zero x.
		if (Math.abs(ctlPt1.x) < 0.000000001) {
			// Use the axis with a non-zero x as the first one.
			PAN_CtlPoint swap = ctlPt1;
			ctlPt1 = ctlPt2;
			ctlPt2 = swap;
		}
		
		double width = Math.abs(ctlPt1.x) * 2;
		double height = (r.isCircle() ? width : Math.abs(ctlPt2.y) * 2);
		PAN_Arc arc = getArc();
		arc.setArc(tmpPt.x, tmpPt.y, width, height, 0, 360, 1);
		FlagRecord shape = getShapeStyle();
		CStroke prevStroke = null;
		// The fast path covers unfilled circles under 20 pixels wide with no override color;
		// anti-aliasing is used only above 3 pixels.
		double pixExtent = width * getGraphics().getScale();
		boolean fast = (pixExtent < 20.0 && brushColor == null && getContext().getOverrideColor() == null);  // small unfilled circle
		boolean antiAlias = fast && pixExtent > 3;
		if (fast) {
			getGraphics().setAntiAliasing(antiAlias);
			// The one-unit stroke is used only when no stroke override exists, the side index is
			// negative, and the shape width is 0 or active below 1.
			if (shape != null && strokeKey < 0 && 
					(shape.getValue() == 0 || 
							(shape.getValue() < 1 && shape.isActive())) &&
							getContext().getStrokeOverride() == null) {
				// Draw small circles with the one-unit stroke.
				prevStroke = getGraphics().getStroke();
				getGraphics().setStroke(getDefaultStroke());
			}
		}
		if (brushColor != null && brushColor.equals(penColor)) {
			// brush and pen are the same color, fill with alpha.
			getGraphics().setColor(brushColor);
			boolean autoWidth = (shape != null && !shape.isActive() && 
					shape.getValue() > 1 );
			getGraphics().fill(arc, autoWidth);
		} else {
			if (brushColor != null) {
				getGraphics().setColor(brushColor);
				getGraphics().fill(arc);
			}
			if (penColor != null) {
				getGraphics().setColor(penColor);
				getGraphics().draw(arc);
			}
		}
		
		// Anti-aliasing is switched off and the previous stroke is restored only when this method
		// changed them.
		if (fast) {
			if (antiAlias) {
				getGraphics().setAntiAliasing(false);
			}
			if (prevStroke != null) {
				getGraphics().setStroke(prevStroke);
			}
		}
	}
	
	/** Paints an image record.
	 * @param r the image record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintImage(ImageRecord r) 
		throws IOException, InterruptedException {
		// The finally block always restores the original transform, even on an early return or an
		// interrupt.
		Transform2D oldTransform = getGraphics().getTransform();
		try {
			ImageObserver observer = getContext().getImageObserver();
			Object updateLock = getContext().getUpdateLock();
			PAN_Rectangle clip = getGraphics().getClipBounds();
			Interruptable checker = getContext().getInterruptable();
			long time = System.currentTimeMillis();
			PAN_CtlPoint c = r.getPosition();
			int bmpRefWidth = r.getWidth();
			int bmpRefHeight = r.getHeight();
			// Images are painted in strips of about 300 rows; clipping on width is done only for
			// widths above 800.
			int prefWidth = 800;
			int prefHeight = 300;
			// Both colors set to -1 means nothing is visible, so reading the image is skipped.
			if (r.getColor0() == -1 && r.getColor1() == -1) {
				// Both colors turned off.  No drawing done.
				return;
			}
			IndexColorModel cm = createBitmapColorModel(r.getColor0(), r.getColor1());
			double scalar = r.getScale();
			int ourTop = (int) Math.rint(c.x);
			int ourLeft = (int) Math.rint(c.y);
			int ourHeight = bmpRefHeight;
			int ourWidth = bmpRefWidth;
			int ourStart = 0;
			int numParts = 1;
			int byteWidth = (bmpRefWidth + 7) / 8;
			PAN_Rectangle[] rects = getRectangles(2);
			PAN_Rectangle bounds = rects[0];
			
			// Scale up refWidth, refHeight for clipping.
			if (Math.abs(scalar) > 1e-12) {
				ourTop /= scalar;
				ourLeft /= scalar;
			}
			
			// Split into advisable # of strips.
			if (bmpRefHeight > prefHeight) {
				// The strip count is rounded up: 1000 rows with a 300-row preference gives 4
				// strips of 250 rows; the remainder rows of an uneven split are left out.
				numParts = (bmpRefHeight + prefHeight - 1) / prefHeight;
				ourHeight = bmpRefHeight / numParts;
			}
			if (bmpRefWidth > prefWidth) {
				PAN_Rectangle clipBmp = rects[1];
				clipBmp.setRect(clip);
				
				// Scale down clip so everything's scaled by refWidth, refHeight.
				if (Math.abs(scalar) > 1e-12) {
					clipBmp.scale(1 / scalar);
				}
				
				bounds.setRect(ourTop, ourLeft, bmpRefWidth, ourHeight);
				PAN_Rectangle.intersect(bounds, clipBmp, bounds);
				ourStart = (int) Math.rint(bounds.getX());
				ourWidth = (int) Math.rint(bounds.getWidth());
			}
			
			// Do adaptive resizing of images.
			Transform2D[] transforms = getTransforms(2);
			// The ratio is at least 1: when one source pixel covers less than a device pixel, the
			// image is reduced by area averaging so it is not decoded at full size.
			double ratio = Math.max(1.0, 1 / (scalar * getGraphics().getScale()));
			transforms[0].setTransform(oldTransform);
			double stripScale = scalar * ratio;
			PAN_CtlPoint p = transforms[0].getOffset(getPoint());
			// At 0 or 180 degrees the y axis is flipped; at other angles x is flipped instead, to
			// keep the image upright.
			int angle = (int) Math.rint((oldTransform.getRotationAngle() * 180 / Math.PI));
			if (angle == 0 || angle == 180) {
				transforms[0].scale(stripScale, -stripScale);
			} else {
				transforms[0].scale(-stripScale, stripScale);
			}
			transforms[0].setOffset(p);
			transforms[0].inverse(transforms[1]);
			PAN_CtlPolygon clipPoly = getPolygon(1);
			clipPoly = clip.to2DPolygon(clipPoly);
			oldTransform.transform(clipPoly, clipPoly);
			PAN_Rectangle clipRect = clipPoly.getBounds(rects[1]);
			
			// Iterate through strips.
			int stripWidth = (int) Math.rint(ourWidth / ratio);
			int stripHeight = (int) Math.rint(ourHeight / ratio);
			PAN_CtlPoint srcPt = getPoint();
			for (int i = 0; i < numParts; i++) {
				srcPt.x = Math.max(c.x, ourStart * scalar);
				srcPt.y = c.y - i * ourHeight * scalar;
				oldTransform.transform(srcPt, srcPt);
				transforms[1].transform(srcPt, srcPt);
				PAN_Rectangle stripRect = rects[0];
				stripRect.setRect(srcPt.x, srcPt.y, stripWidth, stripHeight);
				stripRect.to2DPolygon(clipPoly);
				transforms[0].transform(clipPoly, clipPoly);
				clipPoly.getBounds(stripRect);
				// Strips that lie outside the clip skip their rows in the record, so the read
				// position stays in step for the next strip.
				if (!clipRect.intersects(stripRect)) {
					r.skipRows(ourHeight, byteWidth);
					continue;
				}
				byte[] bytes = r.readStrip(i, ourWidth, ourHeight, ourTop, ourStart);
				if (bytes == null) {
					return;
				}
				ImageProducer producer = new MemoryImageSource(
						ourWidth, ourHeight, cm, bytes, 0, ourWidth);
				if (ratio > 1.0) {
					// A strip that rounds to zero pixels ends painting of the image.
					if (stripWidth == 0 || stripHeight == 0) {
						return;
					}
					AreaAveragingScaleFilter filter = new AreaAveragingScaleFilter(
							stripWidth, stripHeight);
					producer = new FilteredImageSource(producer, filter);
				}
				Image image = Toolkit.getDefaultToolkit().createImage(producer);
				getGraphics().setTransform(transforms[0]);
				getGraphics().drawImage(image, srcPt.x, srcPt.y, null);
				// Interrupt checks and progress updates run only for images of more than two
				// strips.
				if (numParts > 2) {
					checker.checkState();
					if (observer != null) {
						time = updateProgress(time, observer, clip, updateLock);
					}
				}
			}
		} finally {
			getGraphics().setTransform(oldTransform);
		}
	}
	
	/** Creates an IndexColorModel with background, foreground colors
	 * specified.
	 * Color indices of 0 and 1 are foreground/background (or vice
	 * versa), respectively.
	 * @param index0 the color index for the 0 bit
	 * @param index1 the color index for the 1 bit
	 * @return the generated color model
	 */
	public IndexColorModel createBitmapColorModel(final int index0, final int index1) {
		int transparentIndex = -1;
		Color background = getContext().getBackground();
		byte[] reds = new byte[2];
		byte[] greens = new byte[2];
		byte[] blues = new byte[2];
		// Color 1 is resolved first against the background, and color 0 against color 1, so color
		// 0 contrasts with the color next to it; a null color marks its index as transparent.
		Color c = resolveColor(index1, (byte) -1, false, background);
		if (c != null) {
			reds[1] = (byte) c.getRed();
			greens[1] = (byte) c.getGreen();
			blues[1] = (byte) c.getBlue();
		} else {
			transparentIndex = 1;
		}
		c = resolveColor(index0, (byte) -1, false, c);
		if (c != null) {
			reds[0] = (byte) c.getRed();
			greens[0] = (byte) c.getGreen();
			blues[0] = (byte) c.getBlue();
		} else {
			transparentIndex = 0;
		}
		return new IndexColorModel(1, 2, reds, greens, blues, transparentIndex);
	}
	
	/** Paints a clip record.
	 * @param r the clip record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintClip(ClipRecord r) 
		throws IOException, InterruptedException {
		// Clipping is ignored.
	}
	
	/** Paints a complex record.
	 * @param r the complex record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintComplex(ComplexRecord r) 
		throws IOException, InterruptedException {
		// this is a no-op
	}
	
	/** Paints a polypolygon record.
	 * @param r the polypolygon record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintPolyPolygon(PolyPolygonRecord r) 
		throws IOException, InterruptedException {
		int npoly = r.getPolygonCount();
		int[] points = r.getPointCounts();
		PAN_CtlPoint[] xy = r.getPoints();
		int rule = 0;
		// Fill rules 0 and 1 and any unknown value map to rule 0; only 2 maps to rule 1.
		switch (r.getFillRule()) {
			case 0:
			case 1:
				rule = 0;
				break;
			case 2:
				rule = 1;
				break;
			default:
				rule = 0;
		}
		Color brushColor = getBrushColor();
		if (brushColor != null) {
			getGraphics().setColor(brushColor);
			getGraphics().fillPolyPolygon(npoly, points, xy, rule);
		}
		Color penColor = getPenColor();
		if (penColor != null) {
			getGraphics().setColor(penColor);
			applyStroke();
			getGraphics().drawPolyPolygon(npoly, points, xy, rule);
		}
	}
	
	/** Paints a marker record.
	 * @param r the marker record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintMarkers(MarkerRecord r) 
		throws IOException, InterruptedException {
		PAN_CtlPolygon points = r.getPoints();
		int effectiveMarker = r.getMarkerType();
		double width = r.getSize();
		// Marker sizes below 1 become a dot marker; the size is then turned into user units by
		// dividing by the graphics scale.
		if (width < 1.0) {
			// Most things don't draw at <1 pixel width.
			effectiveMarker = 0;
		}
		width /= getGraphics().getScale();
		double height = width;
		drawMarkers(points, effectiveMarker, width, height);
	}
	
	/** Paints a symbol record.
	 * @param r the symbol record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintSymbols(SymbolRecord r) 
		throws IOException, InterruptedException {
		PAN_CtlPolygon points = r.getPoints();
		int effectiveMarker = r.getSymbolType();
		PAN_CtlPoint pt = r.getSize();
		double width = pt.x;
		double height = pt.y;
		drawMarkers(points, effectiveMarker, width, height);
	}
	
	/** Workhorse method for drawing all marker and symbol
	 *  records.
	 * @param points the set of points to draw the markers at
	 * @param effectiveMarker the marker type to use
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawMarkers(PAN_CtlPolygon points, int effectiveMarker, 
			double width, double height) {
		
		switch (effectiveMarker) {
			case 0: {
				// dot
				width = 0.25 / getGraphics().getScale();
				drawCrosses(points, width, width);
				break;
			}
			case 10: {
				drawPluses(points, width, height);
				drawCrosses(points, width, height);
				break;
			}
			case 2: {
				drawCircles(points, width, height);
				break;
			}
			case 5: {
				drawPluses(points, width, height);
				break;
			}
			case 6: {
				drawCrosses(points, width, height);
				break;
			}
			case 7: {
				drawDiamonds(points, width, height);
				break;
			}
			case 1: {
				drawSquares(points, width, height);
				break;
			}
			case 3: {
				drawTriangles(points, width, height);
				break;
			}
			case 4: {
				drawPentagons(points, width, height);
				break;
			}
			case 8: {
				drawBowties(points, width, height);
				break;
			}
			case 9: {
				drawTees(points, width, height);
				break;
			}
			default:
				break;
		}
	}
	
	/** Draw square-shaped markers from closed paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawSquares(PAN_CtlPolygon points, double width, double height) {
		applyStroke();
		for (int i = 0; i < points.npoints; i++) {
			Color brushColor = getBrushColor();
			if (brushColor != null) {
				getGraphics().setColor(brushColor);
				getGraphics().fillRect(points.points[i].x - width, 
						points.points[i].y - height, width * 2, height * 2);
			}
			getGraphics().setColor(getPenColor());
			getGraphics().drawRect(points.points[i].x - width, 
					points.points[i].y - height, width * 2, height * 2);
		}
	}
	
	/** Draw circle-shaped markers from closed paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawCircles(PAN_CtlPolygon points, double width, double height) {
		applyStroke();
		PAN_Arc arc = getArc();
		arc.setArc(0, 0, width * 2, height * 2, 0, 360, 1);
		for (int i = 0; i < points.npoints; i++) {
			arc.setCenter(points.points[i]);
			Color brushColor = getBrushColor();
			if (brushColor != null) {
				getGraphics().setColor(brushColor);
				getGraphics().fill(arc);
			}
			getGraphics().setColor(getPenColor());
			getGraphics().draw(arc);
		}
	}
	
	/** Draw triangle-shaped markers from closed paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawTriangles(PAN_CtlPolygon points, double width, double height) {
		applyStroke();
		PAN_CtlPolygon poly = getPolygon(4);
		for (int i = 0; i < points.npoints; i++) {
			poly.reset(4);
			poly.addPoint(points.points[i].x - width, points.points[i].y - height);
			poly.addPoint(points.points[i].x, points.points[i].y + height);
			poly.addPoint(points.points[i].x + width, points.points[i].y - height);
			// Adding the first vertex again closes the outline; the shared polygon is reset by the
			// reset(minSize) call, so it is filled afresh for each marker.
			poly.addPoint(poly.points[0]);
			Color brushColor = getBrushColor();
			if (brushColor != null) {
				getGraphics().setColor(brushColor);
				getGraphics().fill(poly);
			}
			getGraphics().setColor(getPenColor());
			getGraphics().draw(poly);
		}
	}
	
	private static final double[][] PENTAGON_VERTICES = {
	    {0, 1}, {
			-0.951056516295154, 0.309016994374948
	    }, {
			-0.587785252292473, -0.809016994374947
	    }, {
			0.587785252292473, -0.809016994374948
	    }, {
			0.951056516295154, 0.309016994374947
	    }};
	
	/** Draw pentagon-shaped markers from closed paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawPentagons(PAN_CtlPolygon points, double width, double height) {
		applyStroke();
		PAN_CtlPolygon poly = getPolygon(11);
		for (int i = 0; i < points.npoints; i++) {
			poly.reset(11);
			// 0.3819660112 is 1 over the golden ratio squared; inner vertices at this radius give
			// the ten-point star outline.
			double negativeX = width * 0.3819660112;
			double negativeY = height * 0.3819660112;
			PAN_CtlPoint center = points.points[i];
			for (int j = 0; j < 10; j++) {
				if (j % 2 == 0) {
					poly.addPoint(center.x + PENTAGON_VERTICES[j / 2][0] * width,
							center.y + PENTAGON_VERTICES[j / 2][1] * height);
				} else {
					// The inner vertices are the outer ones rotated and negated, so they fall
					// between outer vertices j/2 and j/2 + 1.
					poly.addPoint(center.x + -PENTAGON_VERTICES[(j / 2 + 3) % 5][0] *
							negativeX, center.y + -PENTAGON_VERTICES[(j / 2 + 3) % 5][1] *
							negativeY);
				}
			}
			poly.addPoint(poly.points[0]);
			Color brushColor = getBrushColor();
			if (brushColor != null) {
				getGraphics().setColor(brushColor);
				getGraphics().fill(poly);
			}
			getGraphics().setColor(getPenColor());
			getGraphics().draw(poly);
		}
	}
	
	/** Draw plus-shaped markers from open paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawPluses(PAN_CtlPolygon points, double width, double height) {
		getGraphics().setColor(getPenColor());
		applyStroke();
		for (int i = 0; i < points.npoints; i++) {
			getGraphics().drawLine(points.points[i].x - width, 
					points.points[i].y, 
					points.points[i].x + width,
					points.points[i].y);
			getGraphics().drawLine(points.points[i].x,
					points.points[i].y + height,
					points.points[i].x,
					points.points[i].y - height);
		}
	}
	
	/** Draw cross-shaped markers from open paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawCrosses(PAN_CtlPolygon points, double width, double height) {
		getGraphics().setColor(getPenColor());
		applyStroke();
		for (int i = 0; i < points.npoints; i++) {
			getGraphics().drawLine(points.points[i].x - width, 
					points.points[i].y - height, 
					points.points[i].x + width,
					points.points[i].y + height);
			getGraphics().drawLine(points.points[i].x - width, 
					points.points[i].y + height,
					points.points[i].x + width,
					points.points[i].y - height);
		}
	}
	
	/** Draw diamond-shaped markers from closed paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawDiamonds(PAN_CtlPolygon points, double width, double height) {
		getGraphics().setColor(getPenColor());
		applyStroke();
		PAN_CtlPolygon poly = getPolygon(5);
		for (int i = 0; i < points.npoints; i++) {
			poly.reset(5);
			poly.addPoint(points.points[i].x - width, points.points[i].y);
			poly.addPoint(points.points[i].x, points.points[i].y - height);
			poly.addPoint(points.points[i].x + width, points.points[i].y);
			poly.addPoint(points.points[i].x, points.points[i].y + height);
			poly.addPoint(poly.points[0]);
			Color brushColor = getBrushColor();
			if (brushColor != null) {
				getGraphics().setColor(brushColor);
				getGraphics().fill(poly);
			}
			getGraphics().setColor(getPenColor());
			getGraphics().draw(poly);
		}
	}
	
	/** Draw bowtie-shaped markers from open paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawBowties(PAN_CtlPolygon points, double width, double height) {
		getGraphics().setColor(getPenColor());
		applyStroke();
		for (int i = 0; i < points.npoints; i++) {
			getGraphics().drawLine(points.points[i].x - width, 
					points.points[i].y, 
					points.points[i].x + width,
					points.points[i].y);
			getGraphics().drawLine(points.points[i].x - width * 0.5, 
					points.points[i].y - height,
					points.points[i].x + width * 0.5,
					points.points[i].y + height);
			getGraphics().drawLine(points.points[i].x + width * 0.5, 
					points.points[i].y - height,
					points.points[i].x - width * 0.5,
					points.points[i].y + height);
		}
	}
	
	/** Draw tee-shaped markers from open paths.
	 * @param points the set of points to draw the markers at
	 * @param width the width of the marker in Java units
	 * @param height the height of the marker in Java units
	 */
	private void drawTees(PAN_CtlPolygon points, double width, double height) {
		getGraphics().setColor(getPenColor());
		applyStroke();
		for (int i = 0; i < points.npoints; i++) {
			getGraphics().drawLine(points.points[i].x, 
					points.points[i].y - height, 
					points.points[i].x,
					points.points[i].y + height);
			getGraphics().drawLine(points.points[i].x - width, 
					points.points[i].y - height * 0.5,
					points.points[i].x + width,
					points.points[i].y + height * 0.5);
			getGraphics().drawLine(points.points[i].x - width, 
					points.points[i].y + height * 0.5,
					points.points[i].x + width,
					points.points[i].y - height * 0.5);
		}
	}
	
	/** Paints a fill record.
	 * @param r the fill record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintFill(FillRecord r) 
		throws IOException, InterruptedException {
		// not implemented for now.
	}
	
	/** Paints a header record.
	 * @param r the header record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintHeader(HeaderRecord r) 
		throws IOException, InterruptedException {
		// NO-OP
	}
	
	/** Paints a trailer record.
	 * @param r the trailer record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintTrailer(TrailerRecord r) 
		throws IOException, InterruptedException {
		// NO-OP
	}
	
	/** Paints a metafile string record.
	 * @param r the metafile string record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintString(StringRecord r) 
		throws IOException, InterruptedException {
		
		int sid = r.getFontId();
		int len = r.getLength();
		int[] stringBuf = r.getCodes();
		
		applyStroke();
		
		Color penColor = getPenColor();
		getGraphics().setColor(penColor);
		PAN_CtlPoint tmp = getPoint();
		tmp.setPoint(r.getPosition());
		
		byte align = r.getAlignment();
		// Alignment 2 shifts the start left by the full advance width, 1 by half; unknown glyphs
		// add no width.
		if (align != 0) {
			// compute the whole string width, needed for alignment
			double width = 0;
			for (int i = 0; i < len; i++) {
				Glyph glyph = getStyles().getGlyph(0, sid, stringBuf[i]);
				if (glyph != null) {
					width += glyph.getHAdvance() * r.getWidthFactor() * r.getHeight();
				}
			}
			
			if (align == 2) {
				tmp.x -= width;
			} else if (align == 1) {
				tmp.x -= width / 2;
			}
		}
		
		int nearX = 1;
		int nearY = 1;
		Transform2D[] transforms = getTransforms(1);
		double skewX = 0.0;
		double sinSkewX;
		
		// gets the skewX (skew transformation)
		double tmpSkew = r.getSlant();
		if (tmpSkew != 0) {
			skewX = Math.tan(tmpSkew);
		}
		sinSkewX = skewX;
		PAN_CtlPoint addPt = r.getOffset();
		double scalar = r.getHeight();
		double scalarX = r.getWidthFactor() * scalar;
		for (int i = 0; i < len; i++) {
			Glyph glyph = getStyles().getGlyph(0, sid, stringBuf[i]);
			if (glyph == null) {
				continue;  // no glyph.
			}
			CGeneralPath glyphPath = glyphPath(glyph);
			if (glyphPath != null) {
				transforms[0].identity();
				transforms[0].scale(nearX * scalarX, nearY * scalar);
				transforms[0].translate(tmp);
				if (r.isVertical()) {
					transforms[0].translate(-(glyph.getHPreSpacing() * scalarX +
							glyph.getVDescent() * scalar), -(glyph.getVPreSpacing() *
									scalar + glyph.getHAscent() * scalarX));
				}
				if (sinSkewX != 0) {
					transforms[0].shear(sinSkewX, 0);
				}
				glyphPath.transform(transforms[0]);
				// The glyph is placed in string space first, and the record transform is then
				// applied to the already placed path.
				transforms[0].setTransform(r.getTransform());
				glyphPath.transform(transforms[0]);
				// Stroke or fill the glyph
				if (glyph.getWindingCode() == 0) {
					getGraphics().draw(glyphPath);
				} else {
					getGraphics().fill(glyphPath);
				}
				if (addPt != null) {
					drawPathLines(glyphPath, glyph.getWindingCode(), addPt);
				}
			}
			// The pen position advances even when a glyph has no path shape.
			if (r.isVertical()) {
				tmp.translate(0, -glyph.getVAdvance() * scalar);
			} else {
				tmp.translate(glyph.getHAdvance() * scalarX, 0);
			}
		}
	}
	
	/** Draws the glyph again at an offset and joins each path point
	 * to its offset copy.
	 * @param glyphPath the glyph path to draw
	 * @param glyphPrintMode 0 to stroke the path, otherwise fill it
	 * @param addPt the offset to add to all points
	 */
	private void drawPathLines(CGeneralPath glyphPath, int glyphPrintMode, 
			PAN_CtlPoint addPt) {
		
		// The path is moved by the offset and drawn again, then each end point is joined back to
		// its place before the move, which gives an extruded look.
		glyphPath.translate(addPt);
		if (glyphPrintMode == 0) {
			getGraphics().draw(glyphPath);
		} else {
			getGraphics().fill(glyphPath);
		}
		CPathIterator pathIter = glyphPath.getPathIterator(null);
		if (pathIter != null) {
			double[] coords = getDoubleBuffer();
			while (!pathIter.isDone()) {
				int type = pathIter.currentSegment(coords);
				double x = 0;
				double y = 0;
				switch (type) {
					case 0: // move to, fall thru
					case 1: { // line to
						x = coords[0];
						y = coords[1];
						getGraphics().drawLine(x, y, x - addPt.x, y - addPt.y);
						break;
					}
					case 2: { // quadratic segment
						x = coords[2];
						y = coords[3];
						getGraphics().drawLine(x, y, x - addPt.x, y - addPt.y);
						break;
					}
					case 3: { // cubic segment
						x = coords[4];
						y = coords[5];
						getGraphics().drawLine(x, y, x - addPt.x, y - addPt.y);
						break;
					}
					case 4: // close
						break;
					default:
						getGraphics().drawLine(x, y, x - addPt.x, y - addPt.y);
						break;
				}
				pathIter.next();
			}
		}
	}
	
	/** Paints a text record.
	 * @param r the text record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintText(TextRecord r) 
		throws IOException, InterruptedException {
		
		PAN_CtlPoint pt = r.getPosition();
		int fontId = r.getFontId();
		int size = r.getLength();
		short[] strBuf = r.getCodes();
		double[] xOffsets = r.getAdvances();
		double widthDcc = r.getHeight();
		double textAdjust = r.getWidthScale();
		double textLength = r.getTextLength();
		
		applyStroke();
		Color penColor = getPenColor();
		getGraphics().setColor(penColor);
		
		// The angle is given in tenths of a degree.
		int deciDegrees = r.getAngle() / 10;
		double cosAngle = Math.cos(deciDegrees * Math.PI / 180.0);
		double sinAngle = Math.sin(deciDegrees * Math.PI / 180.0);
		
		int flipY = r.isFlippedY() ? -1 : 1;
		int flipX = r.isFlippedX() ? -1 : 1;
		
		PAN_CtlPoint tmp = getPoint();
		
		short horizontalAlign = r.getAlignment();
		// Bits 6 set together center the text, bit 2 alone aligns it right; both shift along the
		// text angle.
		if ((horizontalAlign & 6) == 6) {
			// Center the text around the given axis point
			pt.x -= ((flipX * textLength / 2) * cosAngle);
			pt.y -= ((flipY * textLength / 2) * sinAngle);
		} else if ((horizontalAlign & 2) == 2) {
			// Align to the right of the given axis point
			pt.x -= (flipX * textLength * cosAngle);
			pt.y -= (flipY * textLength * sinAngle);
		}
		
		// Unless both bits 0x18 are set, the base point moves by the descent when bit 8 is set, or
		// else by the ascent.
		if ((horizontalAlign & 0x18) != 0x18) {
			if ((horizontalAlign & 8) == 8) {
				pt.x -= (flipY * r.getDescent() * sinAngle);
				pt.y += (flipX * r.getDescent() * cosAngle);
			} else {
				pt.x += (flipY * r.getAscent() * sinAngle);
				pt.y -= (flipX * r.getAscent() * cosAngle);
			}
		}
		
		CStroke prevStroke = getGraphics().getStroke();
		Transform2D[] transforms = getTransforms(2);
		Transform2D transform = transforms[0];
		Transform2D gTransform = transforms[1];
		if (r.isUnderlined() || r.isStrikeout()) {
			transform.identity();
			if (deciDegrees != 0) {
				transform.translate(-pt.x, -pt.y);
				transform.rotate(deciDegrees * Math.PI / 180.0);
				transform.translate(pt);
			}
			PAN_CtlPolygon strikeoutPoints = getPolygon(2);
			PAN_CtlPoint sk0 = strikeoutPoints.points[0];
			PAN_CtlPoint sk1 = strikeoutPoints.points[1];
			if (sk0 == null) {
				sk0 = new PAN_CtlPoint();
				strikeoutPoints.points[0] = sk0;
			}
			if (sk1 == null) {
				sk1 = new PAN_CtlPoint();
				strikeoutPoints.points[1] = sk1;
			}
			
			if (r.isUnderlined()) {
				double underline = r.getDescent() * .5;
				sk0.setPoint(pt);
				sk0.translate(tmp).subtract(0, underline);
				sk1.setPoint(sk0);
				sk1.translate(textLength, 0);
				
				CStroke stroke = Graphics2DFactory.createBasicStroke((float) (widthDcc / 15.0));
				stroke.setScaledLineWidth(true);
				getGraphics().setStroke(stroke);
				transform.transform(sk0, sk0);
				transform.transform(sk1, sk1);
				getGraphics().drawLine(sk0, sk1);
			}
			if (r.isStrikeout()) {
				sk0.setPoint(pt);
				sk0.translate(tmp).translate(0, (r.getAscent() - r.getDescent()) * 0.5);
				sk1.setPoint(sk0);
				sk1.translate(textLength, 0);
				
				CStroke stroke = Graphics2DFactory.createBasicStroke((float) (widthDcc / 20.0));
				stroke.setScaledLineWidth(true);
				getGraphics().setStroke(stroke);
				transform.transform(sk0, sk0);
				transform.transform(sk1, sk1);
				getGraphics().drawLine(sk0, sk1);
			}
		}
		
		double strokeWidth = widthDcc;
		boolean prevAntiAliasing = getGraphics().isAntiAliasing();
		double pixelWidth = strokeWidth * getGraphics().getScale();
		
		// Anti-aliasing is turned on only for glyphs wider than one pixel, and the previous state
		// is restored at the end.
		boolean antiAlias = (pixelWidth > 1);
		if (!prevAntiAliasing && antiAlias) {
			getGraphics().setAntiAliasing(true);
		}
		getGraphics().setStroke(getThinStroke());
		
		// Setup the text transform
		Transform2D saveTransform = getGraphics().getTransform();
		transform.identity();
		transform.translate(pt.x, pt.y);
		transform.applyTransform(saveTransform);
		getGraphics().setTransform(transform);
		
		// Draw the glyphs
		for (int i = 0; i < size; i++) {
			double xOffset = xOffsets[i];
			int fontCode = strBuf[i];
			// A next advance of zero joins the low bytes of two codes into one double-byte code,
			// and the second code is skipped; for 0x81 then 0x40 the code is 0x8140.
			if (i != size - 1 && xOffsets[i + 1] == 0) {
				// A zero advance joins this code and the next one
				// into one double-byte code.
				fontCode = ((fontCode & 0xFF) << 8) | (strBuf[i + 1] & 0xFF);
				i++;
			}
			Glyph glyph = getStyles().getGlyph(2, fontId, fontCode);
			if (glyph == null) {
				tmp.translate(xOffset * flipY, 0);
				continue;
			}
			CGeneralPath path = glyphPath(glyph);
			if (path == null) {
				tmp.translate(xOffset * flipY, 0);
				continue;
			}
			gTransform.identity();
			// Glyphs are scaled by their height-to-width ratio, so a zero glyph width would give
			// an infinite scale.
			gTransform.scale(flipY * textAdjust * (glyph.getHeight() / glyph.getWidth()),
					flipX * widthDcc);
			gTransform.translate(tmp);
			gTransform.rotate(deciDegrees * Math.PI / 180.0);
			path.transform(gTransform);
			getGraphics().draw(path);
			if (glyph.getWindingCode() != 0) {
				getGraphics().fill(path);
			}
			tmp.translate(xOffset * flipY, 0);
		}
		getGraphics().setTransform(saveTransform);
		
		// Undo all our changes to the graphics context.
		getGraphics().setAntiAliasing(prevAntiAliasing);
		if (prevStroke != null) {
			getGraphics().setStroke(prevStroke);
		}
	}
	
	/** Paints a glyphrun record.
	 * @param r the glyphrun record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintGlyphRun(GlyphRunRecord r) 
		throws IOException, InterruptedException {
		short[] indices = r.getGlyphIndices();
		int nGlyphs = r.getGlyphCount();
		int fontIndex = r.getFontIndex();
		PAN_CtlPoint origin = r.getOrigin();
		FontTransform xFormRecord = getStyles().getFontTransform(fontIndex);
		Transform2D glyphXForm = getTransforms(1)[0];
		// We need to flip the glyph y-axes.
		if (r.getTransform() != null) {
			glyphXForm.setTransform(r.getTransform());
		} else {
			glyphXForm.setTransform(xFormRecord.getMatrix());
		}
		glyphXForm.setOffset(0, 0);
		glyphXForm.scale(1, -1);
		
		applyStroke();
		Color penColor = getPenColor();
		getGraphics().setColor(penColor);
		boolean prevAntiAliasing = getGraphics().isAntiAliasing();
		// Anti-aliasing is used when the run is taller than 10 pixels.
		boolean antiAlias = (r.getBounds().getHeight() * getGraphics().getScale() > 10);
		if (!prevAntiAliasing && antiAlias) {
			getGraphics().setAntiAliasing(true);
		}
		// Draw the glyphs
		PAN_CtlPoint tmp = getPoint();
		for (int i = 0; i < nGlyphs; i++) {
			int gIndex = indices[i];
			Glyph glyph = getStyles().getGlyph(
					1, xFormRecord.getIndex(), gIndex);
			if (glyph == null) {
				continue;
			}
			CGeneralPath path = glyphPath(glyph);
			if (path == null) {
				continue;
			}
			path.translate(tmp);
			
			path.transform(glyphXForm);
			path.translate(origin.x, origin.y);
			
			if (glyph.getWindingCode() == 0) {
				getGraphics().draw(path);
			} else {
				getGraphics().fill(path);
			}
			tmp.translate(glyph.getHAdvance(), glyph.getVAdvance());
		}
		
		getGraphics().setAntiAliasing(prevAntiAliasing);
	}
	
	/** Paints a transform record.
	 * @param r the transform record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintTransform(TransformRecord r) 
		throws IOException, InterruptedException {
	}
	
	/** Paints a pen record.
	 * @param r the pen record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintPen(PenRecord r) 
		throws IOException, InterruptedException {
	}
	
	/** Paints a brush record.
	 * @param r the brush record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintBrush(BrushRecord r) 
		throws IOException, InterruptedException {
	}
	
	/** Paints a font record.
	 * @param r the font record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintFont(FontRecord r) 
		throws IOException, InterruptedException {
	}
	
	/** Paints an palette record.
	 * @param r the palette record to paint
	 * @throws IOException if any I/O error occurs
	 * @throws InterruptedException if thread interrupted
	 */
	public void paintPalette(PaletteRecord r) 
		throws IOException, InterruptedException {
	}
	
	public void paintClipRegion(ClipRegionRecord r) 
		throws IOException, InterruptedException {
	}
	
	/**
	 * Most shapes use round caps and joins and count as selected, so the minimum width is forced
	 * when no shape style is present.
	 */
	private void applyStroke() {
		updateStrokeFor(false, true, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	}
	
	/**
	 * Pen colors are resolved as non-brush colors against the context background.
	 */
	private Color resolvePenColor(int colorCode, byte style) {
		return resolveColor(colorCode, style, false, null);
	}
	
	/// Returns the layer color, or -1 if the layer is unknown
	private int getLayerColor() {
		RenderContext context = getContext();
		StyleRecord2 style = getLayerStyle();
		PAN_LAYER layer = context.getLayer(style.getStyle(), style.getKind());
		if (layer != null) {
			return (int) layer.getColor();
		}
		return -1;
	}
	
	/**
	 * Brush colors are resolved with the brush flag set, which only matters in monochrome mode.
	 */
	private Color resolveBrushColor(int colorCode, byte style) {
		return resolveColor(colorCode, style, true, null);
	}
	
	/** Resolves a color into a drawable color.
	 * @param code the CMF color code
	 * @param style the color alpha, or -1 for an opaque color
	 * @param isBrushColor true if fill color is desired
	 * @param baseColor the base color to use (the context background if not given)
	 * @return the color, or null 
	 */
	private Color resolveColor(int code, byte style, boolean isBrushColor,
			Color baseColor) {
		RenderContext context = getContext();
		if (baseColor == null) {
			baseColor = context.getBackground();
		}
		switch (code) {
			case -1:
				return null;
			case -2:
				return baseColor;
			default:
		}
		Color entityCol = getEntityColor();
		if (entityCol != null) {
			return entityCol;
		}
		entityCol = context.getOverrideColor();
		if (entityCol != null) {
			return entityCol;
		}
		
		int rgb24;  // rgb24 color value.
		switch (code) {
			case -4:
				return Color.black;
			case -3:
				return Color.white;
			default:
		}
		
		if (!context.isDirectColor()) {
			// translate indirect color code to direct color code.
			int[] tempColorTable = context.getColorTable();
			// Codes below -4 map to table entry 0 and codes past the end map to the last entry, so
			// an index is never out of range.
			code =  tempColorTable[(code < -4 ?
			0 : (code >= tempColorTable.length ? tempColorTable.length - 1 :
			code))];
		}
		
		// In monochrome, a white brush in true color stays white; every other color becomes white
		// on a dark base and black on a light one, so it contrasts with the background.
		if (context.isMonochrome()) {
			if (context.isTrueColor() && isBrushColor &&
					(code & 0xFFFFFF) == 0xFFFFFF) {
				return Color.white;
			} else if (baseColor.getRed() < 128 &&
					baseColor.getGreen() < 128 &&
					baseColor.getBlue() < 128) {
				return Color.white;
			} else {
				return Color.black;
			}
		} else if (style == -1) {
			rgb24 = toAwtColor(code).getRGB();
		} else {
			// A style other than -1 is used as the alpha byte, on top of the converted 24-bit
			// color.
			rgb24 = ((Util.winToJRGB(code) & 0xFFFFFF) | 
					(style << 24));
		}
		if (context.isTrueColor()) {
			return new Color(rgb24, true);
		} else {
			// Outside true color, a color equal to the base, or plain black or white, is swapped
			// for whichever of black and white contrasts with the base.
			return contrastColor(new Color(rgb24, true), baseColor);
		}
	}
	
	/**
	 * A base counts as dark when all three channels are below 128.
	 */
	private Color contrastColor(Color colorCode, Color baseColor) {
		if (colorCode.equals(baseColor)) {
			if (baseColor.getRed() < 128 && baseColor.getGreen() < 128 &&
					baseColor.getBlue() < 128) {
				return Color.white;
			} else {
				return Color.black;
			}
		} else if (colorCode.equals(Color.white) || colorCode.equals(Color.black)) {
			if (baseColor.getRed() < 128 && baseColor.getGreen() < 128 &&
					baseColor.getBlue() < 128) {
				return Color.white;
			} else {
				return Color.black;
			}
		} else {
			return colorCode;
		}
	}
	
	/**
	 * Color codes hold blue in the high byte, so 0x0000FF maps to red and 0xFF0000 to blue; shared
	 * AWT constants are returned for the common values.
	 */
	private Color toAwtColor(int colorCode) {
		switch (colorCode & 0xFFFFFF) {
			case 0x000000:
				return Color.black;
			case 0x0000FF:
				return Color.red;
			case 0x00FF00:
				return Color.green;
			case 0x00FFFF:
				return Color.yellow;
			case 0x404040:
				return Color.darkGray;
			case 0x808080:
				return Color.gray;
			case 0xFF0000:
				return Color.blue;
			case 0xFF00FF:
				return Color.magenta;
			case 0x00C8FF:
				return Color.orange;
			case 0xAFAFFF:
				return Color.pink;
			case 0xFFFF00:
				return Color.cyan;
			case 0xC0C0C0:
				return Color.lightGray;
			case 0xFFFFFF:
				return Color.white;
			default:
				return new Color(Util.winToJRGB(colorCode));
		}
	}
	
	/**
	 * Refreshes the pen color and, when the flag is set, the brush color, without forcing a brush
	 * update while filling is disabled.
	 */
	public void refreshStroke(boolean failedEntity) {
		refreshStrokeState(failedEntity, false);
	}
	
	/**
	 * Refreshes the pen and, if requested, the brush colors from the
	 * current layer style. The colors are only resolved again when the
	 * color code or style changed.
	 * @param failedEntity true to refresh the brush color too
	 * @param forcePenUpdate true to resolve the brush color even when
	 * filling is disabled in the context
	 */
	private void refreshStrokeState(boolean failedEntity, boolean forcePenUpdate) {
		StyleRecord2 style = getLayerStyle();
		int penIndex = style.getLeftIndex();
		byte leftStyle = style.getStartMode();
		// The NEGATIVE_INHERIT index takes the color of the current layer, which may be -1, and -1
		// resolves to no pen.
		if (penIndex == NEGATIVE_INHERIT) {
			// use the layer color
			penIndex = getLayerColor();
		}
		if (penIndex != penColorKey || leftStyle != penStyleKey) {
			penColor = resolvePenColor(penIndex, leftStyle);
			penColorKey = penIndex;
			penStyleKey = leftStyle;
		}
		if (failedEntity) {
			int brushIndex = style.getRightIndex();
			byte rightStyle = style.getEndMode();
			if (brushIndex == NEGATIVE_INHERIT) {
				brushIndex = getLayerColor();
			}
			if (brushIndex != brushColorKey ||
					rightStyle != brushStyleKey) {
				// With filling disabled, a forced update still resolves the brush but stores key
				// -2, so the next call resolves it again instead of trusting the cache.
				if (getContext().isFillEnabled()) {
					brushColor = resolveBrushColor(brushIndex, rightStyle);
					brushColorKey = brushIndex;
					brushStyleKey = rightStyle;
				} else if (forcePenUpdate) {
					brushColor = resolveBrushColor(brushIndex, rightStyle);
					brushColorKey = -2;
					brushStyleKey = -1;
				} else {
					// Clearing the keys together with the brush makes a later call with filling
					// enabled resolve the color again.
					brushColorKey = -1;
					brushStyleKey = -1;
					brushColor = null;
				}
			}
		}
	}
	
	/**
	 * The width gets 2 added while an entity is set: 2 device units when the stroke is fixed,
	 * otherwise 2 divided by the graphics scale, so at scale 4 that adds 0.5 user units.
	 */
	private CStroke createStroke(boolean failedEntity, double width, int print, int print0) {
		ValueRecord pitch = getLineStyle();
		SampleSet edgeStyle = getFillStyle();
		
		if (getEntity() != null) {
			// widen the line while an entity is set
			width += (failedEntity ? 2 : 2 / getGraphics().getScale());
		}
		
		int cmfColor = getLayerStyle().getLeftIndex();
		if (cmfColor == NEGATIVE_INHERIT) {
			cmfColor = getLayerColor();
		}
		
		// The context may raise the width to a minimum for this color; a raised width is then kept
		// unscaled by the transform.
		double minWidth = getContext().getMinLineWidth(cmfColor, width);
		boolean changed = false;
		if (minWidth != width) {
			width = minWidth;
			changed = true;
		}
		CStroke stroke;
		if (getContext().isLineStyleEnabled() && pitch != null && 
				edgeStyle != null && edgeStyle.getSamples() != null) {
			stroke = createDashedStroke((float) width, getLineStyle(),
					getFillStyle(), 0, print0);
		} else {
			// Zero and fixed unit widths reuse the shared thin and default strokes rather than
			// allocating a new stroke per call.
			if (width == 0) {
				return getThinStroke();
			} else if (width == 1 && failedEntity) {
				return getDefaultStroke();
			}
			stroke = Graphics2DFactory.createBasicStroke(
					(float) width, print, print0, MITER_LIMIT,null, 0);
		}
		// Scale the line width only if it is neither fixed nor raised to the minimum width.
		stroke.setScaledLineWidth(!failedEntity && !changed);
		return stroke;
	}
	
	/**
	 * Builds a dash array of even length from the samples, each scaled by the pitch value, with 0
	 * read as 1.
	 */
	private CStroke createDashedStroke(float width, ValueRecord scalePixels,
			SampleSet pattern, int joinTypeCode, int cappingStyle) {
		
		// Scale factor for the dash lengths
		double spacingScale = scalePixels.getValue();
		if (spacingScale== 0) {
			spacingScale = 1;
		}
		// allocate space for the dash pattern
		double[] edges = pattern.getSamples();
		int length = pattern.getSampleCount();
		int uDashLen = length;
		// A negative first sample goes in unscaled as an extra leading entry and then again,
		// scaled, at the next slot; for samples {-2, 3} with scale 2 this gives {2, 4, 6}.
		if (edges[0] < 0) {
			// a negative first entry adds a leading entry
			uDashLen += 1;
		}
		// An odd sample count gets one trailing zero so the dash pattern keeps on/off pairs.
		if (length % 2 != 0) {
			uDashLen += 1; 
		}
		float[] dashes = new float[uDashLen];
		int k = 0;
		for (int i = 0; i < uDashLen; i++) {
			if (i < length) {
				if (i == 0 && edges[i] < 0) {
					dashes[0] = (float) Math.abs(edges[i]);
					k++;
				}
				dashes[k] = (float) (Math.abs(edges[i]) * spacingScale);
			} else if (k < dashes.length) {
				dashes[k] = 0;
			}
			k++;
		}
		CStroke stroke =  Graphics2DFactory.createBasicStroke(width,
				joinTypeCode, cappingStyle, MITER_LIMIT,
				dashes, 0);
		stroke.setScaledLineStyle(pattern.isFlagSet());
		return stroke;
	}
	
	/**
	 * Rebuilds the graphics stroke only when the style flag, the side index, the top index, the
	 * cap or the join differs from the cached keys, so repeated records with one style reuse the
	 * stroke already set.
	 */
	private void updateStrokeFor(boolean failedEntity, boolean wasSelected,
			int pnt, int pnt0) {
		
		int optionCode = getLayerStyle().getSideIndex();
		int width = getLayerStyle().getTopIndex();
		// With line widths disabled, no failed-entity stroke, a negative side index and no entity,
		// every shape uses the one-unit stroke, and the cached keys are left untouched.
		if (!failedEntity && !getContext().isLineWidthEnabled() && optionCode < 0 &&
				getEntity() == null) {
			getGraphics().setStroke(getDefaultStroke());
			return;
		}
		// update the stroke state only if necessary.
		if (styleChanged || optionCode != strokeKey || width != widthKey ||
				pnt != dashKey || pnt0 != capKey) { 
			boolean forceMinWidth = true;
			double lineWidth = 1;
			if (failedEntity || getContext().isLineWidthEnabled()) {
				forceMinWidth = wasSelected;
				FlagRecord shape = getShapeStyle();
				if (shape != null) {
					forceMinWidth = shape.isActive();
					lineWidth = shape.getValue();
				}
			}
			getGraphics().setStroke(createStroke(forceMinWidth, lineWidth, pnt, pnt0));
			// Keeping widthKey at -2 for a failed entity with line widths disabled means the next
			// call with other flags cannot match the cached width and so rebuilds the stroke.
			if (getContext().isLineWidthEnabled() || !failedEntity) {
				widthKey = width;
			} else {
				widthKey = -2;
			}
			strokeKey = optionCode;
			styleChanged = false;
			dashKey = pnt;
			capKey = pnt0;
		}
	}
	
	/// Gets the current transforms [allocates room the first time].
	private Transform2D[] getTransforms(int total) {
		if (transforms == null || transforms.length < total) {
			Transform2D[] arrTransform = new Transform2D[total];
			int i = 0;
			if (transforms != null) {
				i = transforms.length;
				System.arraycopy(transforms, 0, arrTransform, 0, i);
			}
			for (int j = i; j < arrTransform.length; j++) {
				arrTransform[j] = new Transform2D();
			}
			transforms = arrTransform;
		}
		return transforms;
	}
	
	/** Returns a reusable arc. */
	private PAN_Arc getArc() {
		if (arc == null) {
			arc = new PAN_Arc();
		}
		return arc;
	}
	
	/** Returns a reusable ctlPoint. */
	private PAN_CtlPoint getPoint() {
		if (point == null) {
			point = new PAN_CtlPoint();
		} else {
			point.setPoint(0, 0, 0);
		}
		return point;
	}
	
	/** Returns a reusable ctlPolygon. */
	private PAN_CtlPolygon getPolygon(int minSize) {
		if (polygon == null) {
			polygon = new PAN_CtlPolygon(minSize);
		} else {
			polygon.reset(minSize);
		}
		return polygon;
	}
	
	/** Returns an array of rectangles. */
	private PAN_Rectangle[] getRectangles(int minSize) {
		if (rectangles == null || rectangles.length < minSize) {
			rectangles = new PAN_Rectangle[minSize];
			for (int i = 0; i < rectangles.length; i++) {
				rectangles[i] = new PAN_Rectangle();
			}
		}
		return rectangles;
	}
	
	/** Returns a (6 element) buffer of doubles. */
	private double[] getDoubleBuffer() {
		if (doubleBuffer == null) {
			doubleBuffer = new double[6];
		}
		return doubleBuffer;
	}
	
	/** Updates the current on-screen status, if necessary.
	 * @param time the time of the last image update
	 * @param observer the image observer responsible for following update
	 * @param clip the clip bounds, in local coords
	 * @param updateLock a lock object to wait on until next update,
	 * or null if no waiting should be done.
	 * @return the new time of last image update
	 */
	long updateProgress(long time, ImageObserver observer, PAN_Rectangle clip,
			Object updateLock) {
		long cTime = System.currentTimeMillis();
		// Updates are limited to one every 250 ms; a wait that is interrupted is ignored, and
		// painting goes on.
		if (cTime - time >= 250) {  // 4/second
			observer.imageUpdate(null, ImageObserver.SOMEBITS, (int) clip.getX(),
					(int) clip.getY(), (int) clip.getWidth(), (int) clip.getHeight());
			if (updateLock != null) {
				try {
					// Object.wait needs the caller to hold the monitor of updateLock.
					synchronized (updateLock) {
						updateLock.wait(10);
					}
				} catch (InterruptedException ex) {
					// Interrupted while waiting; go on painting.
				}
			}
			return cTime;
		}
		return time;
	}
	
	/** Gets the reusable path, creating it on first use.
	 * @param type the path type used when the path is created
	 * @return the general path
	 */
	private CGeneralPath getPath(int type) {
		if (path == null) {
			path = Graphics2DFactory.createGeneralPath(type);
		}
		return path;
	}
	
	/** Loads a glyph shape into a reusable path.
	 * @param cGlyph the glyph to load
	 * @return the path,
	 * or null if glyph shape could not be created
	 */
	private CGeneralPath glyphPath(Glyph cGlyph) {
		CGeneralPath path = getPath(cGlyph.getWindingRule());
		return cGlyph.toPath(path);
	}
	
	/// Gets the zero-width line stroke.
	private CStroke getThinStroke() {
		if (thinStroke == null) {
			thinStroke = Graphics2DFactory.createBasicStroke(0.0f);
		}
		return thinStroke;
	}
	
	/// Gets the stroke of width 1.
	private CStroke getDefaultStroke() {
		if (defaultStroke == null) {
			defaultStroke = Graphics2DFactory.createBasicStroke(1.0f);
		}
		return defaultStroke;
	}
	
	
}
