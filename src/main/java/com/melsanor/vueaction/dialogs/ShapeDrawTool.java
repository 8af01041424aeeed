package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Line;
import com.melsanor.core.Pan2DArc;
import com.melsanor.core.Pan2DGeometry;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.Pan2DLine;
import com.melsanor.core.Pan2DPoly;
import com.melsanor.graphics2d.CBasicStroke;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.util.Maths;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueViewListener;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ShapeDrawTool can be used to draw curved or polylinear shapes. Based on the
 * choices, the tool can snap to lines, arcs and drawn shapes, while drawing a
 * shape.
 */
public class ShapeDrawTool extends HitTestTool
    implements MouseListener, MouseMotionListener,
        VueViewListener {
    
    //Draw Mode
    private static final int MODE_IDLE = 0;
    /**
     * The mode constants are not read anywhere in this class; the boolean idle field carries the
     * drawing state instead.
     */
    private static final int MODE_ACTIVE = 1;
    
    /** Default Stroke for drawing solid lines and arcs */
    private static CBasicStroke solidStroke = Graphics2DFactory.createBasicStroke(3.0f);
    /** Default Stroke for drawing dashed lines (e.g.: Closing segment for a poly) */        
    private static CBasicStroke dashedStroke =
    Graphics2DFactory.createBasicStroke(3.0f, 0,
        1, 0.0f, new float[] { 3.0f, 5.0f }, 0.0f);
    
    /** Kind value for the control points */
        
    protected static final int KIND_VERTEX = 0;
    /**
     * A point's kind and its role are both drawn from these two values. Only a role of KIND_VERTEX
     * adds the point to the snap marker.
     */
    protected static final int KIND_CONTROL = KIND_VERTEX + 1;
    
    /** Angular step when computing arcs (in radians)*/
    protected static final double ARC_STEP_ANGLE = (Math.PI / 36);
    
    /** CtlPloygon which holds all control points */
    protected PAN_CtlPolygon controlPolygon = new PAN_CtlPolygon();
    
    /** Vector of kinds for each of the points is kept seperately */
    protected Vector pointKinds = new Vector();
    
    /** Vector of roles for each of the points is kept seperately */
    protected Vector pointRoles = new Vector();
    
    /** Flag to indicate if currently a shape is being drawn or not */
    private boolean idle = true;
    
    /** House-keeping which prevents rendering of shapes in successive operations */
    private boolean suspendRendering = false;
    
    /**
     * snapLine and snapPoint keep the first line and its click point between two clicks when a
     * curve is snapped to two lines. Both are reset after the second line is handled, and again on
     * abort.
     */
    private Pan2DGeometry snapGeometry = null;
    private Pan2DLine snapLine = null;
    private PAN_CtlPoint snapPoint = null;
    
    /**
     * Returns the last snap geometry or <code>null</code> if there was no
     * geometry
     * @return the last geometry snapped to
     */
    protected Pan2DGeometry getSnapGeometry(){
        return snapGeometry;
    }
    
    /**
     * Sets the last snap geometry
     * @param geom the last geometry snapped to
     */
    private void setSnapGeometry(Pan2DGeometry geom){
        snapGeometry = geom;
    }
    /**
     * Creates a ShapeDrawTool for a VueBean.
     */
    public ShapeDrawTool(VueBean vueBean) {
        super(vueBean);
    }
    
    /**
     * Returns a vector of the control points of the polygon that's
     * being drawn
     */
    protected Vector getPolygonPoints() {
        // Each point is copied, so callers can change the returned points without touching the
        // control polygon.
        PAN_CtlPolygon theCurrPolygon = controlPolygon;
        Vector v = new Vector();
        for (int i = 0; i < theCurrPolygon.npoints; i++) {
            PAN_CtlPoint pt = theCurrPolygon.points[i];
            v.addElement(new PAN_CtlPoint(pt));
        }
        return v;
    }
    
    /**
     * Takes a point and adds to the list of control points.<br>
     * It checks for duplicate or consecutive entries, and reports a message
     * if there is a problem, else it adds a copy to the control polygon and
     * adds its kind and role to the respective lists.
     * @param point - the point to be added.
     * @param kind - one of <code>KIND_VERTEX</code> or <code>KIND_CONTROL</code>.
     * @param role - one of <code>KIND_VERTEX</code> or <code>KIND_CONTROL</code>.
     */
    protected boolean addControlPoint(PAN_CtlPoint point, int kind, int role) {
        // The point is copied before it is stored, so the caller's instance is never aliased into
        // controlPolygon.
        PAN_CtlPoint theCurrPt = new PAN_CtlPoint(point);
        if (!isSnapToGeometry()) {
            //check for duplicates
            if (!isPolygonMode() && !isPolylineMode()) {
                for (int i = 0; i < controlPolygon.npoints; i++) {
                    PAN_CtlPoint cp = controlPolygon.points[i];
                    if (cp.equals(theCurrPt)) {
                        getPropertiesEditor().showMessage("DIFFERENT_POINT");
                        return false;
                    }
                }
            } else {
                //check the last point for polylines
                int idx = controlPolygon.npoints;
                // Polylines and polygons only reject a point equal to the previous one, so a later
                // vertex may repeat an earlier one.
                if (idx > 0 && controlPolygon.points[idx - 1].equals(theCurrPt)) {
                    getPropertiesEditor().showMessage("DIFFERENT_POINT");
                    return false;
                }
            }
            
            //check that the three points of an arc are not on one horizontal
            //or vertical line
            if (isArcMode() && controlPolygon.npoints == 2) {
                PAN_CtlPoint firstPt = controlPolygon.points[0];
                PAN_CtlPoint secondPt = controlPolygon.points[1];
                // This only rejects three points that share one horizontal or one vertical line,
                // using a tolerance of 1e-09. Three points on a diagonal line still pass.
                if ((Math.abs(firstPt.y - secondPt.y) < 1e-09
                        && Math.abs(firstPt.y - theCurrPt.y) < 1e-09)
                        || (Math.abs(firstPt.x - secondPt.x) < 1e-09
                        && Math.abs(firstPt.x - theCurrPt.x) < 1e-09)) {
                    getPropertiesEditor().showMessage("DIFFERENT_POINT");
                    return false;
                }
            }
        }
        // The overlay is drawn in XOR mode, so drawing the old preview again erases it. The second
        // repaint after the point is added then draws the new preview.
        if (!isSuspendRendering()) {
            repaintOverlay();
        }
        controlPolygon.addPoint(theCurrPt);
        pointKinds.addElement(new Integer(kind));
        pointRoles.addElement(new Integer(role));
        if (role == KIND_VERTEX) {
            // The original point is passed here, not the copy stored in the polygon.
            getSnapMarker().addPoint(point);
        }
        if (!isSuspendRendering()) {
            repaintOverlay();
        }
        if (!isSnapToGeometry()
                && (isPolygonMode() || isPolylineMode())) {
            // In polygon and polyline modes the editor is updated after every vertex, because
            // those shapes are only finished by a double or right click.
            getPropertiesEditor().setGeometry(getSnapGeometry());
            getPropertiesEditor().setTabData(getPolygonPoints(), false);
        }
        idle = false;
        if (controlPolygon.npoints == 1) {
        }
        return true;
    }
    
    /**
     * OVERRIDES: the MousePressed as input is handled by the MouseClicked.
     */
    public void mousePressed(MouseEvent evt) {
    }
    
    /**
     * OVERRIDES: the MouseReleased as input is handled by the MouseClicked.
     */
    public void mouseReleased(MouseEvent evt) {
    }
    
    /**
     * OVERRIDES: the MouseDragged as input is handled by the MouseClicked.
     */
    public void mouseDragged(MouseEvent evt) {
        
    }
    
    /**
     * Reports the hover point while a shape is being drawn.
     */
    public void mouseMoved(MouseEvent evt) {
        // A click or move consumed by an earlier listener is ignored, so two tools never act on
        // the same event.
        if (evt.isConsumed()) {
            return;
        }
        if (!idle) {
            onHover(toWorldPoint(getEventPoint(evt)));
        }
        super.mouseMoved(evt);
    }
    
    /**
     * Called when the cursor is hovering over a certain point
     * @param pt the hover point
     */
    protected void onHover(PAN_CtlPoint pt) {
    }
    
    /**
     * Adds control points, snaps to geometries or finishes the shape,
     * depending on the click.
     */
    public void mouseClicked(MouseEvent evt) {
        //If the event has already been consumed by a previous mouse listener,
        //return
        if (evt.isConsumed()) {
            return;
        }
        Point pt = getEventPoint(evt);
        PAN_CtlPoint currPt = toWorldPoint(pt);
        // The control point currently under the cursor takes priority over the raw click point in
        // every branch below.
        PAN_CtlPoint currC_Pt = getActiveControlPoint();
        
        if (!isManualDrawing()) {
            // When the hit test finds a geometry, the click point snaps to the hit point.
            Pan2DHitInfo hInfo = hitTest(pt);
            if (hInfo != null) {
                currPt = hInfo.getHitPoint();
            }
            
            
            //If the current mode is dynamic snap and no shape is being
            //drawn or a defined geometry is being drawn
            if (canSnap() && !isPolylineMode() && (!isPolygonMode() || isSnapToGeometry())) {
                if (Util.isRightButtonPressed(evt)) { //end shape/ transaction
                    abortShape();
                } else {
                    
                    if (currC_Pt != null) { //control pt. so add it
                        addControlPoint(currC_Pt, KIND_CONTROL, KIND_VERTEX);
                        evt.consume();
                    } else if (!isLineMode() || controlPolygon.npoints == 2) {
                        //if no control point has been clicked and the poly has
                        //either 2 points or it is not a line, add the
                        //current point
                        addControlPoint(currPt, KIND_VERTEX, KIND_VERTEX);
                        evt.consume();
                    }
                }
                return ;
            } else {
                //there is no hit info, so there is nothing to do
                if (hInfo == null) {
                    return ;
                }
                //if a geometry is being drawn or defined manually and the mouse
                //is hovering over a geometry then snap to geometry, if the flag is
                //set to do that
                if (isSnapToGeometry()) {
                    // The raw world point is passed, not the snapped hit point, so snapToLine can
                    // work out which endpoint of a line was clicked nearer.
                    snapToGeometry(hInfo, toWorldPoint(pt));
                    evt.consume();
                    return ;
                }
            }
        }
        //gets here only if one of the above conditions were not met.
        if (!Util.isRightButtonPressed(evt) && evt.getClickCount() != 2) {
            // Every single left click clears the snap geometry, so a manual shape is never
            // reported as one that was snapped.
            setSnapGeometry((Pan2DGeometry) null);
            //if no shape has been defined, then go idle and reset
            if (idle) {
                // A click made while idle first clears any leftover points, so the click starts a
                // new shape.
                abortShape();
            }
            if (currC_Pt != null) {
                //if a click is made on a control point, then add it
                //as a control point
                addControlPoint(currC_Pt, KIND_CONTROL, KIND_VERTEX);
                evt.consume();
            } else if (isManualDrawing()) {
                //if none of the above then add the current point if
                //you were already drawing a shape
                addControlPoint(currPt, KIND_VERTEX, KIND_VERTEX);
                evt.consume();
            }
            if (!isSuspendRendering()) {
                // With suspended rendering, shapes are not finished automatically, and the caller
                // must read the points itself.
                if (controlPolygon.npoints == 2 && isLineMode()) {
                    //This is a special case, i.e. we need to forcefully
                    //create a line shape
                    finishShape();
                } else if (controlPolygon.npoints == 3 && !isSnapToGeometry() &&
                        (isArcMode() || isCurveMode())) {
                    //This is a special case when drawing arcs by three
                    //points and quadratic curves
                    finishShape();
                }
            }
        } else if (Util.isRightButtonPressed(evt) && !isPolylineMode()
                && (!isPolygonMode() || isSnapToGeometry())) {
            //abort current transaction
            abortShape();
        } else if (!idle) {
            //polygon and attempt is being made to finalize it.
            setSnapGeometry((Pan2DGeometry) null);
            if (currC_Pt != null) {
                addControlPoint(currC_Pt, KIND_CONTROL, KIND_VERTEX);
                evt.consume();
            } else if (isManualDrawing()) {
                //if none of the above then add the current point if
                //you were already drawing a shape
                addControlPoint(currPt, KIND_VERTEX, KIND_VERTEX);
                evt.consume();
            }
            // A polygon needs at least 3 points and other shapes need at least 2. For example, a
            // polyline ending with 2 points is finished, while a polygon with 2 points is
            // discarded.
            if (controlPolygon.npoints < 3 && (controlPolygon.npoints < 2
                    || isPolygonMode())) {
                //too few points for the shape, so cancel
                abortShape();
            } else {
                finishShape();
            }
        }
        
    }
    
    public void mouseEntered(MouseEvent evt) {
    }
    
    /**
     * OVERRIDES: <code>super.mouseExited</code>
     */
    public void mouseExited(MouseEvent evt) {
    }
    
    public void keyTyped(KeyEvent e) {
    }
    
    public void keyPressed(KeyEvent e) {
    }
    
    public void keyReleased(KeyEvent evt) {
    }
    
    /**
     * Finishes the shape and passes it to the properties editor.
     */
    protected void finishShape() {
        //erase the preview
        repaintOverlay();
        // idle is set between the two repaints. The first repaint erases the open preview with its
        // dashed closing segment, and the second draws the closed polygon.
        idle = true;
        repaintOverlay();
        getPropertiesEditor().setGeometry(getSnapGeometry());
        getPropertiesEditor().setTabData(getPolygonPoints());
    }
    
    /**
     * Takes a poly in WORLD coords. and returns the clientPoly equivalent,
     * so that it can be drawn.
     */
    private PAN_CtlPolygon toClientPolygon(PAN_CtlPolygon poly) {
        PAN_CtlPoint[] ptArr = new PAN_CtlPoint[poly.npoints];
        for (int i = 0; i < ptArr.length; i++) {
            ptArr[i] = new PAN_CtlPoint(poly.points[i]);
            // Each point is copied before conversion, so the world coordinates in poly stay
            // unchanged.
            getVueBean().worldToClient(ptArr[i]);
        }
        return new PAN_CtlPolygon(ptArr, ptArr.length);
    }
    
    private void repaintOverlay() {
        // The Graphics object is taken straight from the client area, so this draws outside the
        // normal paint cycle. That is why XOR mode is used, so a second draw can erase the first.
        CGraphics2D g2d = Graphics2DFactory.createGraphics2D(getVueBean().getClientArea().getGraphics());
        try {
            drawPreview(g2d);
        } finally {
            g2d.dispose();
        }
    }
    
    /**
     * Draws the current shape which is being drawn
     * @param g2d the graphics
     */
    private void drawPreview(CGraphics2D g2d) {
        // Nothing is drawn with fewer than 2 points, so the first click leaves the preview empty.
        if (controlPolygon.npoints > 1) {
            g2d.setBackground(getVueBean().getBackground());
            g2d.setStroke(solidStroke);
            g2d.setXORMode();
            g2d.setColor(getDrawColor());
            // The polygon is copied because the drawing helpers convert and shift its points in
            // place.
            PAN_CtlPolygon theCurrPolygon = new PAN_CtlPolygon(
                    controlPolygon);
            if (isArcMode()) { //arc
                if (!isSnapToGeometry()
                        && theCurrPolygon.npoints == 3) {
                    drawCircleThreePoints(g2d, theCurrPolygon.points);
                } else if (isArcMode()
                        && theCurrPolygon.npoints == 6) {
                    drawArcShape(g2d, theCurrPolygon.points);
                } else if (isSnapToGeometry()) { //geometry type not defined
                    return;
                }
            } else if (isSnapToGeometry()
                    && isPolygonMode() && getSnapGeometry()!= null
                    && getSnapGeometry().getGeometryType() == 4) {
                //chord
                drawChordArcShape(g2d, theCurrPolygon.points);
            } else if (isCurveMode()
                    && theCurrPolygon.npoints == 3) {
                drawQuadraticCurve(g2d, toClientPolygon(theCurrPolygon).points);
            } else if (isPolygonMode() &&
                    theCurrPolygon.npoints > 2) {
                if (idle) { //need to close this too
                    // The first point is appended only if the shape is not already closed, so a
                    // snapped closed polygon does not get a doubled closing vertex.
                    if (!theCurrPolygon.points[0].equals(theCurrPolygon.points[theCurrPolygon.npoints - 1])) {
                        theCurrPolygon.addPoint(theCurrPolygon.points[0]);
                    }
                    g2d.draw(toClientPolygon(theCurrPolygon));
                } else {
                    //draw the open polygon
                    g2d.draw(toClientPolygon(theCurrPolygon));
                    //now draw a dashed line from last to first point.
                    PAN_CtlPoint startPt = theCurrPolygon.points[0];
                    PAN_CtlPoint endPt = theCurrPolygon.points[theCurrPolygon.npoints - 1];
                    // These calls convert the points of the copied polygon in place. That is
                    // harmless only because the copy is not used again.
                    getVueBean().worldToClient(startPt);
                    getVueBean().worldToClient(endPt);
                    g2d.setStroke(dashedStroke);
                    g2d.drawLine (startPt, endPt);
                }
            } else {
                g2d.draw(toClientPolygon(theCurrPolygon));
            }
        }
    }
    
    /**
     * OVERRIDES
     * Draws the shape being drawn and the snap points when the view is painted.
     */
    public void onViewEvent(VueEvent evt) {
        // Only paint events for this bean that carry a Graphics object are handled, and the
        // preview is redrawn so it survives a full repaint.
        if (evt.getEvent() == 3011
                && evt.getSource() == getVueBean()
                && evt.getParameter() instanceof Graphics) {
            CGraphics2D g2d = Graphics2DFactory.createGraphics2D((Graphics)evt.getParameter());
            if (!isSuspendRendering()) {
                drawPreview(g2d);
            }
            //draw the snap point if any
            getSnapMarker().paintHighlights(g2d);
            return;
        }
    }
    
    /**
     * Clears previous lines and performs house keeping when a
     * line drawing operation is aborted.
     */
    public void abortShape() {
        if (getPropertiesEditor() != null) {
        }
        //punch out the snap point, if any
        getSnapMarker().clearAll();
        if (!isSuspendRendering()) {
            repaintOverlay();
        }
        snapLine = null;
        snapPoint = null;
        // Setting npoints to 0 empties the polygon without reallocating it. The kinds and roles
        // lists are cleared at the same time so the three stay aligned.
        controlPolygon.npoints = 0;
        pointKinds.removeAllElements();
        pointRoles.removeAllElements();
        clearActiveControlPoint();
        clearHover();
        idle = true;
    }
    
    /**
     * Takes care of cleaning up before shifting to another tool
     */
    public void deactivate() {
        if (getPropertiesEditor() != null) {
        }
        abortShape();
        super.deactivate();
    }
    
    /**
     * Sets the <b>suspendRendering</b> flag.
     * If set to false, then the shapes are drawn during successive interactions
     * else no rendering takes place.
     */
    public void setSuspendRendering(boolean suspend){
        suspendRendering = suspend;
    }
    
    /**
     * Returns true if rendering is being suspended, false if not.
     * @return boolean. True if rendering is being suspended.
     */
    protected boolean isSuspendRendering(){
        return suspendRendering;
    }
    
    /**
     * Utility method to draw an arc from its six control points.
     * Generates a set of points with ARC_STEP_ANGLE between them.
     */
    private void drawArcShape(CGraphics2D g2d,PAN_CtlPoint[] points) {
        drawArcShapeWithChord(g2d,points, false);
    }
    
    /**
     * Utility method to draw an arc from its six control points along with
     * its chord. Generates a set of points with ARC_STEP_ANGLE between them.
     */
    private void drawChordArcShape(CGraphics2D g2d, PAN_CtlPoint[] points) {
        drawArcShapeWithChord(g2d, points, true);
    }
    
    /** Utility method to draw an arc and also to draw the chord, if needed */
    private void drawArcShapeWithChord(CGraphics2D g2d,PAN_CtlPoint[] points, boolean drawChord) {
        
        // Anything other than exactly six points is ignored, so the indices below are always
        // valid.
        if (points.length != 6) {
            return;
        }
        
        PAN_CtlPoint pt1 = points[0]; //start point
        PAN_CtlPoint midPt = points[1]; //mid pt
        PAN_CtlPoint pt2 = points[2]; //end point
        PAN_CtlPoint ctrPt = points[3]; //center point
        PAN_CtlPoint majorAxis = points[4]; //major axis
        PAN_CtlPoint minorAxis = points[5]; //minor axis
        
        double startAngle = 0.0;
        double sweepAngle = Math.PI * 2;
        PAN_CtlPoint xAxis = new PAN_CtlPoint(majorAxis).normalize();
        // The vector from the center to the start point is normalized, so getAngle returns the
        // direction only and is not affected by the radius.
        PAN_CtlPoint deltaPt = new PAN_CtlPoint(pt1).subtract(ctrPt).normalize();
        PAN_CtlPoint endDeltaPt = new PAN_CtlPoint(pt2).subtract(ctrPt).normalize();
        startAngle = Maths.getAngle(deltaPt, xAxis);
        // getAngle only gives values from 0 to pi. A negative projection on the minor axis moves
        // the angle to the other half, so for example pi/2 becomes 3pi/2.
        if (deltaPt.dot(minorAxis) < 0) {
            // Start angle in 2nd or 3rd quadrant
            startAngle = 2 * Math.PI - startAngle;
        }
        sweepAngle = Maths.getAngle(endDeltaPt, xAxis);
        if (endDeltaPt.dot(minorAxis) < 0) {
            // End angle in 2nd or 3rd quadrant
            sweepAngle = 2 * Math.PI - sweepAngle;
        }
        // If the start and end directions match, the sweep grows by 2pi so a whole circle is drawn
        // instead of nothing.
        if (Math.abs(sweepAngle - startAngle) < 1e-12) {
            // endpoints are the same, so draw the full circle
            sweepAngle += 2 * Math.PI;
        }
        Enumeration enumeration = Maths.getArcPoints(ctrPt, majorAxis, minorAxis, startAngle, sweepAngle, ARC_STEP_ANGLE);
        Vector ptList = new Vector();
        //translate the points to clientside and draw them
        while (enumeration.hasMoreElements()) {
            PAN_CtlPoint pt = new PAN_CtlPoint((PAN_CtlPoint) enumeration.nextElement());
            getVueBean().worldToClient(pt);
            ptList.addElement(pt);
        }
        // These points are converted in place and belong to the caller's array. The preview passes
        // a copy, so the world points in controlPolygon are not affected.
        getVueBean().worldToClient(pt1);
        getVueBean().worldToClient(pt2);
        getVueBean().worldToClient(ctrPt);
        //check if these points, if they are same.
        boolean areSame = pt1.distanceFrom(pt2) < 0.001;
        if (drawChord && !areSame) {
            //a chord, so draw it
            g2d.drawLine(pt1, pt2);
        } else if (areSame) {
            // When the endpoints coincide, a single radius is drawn to the first arc point.
            g2d.drawLine(ctrPt, (PAN_CtlPoint) ptList.firstElement());
        } else {
            g2d.drawLine(ctrPt, pt1);
            g2d.drawLine(ctrPt, pt2);
        }
        drawPoints(g2d, ptList.elements());
    }
    
    /**
     * Utility method to draw the arc through the three points of the
     * PAN_CtlPoint array, from the first to the third point, along with
     * the radii to its center point.<BR>
     * Gets the circle's center and generates a set of points with ARC_STEP_ANGLE
     * between them.
     */
    private void drawCircleThreePoints(CGraphics2D g2d,PAN_CtlPoint[] points) {
        // Three distinct points are needed, because a circle cannot pass through a repeated point.
        if ((points.length != 3) || points[0].equals(points[2]) ||
                points[1].equals(points[2]) || points[1].equals(points[0])) {
            return;
        }
        PAN_CtlPoint pt1 = null;
        PAN_CtlPoint pt2 = null;
        PAN_CtlPoint center = null;
        for (int i = 0; i < points.length; i++) {
            // From here on all the work is done in client coordinates, and the array is changed in
            // place.
            getVueBean().worldToClient(points[i]);
        }
        pt1 = new PAN_CtlPoint(points[0]);
        pt2 = new PAN_CtlPoint(points[2]);
        center = Maths.computeCircleCenter(points, new PAN_CtlPoint(0.0, 0.0));
        // A null center means the three points are on one line. The shape is then dropped rather
        // than drawn.
        if (center == null) {
            controlPolygon.npoints = 0;
            abortShape();
            return;
        }
        g2d.drawLine(center, pt1);
        g2d.drawLine(center, pt2);
        for (int i = 0; i < 3; i++) {
            points[i].subtract(center);
        }
        double radius = points[0].norm();
        // The three points are now relative to the center. Two difference vectors from point 0
        // span the circle's plane, and their cross product with point 0 gives a perpendicular y
        // axis with length equal to the radius.
        points[1].subtract(points[0]);
        points[2].subtract(points[0]);
        PAN_CtlPoint xAxis = new PAN_CtlPoint(points[0]);
        PAN_CtlPoint yAxis =
                points[1].cross(points[2]).cross(points[0]).normalize().scale(radius);
        pt1.subtract(center);
        pt2.subtract(center);
        double startAngle = 0.0;
        // Dividing by radius squared gives the cosine of the end angle, because xAxis and pt2 both
        // have length equal to the radius.
        double endAngle = pt2.dot(xAxis) / radius / radius;
        // The cosine is clamped to the range -1 to 1, because rounding can push it just past that
        // range and acos would then return NaN.
        endAngle = Math.acos(endAngle < -1. ? -1 : (endAngle > 1 ? 1 : endAngle));
        // A negative y projection places the end point past pi, so the angle is reflected. For
        // example, acos giving pi/3 becomes 5pi/3.
        if (pt2.dot(yAxis) < 0.0) {
            endAngle = Math.PI * 2 - endAngle;
        }
        Enumeration enumeration =
                Maths.getArcPoints(center,
                xAxis,
                yAxis,
                startAngle,
                endAngle,
                ARC_STEP_ANGLE);
        drawPoints(g2d, enumeration);
    }
    
    /**
     * Utility method to draw a curve using all three control
     * points (endpt, midpt and endpt).<br>Draws the two legs through the
     * middle point and an arc around it, generated with ARC_STEP_ANGLE
     * between the points.
     */
    private void drawQuadraticCurve(CGraphics2D g2d,PAN_CtlPoint[] ptArr) {
        // The points are already in client coordinates, as toClientPolygon is applied before this
        // call.
        g2d.drawLine(ptArr[0], ptArr[1]);
        g2d.drawLine(ptArr[1], ptArr[2]);
        
        ArcGeometry coord =
                new ArcGeometry(new PAN_CtlPoint[] { ptArr[0], ptArr[1], ptArr[2] });
        
        Enumeration enumeration =
                Maths.getArcPoints(
                ptArr[1],
                coord.getTangent(),
                coord.getNormal(),
                0.0,
                coord.getAngle(),
                ARC_STEP_ANGLE);
        
        drawPoints(g2d, enumeration);
        
    }
    
    /**
     * Given an enumeration, the method creates a polygon using these points and
     * draws it.
     */
    protected void drawPoints(CGraphics2D g2d, Enumeration enumeration) {
        
        if (enumeration == null) {
            return;
        }
        PAN_CtlPolygon poly = new PAN_CtlPolygon();
        while (enumeration.hasMoreElements()) {
            poly.addPoint((PAN_CtlPoint) enumeration.nextElement());
        }
        g2d.draw(poly);
    }
    
    /**
     * Snap to a predefined geometry type like line or an arc.
     * @param geomInfo the geometry to be snapped to
     */
    private void snapToGeometry(Pan2DHitInfo geomInfo, PAN_CtlPoint realPt) {
        Pan2DGeometry geom = geomInfo.getGeometry();
        if (geom != null) {
              Messages.debugMsg("Snap to Geometry: "+ geom+" "+geom.getGeometryType());
            // Types 2, 4, 8 and 32 are handled as line, arc, polyline and polygon. Any other type
            // is ignored.
            switch (geom.getGeometryType()) {
                case 2: { //line
                    Pan2DLine line = (Pan2DLine) geom;
                    snapToLine(line, realPt);
                    break ;
                }
                case 4: { //arc
                    Pan2DArc arc = (Pan2DArc) geom;
                    snapToArc(arc, realPt);
                    break ;
                }
                case 8:
                case 32:{ //polyline or polygon
                    Pan2DPoly poly = (Pan2DPoly)geom;
                    snapToPolygon(poly, realPt);
                    break;
                }
            }
        }
    }
    
    /**
     * Handles the geometry being drawn or required to be drawn are polygons.
     * If a polygon is being drawn and the geometry selected is closed,
     * then snaps to its points.
     * If a curve is being drawn and a 2 point polyline is selected, snaps to
     * it as a line; if a 3 point polygon is selected, then snaps to its points.
     * @param poly the polygon to be used for snapping
     */
    private void snapToPolygon(Pan2DPoly poly, PAN_CtlPoint realPt){
        
        // A closed polygon is copied vertex by vertex into a new shape and finished at once,
        // whatever was drawn before.
        if (isPolygonMode() && poly.isClosed()){
            abortShape();
            setSnapGeometry((Pan2DGeometry)poly);
            for (int i = 0; i<poly.npoints; i++){
                addControlPoint(poly.points[i], KIND_CONTROL, KIND_VERTEX);
            }
            finishShape();
        } else if (isCurveMode() && poly.npoints == 2
                && !poly.isClosed()){
            //create a line out of the points and snap to it
            Pan2DLine line = new Pan2DLine(poly.points[0],
                    new PAN_CtlPoint(poly.points[1]).subtract(poly.points[0]), (byte)0);
            snapToLine(line, realPt);
        }else if (isCurveMode()
                && poly.npoints == 3){
            abortShape();
            setSnapGeometry((Pan2DGeometry)poly);
            for (int i = 0; i<poly.npoints; i++){
                addControlPoint(poly.points[i], KIND_CONTROL, KIND_VERTEX);
            }
            if (isSuspendRendering()){
                getPropertiesEditor().setTabData(getPolygonPoints());
            } else {
                finishShape();
            }
        }
    }
    
    
    /**
     * The first line given is remembered; for the second line, the nearer
     * endpoints of both lines and their intersection point are added to the
     * list of control points.
     * @param line the line to be used for snapping
     * @param realPt the actual point where the click occurred on the screen
     */
    private void snapToLine(Pan2DLine line, PAN_CtlPoint realPt) {
        
        if (isCurveMode()) {
            // The first line clicked is only stored and marked. The second line completes the
            // curve.
            if (snapLine == null) {
                //store the line, for intersecting with the other line
                abortShape();
                snapLine = line;
                snapPoint = realPt;
                setSnapGeometry((Pan2DGeometry)line);
                //adding the line as part of the primitive snaps
                getSnapMarker().setHighlightedGeometry(line);
                if (isSuspendRendering()){
                    getSnapMarker().addPoint(line.getStartPoint());
                    getSnapMarker().addPoint(line.getEndPoint());
                }
                return;
            }
            //check if the previous and the current line are identical
            if (snapLine.equals(line)) {
                return;
            }
            // The 2D cross product of the two direction vectors. It is zero when the lines are
            // parallel.
            double den = (snapLine.getEndPoint().y
            - snapLine.getStartPoint().y) *
            (line.getEndPoint().x - line.getStartPoint().x) -
            (snapLine.getEndPoint().x - snapLine.getStartPoint().x) *
            (line.getEndPoint().y - line.getStartPoint().y);
            
            double num = (snapLine.getEndPoint().y
            - snapLine.getStartPoint().y) *
            (snapLine.getStartPoint().x - line.getStartPoint().x) -
            (snapLine.getEndPoint().x - snapLine.getStartPoint().x) *
            (snapLine.getStartPoint().y - line.getStartPoint().y);
            
            // A near-zero denominator means the lines are parallel or the same line, so there is
            // no single intersection to use.
            if (Math.abs(den) < 1e-12) {
                getPropertiesEditor().showMessage("PARALLEL_LINES");
                return;
            }
            //these are the intersection points
            double x, y;
            x = y = 0;
            // The intersection is the point on the current line at parameter num/den. For example,
            // 0.5 gives its midpoint.
            x = line.getStartPoint().x + (line.getEndPoint().x -
            line.getStartPoint().x) * num / den;
            y = line.getStartPoint().y + (line.getEndPoint().y -
            line.getStartPoint().y) * num / den;
            //intersection point
            PAN_CtlPoint intPt = new PAN_CtlPoint(0.0, 0.0);
            intPt.x = x;
            intPt.y = y;
            
            //find which end point is nearer to the first click
            PAN_Line linePart = new PAN_Line(snapLine.getStartPoint(),
                    intPt);
            // The endpoint whose segment to the intersection passes closer to the first click is
            // kept. This selects the side of the first line the user picked.
            double minDistance = linePart.ptSegDistSq(snapPoint);
            linePart.setLine(snapLine.getEndPoint(), intPt);
            if (minDistance < linePart.ptSegDistSq(snapPoint)) {
                addControlPoint(snapLine.getStartPoint(), KIND_CONTROL,
                        KIND_CONTROL);
            } else {
                addControlPoint(snapLine.getEndPoint(), KIND_CONTROL,
                        KIND_CONTROL);
            }
            //add intersection point
            addControlPoint(intPt, KIND_CONTROL, KIND_VERTEX);
            
            //find which end point is nearer to the current click
            linePart = new PAN_Line(line.getStartPoint(), intPt);
            minDistance = linePart.ptSegDistSq(realPt);
            linePart.setLine(line.getEndPoint(), intPt);
            if (minDistance < linePart.ptSegDistSq(realPt)) {
                addControlPoint(line.getStartPoint(), KIND_CONTROL, KIND_CONTROL);
            } else {
                addControlPoint(line.getEndPoint(), KIND_CONTROL, KIND_CONTROL);
            }
            
            snapLine = null;
            snapPoint = null;
            if (isSuspendRendering()){
                getPropertiesEditor().setTabData(getPolygonPoints());
            } else {
                finishShape();
            }
        }
    }
    
    /** No support since no dynamic snap is being supported */
    protected boolean canSnap() {
        return false;
    }
    
    /**
     * Given an arc, three points are added to the controlPolygon by
     * snapping to the arc. Also adds the center and the major/minor axis vectors.
     * @param arc the arc which is to be snapped to
     * @param realPt the actual point where the selection occurred
     */
    private void snapToArc(Pan2DArc arc, PAN_CtlPoint realPt) {
        // Any shape in progress is always dropped, even when the current mode ignores arcs.
        abortShape();
        if (isArcMode() || isPolygonMode()) {
            setSnapGeometry((Pan2DGeometry)arc);
            PAN_CtlPoint center = arc.getCenter();
            //if we hit a circle and defining an arc, then make a full loop arc
            if (arc.getStartPoint() == null) {
                double radius = arc.getRadius();
                addControlPoint(new PAN_CtlPoint(center.x + radius, center.y), KIND_CONTROL, KIND_CONTROL);
                addControlPoint(new PAN_CtlPoint(center.x - radius, center.y), KIND_CONTROL, KIND_CONTROL);
                addControlPoint(new PAN_CtlPoint(center.x + radius, center.y), KIND_CONTROL, KIND_CONTROL);
            } else {
                addControlPoint(arc.getStartPoint(), KIND_CONTROL, KIND_CONTROL);
                addControlPoint(Maths.getArcMidPoint(arc, new PAN_CtlPoint(), null),
                        KIND_CONTROL, KIND_CONTROL);
                addControlPoint(arc.getEndPoint(), KIND_CONTROL, KIND_CONTROL);
            }
            // The center and the two scaled axis vectors are stored as points 4 to 6, and
            // drawArcShapeWithChord relies on this order.
            addControlPoint(center, KIND_CONTROL, KIND_CONTROL);
            PAN_CtlPoint majorAxis = new PAN_CtlPoint(arc.getMajorAxis());
            majorAxis.scale(arc.getRadius());
            PAN_CtlPoint minorAxis = new PAN_CtlPoint(arc.getMinorAxis());
            // The minor axis is scaled by the radius times the ratio, so for example a radius of
            // 10 and a ratio of 0.5 give a length of 5.
            minorAxis.scale(arc.getRadius() * arc.getRatio());
            addControlPoint(majorAxis, KIND_CONTROL, KIND_CONTROL);
            addControlPoint(minorAxis, KIND_CONTROL, KIND_CONTROL);
            if (!isSuspendRendering()){
                finishShape();
            } else {
                getPropertiesEditor().setGeometry(getSnapGeometry());
                getPropertiesEditor().setTabData(getPolygonPoints());
            }
        }
    }
}
