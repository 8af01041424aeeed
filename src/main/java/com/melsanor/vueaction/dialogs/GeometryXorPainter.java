package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.Pan2DArc;
import com.melsanor.core.Pan2DGeometryVisitor;
import com.melsanor.core.Pan2DLine;
import com.melsanor.core.Pan2DPoint;
import com.melsanor.core.Pan2DPoly;
import com.melsanor.core.Pan2DPolyPolygon;
import com.melsanor.core.Pan2DRectangle;
import com.melsanor.core.Pan2DTextBBox;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.util.Maths;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Paints a geometry in XOR mode. Calling the same method twice on the same geometry will cause the
 * geometry to be invisible.
 *
 */
class GeometryXorPainter implements Pan2DGeometryVisitor {
    private CGraphics2D graphics;

    private final GeometryHighlighter owner;

    /**
     * Constructor.
     * @param highlighter the highlighter
     * @param painter the paint brush
     */
    GeometryXorPainter(final GeometryHighlighter highlighter,
                                  final CGraphics2D painter) {
        owner = highlighter;
        setGraphics(painter);
    }

    private CGraphics2D getGraphics() {
        return graphics;
    }

    private void setGraphics(final CGraphics2D painter) {
        graphics = painter;
    }

    /**
     * Paints this arc.
     *
     * @param arc the arc
     */
    @Override
    public void visitArc(Pan2DArc arc) {

        // An arc with no centre is skipped and nothing is drawn.
        if (arc.getCenter() == null) {
            return;
        }

        PAN_CtlPoint majorAxis = new PAN_CtlPoint(arc.getMajorAxis());
        PAN_CtlPoint minorAxis = new PAN_CtlPoint(arc.getMinorAxis());

        // Axes are copied before scaling so the arc's own axis vectors are not changed.
        majorAxis.scale(arc.getRadius());
        // Minor axis length is radius times ratio; with radius 10 and ratio 0.5 it is 5.
        minorAxis.scale(arc.getRadius() * arc.getRatio());

        double startAngle = 0.0;
        double endAngle = 2.0 * Math.PI;

        if (!arc.isClosed()) { // only closed if 360 [degrees]

            PAN_CtlPoint startPoint = new PAN_CtlPoint(arc
                    .getStartPoint()).subtract(arc.getCenter())
                    .normalize();
            PAN_CtlPoint endPoint = new PAN_CtlPoint(arc.getEndPoint())
                    .subtract(arc.getCenter()).normalize();
            // getAngle gives only 0 to pi, so the sign of the projection on the minor axis is used
            // to pick the lower half.
            startAngle = Maths.getAngle(startPoint, arc
                    .getMajorAxis());

            /*
             * If startPoint is below the arc's majorAxis, then
             * startAngle must be in quadrant 3 or 4, and the angle must be
             * adjusted.
             */
            if (startPoint.dot(arc.getMinorAxis()) < 0.0) {
                // For example, a point 30 degrees below the major axis yields pi/6 and becomes 2pi
                // - pi/6, i.e. 330 degrees.
                startAngle = (2.0 * Math.PI) - startAngle;
            }

            endAngle = Maths.getAngle(endPoint, arc.getMajorAxis());

            if (endPoint.dot(arc.getMinorAxis()) < 0.0) {
                endAngle = (2.0 * Math.PI) - endAngle;
            }
            // Protect against endAngle same to startAngle - avoids 360 in
            // display.
            if (Math.abs(endAngle - startAngle) < 1E-12) {
                endAngle += Math.PI * 2.0;
            }
        }

        // The arc is approximated by points spaced ARC_STEP_ANGLE apart, which is 5 degrees, so a
        // full circle gives about 72 segments.
        Enumeration segments = Maths.getArcPoints(arc.getCenter(),
                majorAxis, minorAxis, startAngle, endAngle, GeometryHighlighter.ARC_STEP_ANGLE);

        PAN_CtlPolygon pp = new PAN_CtlPolygon();
        while (segments.hasMoreElements()) {
            // Each point is copied so that the conversion to client coordinates below does not
            // change what the iterator returned.
            pp.addPoint(new PAN_CtlPoint(
                    (PAN_CtlPoint) segments.nextElement()));

        }

        Vector arcPoints = new Vector();

        for (int i = 0; i < pp.npoints; i++) {

            GeometryHighlighter.vueBeanOf(owner).worldToClient(pp.points[i]);
            arcPoints.addElement(pp.points[i]);
        }

        final CGraphics2D graphics = getGraphics();
        graphics.setColor(GeometryHighlighter.highlightColorOf(owner));
        graphics.setStroke(GeometryHighlighter.thickStrokeOf(owner));
        graphics.setXORMode(GeometryHighlighter.vueBeanOf(owner)
                .getBackground());
        // Drawn as an open polyline; closing it would draw the ends twice under XOR and erase
        // them.
        drawPolyline(graphics, arcPoints.elements());
    }

    /**
     * Paints a line.
     *
     * @param line the line
     */
    @Override
    public void visitLine(final Pan2DLine line) {
        final PAN_CtlPoint start =
            new PAN_CtlPoint(line.getStartPoint());
        final PAN_CtlPoint end = new PAN_CtlPoint(line.getEndPoint());
        GeometryHighlighter.vueBeanOf(owner).worldToClient(start);
        GeometryHighlighter.vueBeanOf(owner).worldToClient(end);

        final CGraphics2D graphics = getGraphics();
        graphics.setColor(GeometryHighlighter.highlightColorOf(owner));
        graphics.setStroke(GeometryHighlighter.thickStrokeOf(owner));
        graphics.setXORMode(GeometryHighlighter.vueBeanOf(owner)
                .getBackground());
        graphics.drawLine(start, end);
    }

    /**
     * Poly-polygons are not painted.
     *
     * @param polygon the polygon
     */
    @Override
    public void visitPolyPolygon(final Pan2DPolyPolygon polygon) {
        // Nothing
    }

    /**
     * Paints a Pan2DPoly geometry.
     *
     * @param polyline the polyline to draw
     */
    @Override
    public void visitPoly(final Pan2DPoly polyline) {
        PAN_CtlPolygon pp = new PAN_CtlPolygon();

        for (int i = 0; i < polyline.npoints; i++) {

            // Points are converted through pp.points[i], which assumes addPoint stores the vertex
            // at index i.
            pp.addPoint(polyline.points[i]);
            GeometryHighlighter.vueBeanOf(owner)
                    .worldToClient(pp.points[i]);

        }
        final CGraphics2D graphics = getGraphics();
        graphics.setColor(GeometryHighlighter.highlightColorOf(owner));
        graphics.setStroke(GeometryHighlighter.thickStrokeOf(owner));
        graphics.setXORMode(GeometryHighlighter.vueBeanOf(owner)
                .getBackground());
        graphics.draw(pp);
    }

    /**
     * Points are not painted.
     *
     * @param point the point
     */
    @Override
    public void visitPoint(final Pan2DPoint point) {
        // Nothing
    }

    /**
     * Rectangles are not painted.
     *
     * @param rectangle the rectangle
     */
    @Override
    public void visitRectangle(final Pan2DRectangle rectangle) {
        // Nothing
    }

    /**
     * Text boxes are not painted.
     *
     * @param textBBox the text box
     */
    @Override
    public void visitTextBBox(final Pan2DTextBBox textBBox) {
        // Nothing

    }

    /**
     * Utility to draw an enumeration of points as a polyline. No closure is done between
     * last and first.
     *
     * @param renderer Graphics2D instance to use for rendering
     * @param points Enumeration of PAN_CtlPoint objects as vertices for polyline
     */
    protected void drawPolyline(CGraphics2D renderer, Enumeration points) {
        if (points == null) {
            return;
        }

        PAN_CtlPoint p1 = null;
        // p2 is reused as the previous vertex, so no new point is allocated per segment.
        PAN_CtlPoint p2 = new PAN_CtlPoint(0, 0);
        for (int i = 0; points.hasMoreElements(); i++) {
            if (p1 == null) {
                p1 = (PAN_CtlPoint) points
                        .nextElement();
            } else {
                p2.setPoint(p1);
                p1 = (PAN_CtlPoint) points
                        .nextElement();
                // Each segment goes from the previous vertex to the current one; with fewer than
                // two points nothing is drawn.
                renderer.drawLine(p2, p1);
            }
        }
    }
}
