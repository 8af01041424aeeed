package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.MeasureDialog2;
import com.melsanor.util.Maths;
import com.melsanor.util.Units;

import java.awt.Color;
import java.io.IOException;
import java.util.Enumeration;

/**
 * The grip point indices used represent the following:
 * <ul>
 * <li>0 - leg point</li>
 * <li>1 - apex of the angle</li>
 * <li>2 - leg point</li>
 * <li>3 - start point to draw arc</li>
 * <li>4 - end point of arc</li>
 * <li>5 - point on the arc (midpoint)</li>
 * </ul> 
 * Because Markup3DAngle requires a Notes to be drawn inside the angle.
 * Initially it is assumed that the Notes insertion point is the point 5,
 * the arc midpoint. Since the Notes insertion point can be moved by the end user
 * the point referenced as the insertion point is added to the end of the points 
 * array.
 */
class Markup3DAngle extends MarkupMeasure
        implements AngleMeasureListener {

    private int insertionIndex = 6;
    private int lastHit = -1;
    private double startAngle = 0.0;
    private double endAngle = 0.0;
    private short angleType = 100;
    private PAN_CtlPoint normal = null;

    private char defaultSymbol = 0x03B1;

    // constructor
    public Markup3DAngle() {
        this.planarMeasure = false;
        this.setAngleUnit(1);
    }

    public Markup3DAngle(Markup3DAngle markupAngle) {
        super(markupAngle);
        this.planarMeasure = false;
        this.startAngle = markupAngle.startAngle;
        this.endAngle = markupAngle.endAngle;
        this.angleType = markupAngle.angleType;
        this.normal = new PAN_CtlPoint(markupAngle.normal);
        this.setAngleUnit(markupAngle.getAngleUnit());
    }

    public Markup3DAngle(MarkupEntitySpec entitySpec) {
        this.setEntitySpec(entitySpec);
        this.planarMeasure = false;
        this.setAngleUnit(1);
    }

    /**
     * @notification To copy this entity in a portable manner 
     */
    public MarkupEntityImpl copyEntity() {
        return (new Markup3DAngle(this));
    }

    /**
     * @notification Sets entity specification on this entity 
     */
    public void setEntitySpec(MarkupEntitySpec entitySpec) {
        super.setEntitySpec(entitySpec);
        if (entitySpec instanceof Angle3DSpec) {
            Angle3DSpec spec = (Angle3DSpec) entitySpec;
            this.insertionIndex = spec.getInsertionIndex();
            this.lastHit = spec.getLastHit();
            this.startAngle = spec.getStartAngle();
            this.endAngle = spec.getEndAngle();
            this.angleType = spec.getAngleType();
            this.normal = spec.getNormal();
        }
    }

    /**
     * @notification Returns the full entity specification of this entity 
     */
    public MarkupEntitySpec getFullEntitySpec() {
        Angle3DSpec spec = new Angle3DSpec((MeasureSpec) super.getFullEntitySpec());
        spec.setInsertionIndex(this.insertionIndex);
        spec.setLastHit(this.lastHit);
        spec.setStartAngle(this.startAngle);
        spec.setEndAngle(this.endAngle);
        spec.setAngleType(this.angleType);
        spec.setNormal(this.normal);
        return spec;
    }

    /**
     * @notification Sets the bounding rectangle of this entity in modifiable units
     */
    public void setEntityBoundingRect(PAN_CtlRange range) {
        if (range == null) {
            return;
        }

        PAN_CtlRange boundingRect = this.getEntityBoundingRect();
        if (boundingRect == null || boundingRect.isEmpty() || this.definingPoints == null) {
            return;
        }

        this.scaleEntity(range, boundingRect);
    }

    protected void scaleEntity(PAN_CtlRange newDefiningPointRegion, PAN_CtlRange oldDefiningPointRegion) {
        PAN_CtlPoint sc = new PAN_CtlPoint();
        sc.x = newDefiningPointRegion.getWidth() / oldDefiningPointRegion.getWidth();
        sc.y = newDefiningPointRegion.getHeight() / oldDefiningPointRegion.getHeight();

        // A zero-width or zero-height old region gives 0/0 = NaN. In that case the entity is left
        // untouched rather than filled with NaN coordinates.
        if (Double.isNaN(sc.x) || Double.isNaN(sc.y)) {
            return;
        }
        // A near-zero width or height ratio is clamped to 1E-4. This keeps the arc radius from
        // collapsing to zero, which would make the later normalize calls undefined.
        if (Math.abs(sc.x) < 1E-4) {
            sc.x = 1E-4;
        }
        if (Math.abs(sc.y) < 1E-4) {
            sc.y = 1E-4;
        }
        // Both arc ends use the larger of the two axis factors, so the arc stays circular under a
        // non-uniform resize. For example, factors 2.0 and 0.5 give an arc radius scaled by 2.0.
        sc.z = Math.max(sc.x, sc.y);

        // Points 3 and 4 are rescaled about the apex (point 1): shift to apex-relative, stretch
        // the length by sc.z, shift back. The direction of each leg is kept, so the measured angle
        // does not change.
        this.definingPoints.points[3].offset(this.definingPoints.points[1]);
        double dist = this.definingPoints.points[3].norm();
        this.definingPoints.points[3].normalize().scale(dist * sc.z);
        this.definingPoints.points[3].translate(this.definingPoints.points[1]);

        this.definingPoints.points[4].offset(this.definingPoints.points[1]);
        dist = this.definingPoints.points[4].norm();
        this.definingPoints.points[4].normalize().scale(dist * sc.z);
        this.definingPoints.points[4].translate(this.definingPoints.points[1]);

        // The midpoint must be recomputed after points 3 and 4 move, because it is derived from
        // them. The insertion point is then scaled after it.
        definingPoints.points[5].setPoint(computeArcMidpoint());

        this.definingPoints.points[this.insertionIndex].offset(this.definingPoints.points[1]);
        dist = this.definingPoints.points[this.insertionIndex].norm();
        this.definingPoints.points[this.insertionIndex].normalize().scale(dist * sc.z);
        this.definingPoints.points[this.insertionIndex].translate(this.definingPoints.points[1]);
        
        // Clearing the cached bounds forces the polygon to recompute them from the moved points on
        // the next query.
        this.definingPoints.bounds = null;
        // The notes box, widened by the symbol when one is shown, is scaled by the same factor as
        // the arc. The font is then re-read so the text size follows the new box.
        PAN_CtlRange newboundingRect = this.notes.getEntityBoundingRect();
        if (this.hasSymbol()) {
            newboundingRect.add(this.symbolText.getEntityBoundingRect());
        }
        newboundingRect.scale(sc.z);
        this.notes.setEntityBoundingRect(newboundingRect);

        this.setFont(this.notes.getTextFont());
    }

    /**
     * @notification Returns the device bounding rectangle of all the children entities.
     */
    public PAN_CtlRange getEntitiesDeviceBoundingRect() {
        return this.getEntityDeviceBoundingRect();
    }

    /**
     * @notification Returns the device bounding rectangle of this entity.
     */
    public PAN_CtlRange getEntityDeviceBoundingRect() {
        PAN_CtlRange range = null;
        if (this.definingPoints.npoints > 1) {
            range = new PAN_CtlRange(this.definingPoints.points[1], this.definingPoints.points[1]);
            range.add(this.definingPoints.points[3]);
            range.add(this.definingPoints.points[4]);
            range.add(this.definingPoints.points[5]);
            range.add(this.definingPoints.points[6]);
        }

        if (range != null) {
            this.getContext().getPageTransform().worldToDevice(range);
        }

        if (this.notes != null) {
            PAN_CtlRange notesRange = this.notes.getEntityDeviceBoundingRect();
            if (notesRange != null) {
                if (range == null) {
                    range = notesRange;
                } else {
                    range.add(notesRange);
                }
            }
            PAN_CtlRange predRange = this.symbolText.getEntityDeviceBoundingRect();
            if (predRange != null) {
                range.add(predRange);
            }
        }

        return range;
    }

    /**
     * @notification Returns the bounding rectangle of this entity, this does not include
     * any transformations that the Page may have applied.
     */
    public PAN_CtlRange getEntitiesBoundingRect() {
        return this.getEntityBoundingRect();
    }

    /**
     * @notification Returns the bounding rectangle of this entity, this does not include
     * any transformations that the Page may have applied.
     */
    public PAN_CtlRange getEntityBoundingRect() {
        PAN_CtlRange range = this.getEntityDeviceBoundingRect();
        if (range != null) {
            this.getContext().deviceToWorld(range);
        }
        return range;
    }

    /**
     * @notification Gets the grip positions for this entity.
     */
    public PAN_CtlPolygon getEntityControlPoints() {
        PAN_CtlPolygon scatter = new PAN_CtlPolygon(6);
        if (this.notes != null) {
            PAN_Rectangle rectangle = this.notes.getDeviceBounds();
            if (this.hasSymbol()) {
                rectangle.add(this.symbolText.getDeviceBounds());
            }

            scatter.addPoint(rectangle.getMinX(), rectangle.getMinY());
            scatter.addPoint(rectangle.getMaxX(), rectangle.getMinY());
            scatter.addPoint(rectangle.getMaxX(), rectangle.getMaxY());
            scatter.addPoint(rectangle.getMinX(), rectangle.getMaxY());
        }
        // converts back to world coordinates, the grip point is in world coordinates
        this.getContext().getPageTransform().deviceToWorld(scatter);
        scatter.addPoint(definingPoints.points[5]);
        scatter.addPoint(definingPoints.points[this.insertionIndex]);
        return scatter;
    }

    /**
     * @notification Stretches this entity on the given grip point
     */
    public void setEntityControlPoints(PAN_CtlPolygon scatter, int gripIndex) {
        switch (gripIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                PAN_CtlPolygon rectPoly = new PAN_CtlPolygon();
                // Grips 0-3 are the corners of the notes rectangle, in the order min-min, max-min,
                // max-max, min-max. Adding 2 modulo 4 picks the diagonally opposite corner; for
                // example, grip 3 pairs with corner 1.
                int oppIndex = gripIndex + 2;
                if (oppIndex > 3)
                    oppIndex -= 4;
                rectPoly.addPoint(scatter.points[gripIndex]);
                rectPoly.addPoint(scatter.points[oppIndex]);
                this.getContext().projectTo2D(rectPoly);
                this.notes.setBoundingRect(rectPoly.getBounds());
                this.setFont(this.notes.getTextFont());
                break;
            default:
                // After a hit on the notes or the leader (lastHit 1), a drag of grip 5 or a
                // negative index moves the insertion point. Any other drag resizes the arc radius.
                if ((this.lastHit == 1) && (gripIndex < 0 || gripIndex == 5)) {
                    this.definingPoints.points[this.insertionIndex].setPoint(scatter.points[5]);

                    // The dragged point takes the screen depth of the arc midpoint. This keeps the
                    // insertion point on the arc's plane depth instead of the depth the pointer
                    // mapped to.
                    PAN_CtlPoint newInsert = new PAN_CtlPoint(this.definingPoints.points[5]);
                    newInsert = this.toPageCoords(newInsert, newInsert);
                    double z_coord = newInsert.z;
                    newInsert.setPoint(this.definingPoints.points[this.insertionIndex]);
                    newInsert = this.toPageCoords(newInsert, newInsert);
                    newInsert.z = z_coord;
                    this.definingPoints.points[this.insertionIndex].setPoint(this.toWorldCoords(newInsert, newInsert));
                    this.snapToArc();
                } else {
                    // The new radius is the distance from the apex to the dragged point, which is
                    // stored at slot 4 of the grip list.
                    PAN_CtlPoint offset = new PAN_CtlPoint(this.definingPoints.points[1]);
                    offset.offset(scatter.points[4]);
                    double dist = offset.norm();
                    offset.setPoint(this.definingPoints.points[1]);

                    this.definingPoints.points[3].offset(offset);
                    this.definingPoints.points[3].normalize().scale(dist);
                    this.definingPoints.points[3].translate(offset);

                    this.definingPoints.points[4].offset(offset);
                    this.definingPoints.points[4].normalize().scale(dist);
                    this.definingPoints.points[4].translate(offset);

                    // The notes offset from the old arc midpoint is saved before point 5 is
                    // recomputed. It is reapplied afterward, so the notes keep their position
                    // relative to the arc.
                    offset.setPoint(this.definingPoints.points[this.insertionIndex]);
                    offset.offset(this.definingPoints.points[5]);

                    this.definingPoints.points[5].setPoint(computeArcMidpoint());

                    this.definingPoints.points[this.insertionIndex].setPoint(this.definingPoints.points[5]);
                    this.definingPoints.points[this.insertionIndex].translate(offset);
                }
                break;
        }
    }

    /**
     * @notification Adds a point to this markup object to edit it
     * @param pt the point to add
     */
    public void addPoint(PAN_CtlPoint pt) {
        this.addPoint(pt, 1, 100);
    }

    /**
     * Creation collects three clicks: leg, apex, leg. After the third, points 3-6 are derived and
     * the plane normal and start and end angles are fixed. Any further call only finishes
     * creation.
     */
    public void addPoint(PAN_CtlPoint pt, int count, int type) {
        if (this.definingPoints.npoints <= 2) {
            CGraphics2D graphics = this.getCreationGraphics();
            try {
                this.angleType = (short) type;
                // For type 100, where all three points are picked, a click equal to an existing
                // point is ignored. This keeps a leg from having zero length, which would break
                // normalize.
                if (this.angleType == 100) {
                    if (!this.isDistinctPoint(pt)) {
                        return;
                    }
                }
                // The shape is drawn once before the point is added and once after. Because
                // creation graphics are presumably XOR mode, the first draw erases the previous
                // rubber-band image.
                this.drawShape(graphics);
                this.definingPoints.addPoint(pt);

                if (this.definingPoints.npoints > 2) {
                    // Points 3 and 4 start as copies of legs 2 and 0. Their distances from the
                    // apex are measured before they are overwritten, so the shorter leg can be
                    // stretched.
                    this.definingPoints.addPoint(this.definingPoints.points[2]);
                    this.definingPoints.addPoint(this.definingPoints.points[0]);

                    double d1 = this.definingPoints.points[3].offset(this.definingPoints.points[1]).norm();
                    double d2 = this.definingPoints.points[4].offset(this.definingPoints.points[1]).norm();

                    pt.setPoint(this.definingPoints.points[1]);

                    this.definingPoints.points[3].setPoint(this.definingPoints.points[2]);
                    this.definingPoints.points[4].setPoint(this.definingPoints.points[0]);

                    // The shorter leg's arc end is extended to the longer leg's length, so both
                    // arc ends lie at the same radius. For example, legs of length 3 and 5 both
                    // give arc ends at radius 5.
                    if (d1 < d2) {
                        this.definingPoints.points[3].offset(pt);
                        this.definingPoints.points[3].normalize().scale(d2);
                        this.definingPoints.points[3].translate(pt);
                    } else {
                        this.definingPoints.points[4].offset(pt);
                        this.definingPoints.points[4].normalize().scale(d1);
                        this.definingPoints.points[4].translate(pt);
                    }

                    pt.setPoint(this.computeArcMidpoint());

                    // The midpoint is appended twice. Slot 5 is the arc midpoint and slot 6 is the
                    // notes insertion point, which start out equal.
                    this.definingPoints.addPoint(pt);
                    this.definingPoints.addPoint(pt);

                    PAN_CtlPoint a = new PAN_CtlPoint(this.definingPoints.points[0]).offset(this.definingPoints.points[1]).normalize();
                    PAN_CtlPoint b = new PAN_CtlPoint(this.definingPoints.points[2]).offset(this.definingPoints.points[1]).normalize();

                    // The plane normal is leg0 × leg2. If the legs are parallel the cross product
                    // is zero, and normalize then has no defined direction.
                    this.normal = (a.cross(b, this.normal)).normalize();
                    // The reference axis is Z × normal. When the normal is parallel to Z the cross
                    // product is zero, so the X axis scaled by normal.z is used instead.
                    PAN_CtlPoint axis = (new PAN_CtlPoint(0, 0, 1)).cross(this.normal);
                    if (axis.equals(new PAN_CtlPoint())) {
                        axis.setPoint(this.normal.z, 0, 0);
                    }
                    axis.normalize();

                    // gravAxis is perpendicular to both the normal and the axis. The sign of each
                    // leg's projection onto it turns the unsigned acos result into a signed angle.
                    PAN_CtlPoint gravAxis = (this.normal.cross(axis, new PAN_CtlPoint())).normalize();
                    this.startAngle = this.angleBetween(a, axis);
                    if (a.dot(gravAxis) < 0) {
                        this.startAngle *= -1;
                    }

                    this.endAngle = this.angleBetween(b, axis);
                    if (b.dot(gravAxis) < 0) {
                        this.endAngle *= -1;
                    }
                }

                this.drawShape(graphics);
            } finally {
                graphics.dispose();
            }
        } else {
            this.finishCreation();
        }
    }

    /**
     * @notification Moves a point in this markup object being edited
     * @param pt the point where to move
     * @param ptIndex the index of the point to be moved
     * @return boolean 
     */
    public boolean movePoint(PAN_CtlPoint pt, int ptIndex) {
        boolean returnValue = false;
        // Before the three points exist, only type 100 redraws the handles. Motion changes the arc
        // only once all three points are present.
        if (this.definingPoints.npoints > 2 || this.angleType == 100) {
            CGraphics2D graphics = this.getCreationGraphics();
            try {
                if (this.definingPoints.npoints > 2) {
                    this.drawShape(graphics);

                    // The pointer is moved to the depth of the arc midpoint on screen. The new arc
                    // radius is then its world distance from the apex.
                    PAN_CtlPoint referenceArcPoint = this.computeArcMidpoint();
                    referenceArcPoint = this.toPageCoords(referenceArcPoint, referenceArcPoint);
                    double z_coord = referenceArcPoint.z;

                    pt = this.toPageCoords(pt, pt);
                    pt.z = z_coord;
                    pt = this.toWorldCoords(pt, pt);

                    referenceArcPoint.setPoint(this.definingPoints.points[1]);
                    referenceArcPoint.offset(pt);
                    double dist = referenceArcPoint.norm();
                    referenceArcPoint.setPoint(this.definingPoints.points[1]);

                    this.definingPoints.points[3].offset(referenceArcPoint);
                    this.definingPoints.points[3].normalize().scale(dist);
                    this.definingPoints.points[3].translate(referenceArcPoint);

                    this.definingPoints.points[4].offset(referenceArcPoint);
                    this.definingPoints.points[4].normalize().scale(dist);
                    this.definingPoints.points[4].translate(referenceArcPoint);

                    // This offset is computed but the insertion point is then placed exactly on
                    // the new midpoint, so during creation the notes follow the arc midpoint.
                    referenceArcPoint.setPoint(this.definingPoints.points[this.insertionIndex]);
                    referenceArcPoint.offset(this.definingPoints.points[5]);

                    this.definingPoints.points[5].setPoint(this.computeArcMidpoint());

                    this.definingPoints.points[this.insertionIndex].setPoint(this.definingPoints.points[5]);

                    returnValue = true;
                }
                this.drawShape(graphics);

            } finally {
                graphics.dispose();
            }
        }

        return returnValue;
    }

    /**
     * @notification Ends the moving of a point in this markup object editing
     * @param pt the point to move
     * @param ptIndex index of the point to be moved
     * @return boolean
     */
    public boolean endMovePoint(PAN_CtlPoint pt, int ptIndex) {
        if (this.definingPoints.npoints > 2) {
            this.finishCreation();
            return true;
        }
        return false;
    }

    /**
     * @notification Cancels a point insertion
     * @return boolean 
     */
    public boolean cancelPoint(PAN_CtlPoint pt, int ptIndex) {
        // Cancelling at index 2 returns to selection mode and keeps the entity. Any other index
        // cancels creation.
        if (ptIndex == 2) {
            this.getContext().setActionMode('S');
        } else {
            this.cancelCreation();
        }
        return false;
    }

    /**
     * @notification End this markup object creation process
     */
    public void endPoint(PAN_CtlPoint pt) {
        // Creation is complete only once the insertion point slot exists; before that,
        // point-adding mode is kept.
        if (this.definingPoints.npoints > this.insertionIndex) {
            this.endMovePoint(pt, 0);
        } else {
            this.getContext().setActionMode('A');
        }
    }

    /**
     * @notification Draws the complete angle shape
     * @param g Graphics2D 
     */
    public void drawShape(CGraphics2D g) {
        if (this.definingPoints.npoints > 2) {
            PAN_Rectangle bounds = null;
            PAN_CtlPoint p1 = new PAN_CtlPoint(this.definingPoints.points[1]);
            this.drawHandle(g, p1);

            if (this.angleType == 100) {
                p1.setPoint(this.definingPoints.points[0]);
                this.drawHandle(g, p1);

                p1.setPoint(this.definingPoints.points[2]);
                this.drawHandle(g, p1);
            }

            PAN_CtlPoint[] points = this.definingPoints.points;
            PAN_CtlPolygon polyLine = new PAN_CtlPolygon(2);
            // The count is reset before every reuse of this polygon, because addPoint appends.
            polyLine.npoints = 0;

            if (this.notes != null) {
                this.notes.setFont(this.getTextFont());
                this.updateInsertionPoint();
                bounds = this.notes.getDrawBounds();
                if (this.hasSymbol()) {
                    bounds.add(this.symbolText.getDrawBounds());
                }

                polyLine.npoints = 0;
                polyLine.addPoint(definingPoints.points[5]);
                polyLine.addPoint(points[this.insertionIndex]);
                this.getContext().projectTo2D(polyLine);
                g.drawPolyline(polyLine, bounds, false, false);

                this.drawNotesBackground(g, bounds);
                this.notes.drawShape(g);
                if (this.hasSymbol()) {
                    this.symbolText.drawShape(g);
                }
            }

            polyLine.npoints = 0;
            polyLine.addPoint(points[1]);
            polyLine.addPoint(points[4]);
            // drawArrowHeads pulls the far end of the leg back 5 device pixels toward the apex,
            // presumably to leave room for an arrowhead.
            this.drawArrowHeads(polyLine);
            this.getContext().projectTo2D(polyLine);
            g.drawPolyline(polyLine, bounds, false, false);

            polyLine.npoints = 0;
            polyLine.addPoint(points[1]);
            polyLine.addPoint(points[3]);
            this.drawArrowHeads(polyLine);
            this.getContext().projectTo2D(polyLine);
            g.drawPolyline(polyLine, bounds, false, false);

            Enumeration arcPoints = this.getArcPoints();
            polyLine.npoints = 0;
            while (arcPoints.hasMoreElements()) {
                polyLine.addPoint((PAN_CtlPoint) arcPoints.nextElement());
            }
            this.getContext().projectTo2D(polyLine);
            // Only the arc polyline is drawn with arrowheads at its ends; the leg lines are drawn
            // plain.
            g.drawPolyline(polyLine, bounds, true, true, this.getArrowSize(g, this.getEntitySpec(), getLineWidth()));
        } else {
            // Before the three points exist, only the handles are drawn, in white, and the
            // caller's colour is restored afterward.
            Color color = g.getColor();
            g.setPaintMode();

            g.setColor(Color.white);
            PAN_CtlPoint dest = new PAN_CtlPoint();
            if (this.angleType == 100) {
                for (int i = 0; i < this.definingPoints.npoints; i++) {
                    dest.setPoint(this.definingPoints.points[i]);
                    this.drawHandle(g, dest);
                }
            } else {
                if (this.definingPoints.npoints > 1) {
                    dest.setPoint(this.definingPoints.points[1]);
                    this.drawHandle(g, dest);
                }
            }
            g.setColor(color);
        }
    }

    protected void finishCreation() {
        UnitSelection unit = this.getContext().getUnitSelection();

        if (unit != null) {
            this.setAngleUnit(unit.getUnit());
        }

        if (this.notes != null) {
            if (this.definingPoints.npoints > 1) {
                this.updateText(true);
                this.updateInsertionPoint();

            }
        }

        // A default symbol is set from the preferences, falling back to the alpha character, only
        // when no symbol list is configured.
        String[] prefs = getPreferenceList("AngleSymbolList");
        if (prefs == null || prefs.length == 0) {
            setSymbol(getContext().getPreferences()
                    .getString("Markup Options", "AngleSelectedSymbol", this.defaultSymbol + ""));
        }
        getContext().entityCreationSucceeded();
    }

    protected final PAN_Rectangle createHitRectangle(PAN_CtlPoint p) {
        // The hit box half-size is at least 2 device units and grows with line width. For example,
        // a width of 6 gives a half-size of 4 and an 8×8 box.
        double delta = Math.max(2.0, 0.5 * this.getLineWidth() + 1.0);
        double side = 2 * delta;
        PAN_Rectangle hitRect = new PAN_Rectangle(-delta, -delta, side, side);
        hitRect.translate(p.x - hitRect.getCenterX(), p.y - hitRect.getCenterY());
        return hitRect;
    }

    public boolean isEntityHit(PAN_CtlPoint p) {
        PAN_CtlPoint p1 = new PAN_CtlPoint(p);
        PAN_Rectangle r = this.createHitRectangle(this.toPageCoords(p1, p1));
        // lastHit is reset on every test. It becomes 1 for a hit on the notes, symbol or leader
        // and 0 for a hit on the legs, and setEntityControlPoints reads it later.
        this.lastHit = -1;
        this.updateInsertionPoint();

        boolean hit = this.notes != null && this.notes.getDeviceBounds().intersects(r)
                || this.symbolText != null && this.symbolText.getDeviceBounds().intersects(r);

        if (hit) {
            this.lastHit = 1;
            return true;
        } else {
            return this.hitTestPolygons(r);
        }
    }

    public boolean isEntityReached(PAN_CtlRange range) {
        PAN_CtlRange r1 = new PAN_CtlRange(range);
        this.getContext().getPageTransform().worldToDevice(r1);
        PAN_Rectangle hitRect = this.rangeToRectangle(r1);

        boolean hit = this.notes != null && this.notes.getDeviceBounds().intersects(hitRect)
                || this.symbolText != null && this.symbolText.getDeviceBounds().intersects(hitRect);

        if (hit) {
            return true;
        } else {
            return this.hitTestPolygons(hitRect);
        }
    }

    /**
     * Zero means the base class enforces no point count; this class manages its own three-click
     * creation.
     */
    protected int getRequiredPoints() {
        return 0;
    }

    protected double getAngleValue() {
        return this.computeAngle(this.getAngleUnit());
    }

    protected PAN_CtlPoint getVertexPoint() {
        PAN_CtlPoint p = new PAN_CtlPoint();
        if (definingPoints != null && definingPoints.npoints > this.insertionIndex) {
            p.setPoint(definingPoints.points[this.insertionIndex]);
            this.getContext().projectTo2D(p);
        }
        return p;
    }

    /**
     * Creates the notes if needed and places them at the insertion point.
     * 
     * @param insertFlag whether the notes text is replaced by the measured value
     */
    protected void updateText(boolean insertFlag) {
        if (this.notes == null) {
            this.createNotes();
        }

        if (this.notes != null) {
            this.updateInsertionPoint();
            if (insertFlag) {
                this.notes.setText(this.getValueString(this.isUnitShown()));
            }
        }
    }

    /**
     * @return the measured value without the unit name
     */
    protected String getDisplayText() {
        return this.getValueString(false);
    }

    /**
     * @param insertUnits whether the unit name is appended
     * @return the measured value as text
     */
    protected String getValueString(boolean insertUnits) {
        double angle = this.getAngleValue();
        String value = convertToString(angle);

        if (insertUnits) {
            value += this.getUnitName();
        }

        return value;
    }

    public boolean isFireable() {
        return true;
    }

    public final boolean showDialog() {
        MeasureDialog2 angleDlg = new MeasureDialog2(this.getDialogOwner(), "ANGLE");

        angleDlg.setMarkupColor(this.getMarkupColor());
        angleDlg.setMarkupFillColor(this.getMarkupFillColor());
        angleDlg.setGraphicsSource(this.getContext().getGraphicsSource());
        angleDlg.setUnit(this.getAngleUnit());
        angleDlg.setValueText(this.getDisplayText());
        angleDlg.setTextFont(this.getTextFont());
        angleDlg.setUnitShown(this.isUnitShown());
        String[] symbolList = getPreferenceList("AngleSymbolList");
        if (symbolList != null) {
            angleDlg.setSymbolList(symbolList);
        }
        angleDlg.setSelectedSymbol(this.getSymbol());
        angleDlg.setReadOnly(this.isReadOnly());
        angleDlg.show();

        if (angleDlg.isAccepted() && !this.isReadOnly()) {
            this.setFont(angleDlg.getTextFont());
            this.setAngleUnit(angleDlg.getUnit());
            this.setDefaultUnit(angleDlg.getUnit());

            this.setUnitShown(angleDlg.isUnitShown());

            String value = angleDlg.getValueText();
            if (this.isUnitShown()) {
                value += " " + this.getUnitName();
            }
            this.notes.setText(value);

            this.setSymbol(angleDlg.getSelectedSymbol());
            this.getContext().getPreferences().addString("Markup Options", "AngleSelectedSymbol", angleDlg.getSelectedSymbol());
        }

        return angleDlg.isAccepted();
    }

    public String getUDEName() {
        return "ude_angd.dll";
    }

    public void read(ConvertedInputStream inputStream) throws IOException {
        int savedVersion = this.readHeader(inputStream);
        this.readMeasure(inputStream);
        this.readMeasureUnit(inputStream, savedVersion);

        // Flag 0x20 in the header marks a stored symbol, and it is written only when the entity
        // has one. Older data without the flag has no symbol record.
        if ((savedVersion & 0x20) != 0) {
            this.readMeasureSymbol(inputStream, savedVersion);
        }

        // Notes text is stored without the unit name (getDisplayText), so the unit is appended
        // again on read when it is shown.
        if (this.isUnitShown()) {
            String value = this.notes.getText();
            value = value + " " + this.getUnitName();
            this.notes.setText(value);
        }
    }

    /**
     * The stored order is leg0, arc midpoint, leg2, then apex. The midpoint sits temporarily in
     * slot 1, and slots 3-5 are filled from slots 2, 0 and 1 before the real apex overwrites slot
     * 1.
     */
    public void readMeasure(ConvertedInputStream stream) throws IOException {

        this.angleType = stream.readShort();
        short nPoints = stream.readShort();
        for (int i = 0; i < nPoints; i++) {
            this.definingPoints.addPoint(stream.readPoint());
        }

        // These appends rely on exactly three stored points. They build slots 3 and 4 from the
        // legs and slot 5 from the saved arc midpoint.
        definingPoints.addPoint(definingPoints.points[2]);
        this.definingPoints.addPoint(this.definingPoints.points[0]);
        this.definingPoints.addPoint(this.definingPoints.points[1]);

        PAN_CtlPoint p = stream.readPoint();
        this.definingPoints.points[1].setPoint(p);
        // The arc radius is taken as the distance from the apex to the saved midpoint, and both
        // arc ends are set to that length along their legs.
        p.offset(definingPoints.points[5]);

        double dist = p.norm();
        p.setPoint(this.definingPoints.points[1]);

        this.definingPoints.points[3].offset(p);
        this.definingPoints.points[3].normalize().scale(dist);
        this.definingPoints.points[3].translate(p);

        this.definingPoints.points[4].offset(p);
        this.definingPoints.points[4].normalize().scale(dist);
        this.definingPoints.points[4].translate(p);

        this.startAngle = stream.readDouble();
        this.endAngle = stream.readDouble();
        this.normal = stream.readPoint();
        // The insertion point is restored from the notes, whose position readHeader has already
        // read.
        this.definingPoints.addPoint(this.notes.getInsertionPoint());
    }

    public void writeMeasure(ConvertedOutputStream stream) throws IOException {
        stream.writeShort(this.angleType);
        // The point count is always written as 3, and readMeasure depends on this exact layout.
        stream.writeShort((short) 3);
        stream.writePoint(definingPoints.points[0]);
        stream.writePoint(definingPoints.points[5]);
        stream.writePoint(definingPoints.points[2]);
        stream.writePoint(definingPoints.points[1]);
        stream.writeDouble(this.startAngle);
        stream.writeDouble(this.endAngle);

        if (this.normal != null) {
            stream.writePoint(this.normal);
        } else {
            // A missing normal is written as a fixed placeholder vector so that the record always
            // has the same size.
            stream.writePoint(new PAN_CtlPoint(0.0, 0.0, 0.1));
        }
    }

    protected int readHeader(ConvertedInputStream inputStream) throws IOException {
        int savedVersion = inputStream.readInt();
        this.setUnitShown((savedVersion & 2) != 0);

        if (this.notes == null) {
            this.createNotes();
        }

        this.readCommonHeader(inputStream);
        this.notes.setInsertionPoint(inputStream.readPoint());
        this.notes.setText(this.readText(inputStream));
        return savedVersion;
    }

    public void writeMeasureHeader(ConvertedOutputStream outputStream) throws IOException {
        // Bit 2 marks that the unit is shown, and bit 0x20 marks a symbol. readHeader and read
        // test the same bits.
        int version = 1;
        if (this.isUnitShown()) {
            version |= 2;
        }
        if (this.hasSymbol()) {
            version |= 0x20;
        }

        outputStream.writeInt(version);
        this.writeCommonHeader(outputStream);

        outputStream.writePoint(definingPoints.points[this.insertionIndex]);

        writeText(outputStream, this.getDisplayText());
    }

    /**
     * Determines if the hit rectangle touches one of the defining lines or the arc.
     * 
     * @param hitRect hit rectangle
     */
    private boolean hitTestPolygons(PAN_Rectangle hitRect) {

        PAN_CtlPolygon polygon = new PAN_CtlPolygon();
        polygon.addPoint(definingPoints.points[3]);
        polygon.addPoint(definingPoints.points[1]);
        polygon.addPoint(definingPoints.points[4]);

        this.getContext().getPageTransform().worldToDevice(polygon);
        if (polygon.intersectsBorder(hitRect, false)) {
            this.lastHit = 0;
            return true;
        }

        // After the legs, the leader from the arc midpoint to the insertion point is tested. A hit
        // there also sets lastHit to 1, the same as a hit on the notes.
        polygon.npoints = 0;
        polygon.addPoint(definingPoints.points[5]);
        polygon.addPoint(definingPoints.points[6]);

        this.getContext().getPageTransform().worldToDevice(polygon);
        if (polygon.intersectsBorder(hitRect, false)) {
            this.lastHit = 1;
            return true;
        }

        polygon.npoints = 0;
        Enumeration arcPoints = this.getArcPoints();
        while (arcPoints.hasMoreElements()) {
            polygon.addPoint((PAN_CtlPoint) arcPoints.nextElement());
        }

        this.getContext().getPageTransform().worldToDevice(polygon);
        return polygon.intersectsBorder(hitRect, false);
    }

    private PAN_CtlPoint toPageCoords(PAN_CtlPoint source, PAN_CtlPoint dest) {
        return (this.getContext().getPageTransform().worldToDevice(source, dest));
    }

    private PAN_CtlPoint toWorldCoords(PAN_CtlPoint source, PAN_CtlPoint dest) {
        return (this.getContext().getPageTransform().deviceToWorld(source, dest));
    }

    private PAN_CtlPoint computeArcMidpoint() {
        double step = Math.PI / 18;
        PAN_CtlPoint P = new PAN_CtlPoint(this.definingPoints.points[4]);
        PAN_CtlPoint Q = new PAN_CtlPoint(this.definingPoints.points[3]);
        // The radius is the longer of the two apex-to-end distances. S points toward end 4 and T
        // lies in-plane perpendicular to S, toward end 3.
        double R = Math.max(P.offset(this.definingPoints.points[1]).norm(), Q.offset(this.definingPoints.points[1]).norm());
        PAN_CtlPoint S = new PAN_CtlPoint(P).normalize().scale(R);
        // (P × Q) × P lies in the plane and is perpendicular to P. If the legs are collinear it is
        // zero, and a vector rotated 90° in XY is used instead.
        PAN_CtlPoint T = (P.cross(Q).cross(P)).normalize().scale(R);
        if (T.norm() == 0) {
            T.setPoint(-S.y, S.x, S.z);
        }
        P.normalize();
        Q.normalize();
        // acos returns a value in [0, π], so the loop never runs. Halving gives the bisector
        // angle; for example, legs at 90° give a midpoint at 45° from end 4.
        double angle = Math.acos(P.dot(Q));
        while (angle < 0) {
            angle += 2 * Math.PI;
        }
        angle /= 2;
        P.setPoint(this.definingPoints.points[1]);
        P.add(S, Math.cos(angle)).add(T, Math.sin(angle));
        return P;
    }

    private Enumeration getArcPoints() {
        double step = Math.PI / 18;
        PAN_CtlPoint[] P = new PAN_CtlPoint[2];
        P[0] = new PAN_CtlPoint(this.definingPoints.points[4]);
        P[1] = new PAN_CtlPoint(this.definingPoints.points[3]);
        double R = Math.max(P[0].offset(this.definingPoints.points[1]).norm(), P[1].offset(this.definingPoints.points[1]).norm());
        PAN_CtlPoint S = new PAN_CtlPoint(P[0]).normalize().scale(R);
        PAN_CtlPoint T = (P[0].cross(P[1]).cross(P[0])).normalize().scale(R);
        if (T.norm() == 0) {
            T.setPoint(-S.y, S.x, S.z);
        }
        P[0].normalize();
        P[1].normalize();
        double angle = Math.acos(P[0].dot(P[1]));
        // The arc is sampled from end 4 toward end 3 in 10° steps (π/18), on a circle of radius R
        // about the apex.
        return Maths.getArcPoints(this.definingPoints.points[1], S, T, 0, angle, step);
    }

    private void updateInsertionPoint() {
        if (this.notes != null) {
            PAN_CtlPoint temp = new PAN_CtlPoint(this.definingPoints.points[this.insertionIndex]);
            this.getContext().projectTo2D(temp);
            this.notes.setInsertionPoint(temp);
            this.refreshNotes();
        }
    }

    private double computeAngle(int measurementUnit) {
        PAN_CtlPoint angleVectorA = new PAN_CtlPoint(this.definingPoints.points[0]);
        PAN_CtlPoint angleVectorB = new PAN_CtlPoint(this.definingPoints.points[2]);
        angleVectorA.offset(this.definingPoints.points[1]);
        angleVectorB.offset(this.definingPoints.points[1]);

        angleVectorA.normalize();
        angleVectorB.normalize();
        double dot = angleVectorA.dot(angleVectorB);
        // The dot product is clamped to [-1, 1] because rounding after normalize can push it just
        // outside, and acos would then return NaN.
        double value = Math.acos(dot > 1.0 ? 1 : (dot < -1.0 ? -1 : dot));

        // Unit 1 converts the radian result. Any other unit except 0 falls back to unit 0, and the
        // raw value in radians is returned.
        if (measurementUnit == 1) {
            value = Units.convertAngleUnit(value, 0, 1);
        } else if (measurementUnit != 0) {
            this.setAngleUnit(0);
        }

        return value;
    }

    private void drawHandle(CGraphics2D g, PAN_CtlPoint hp) {
        if (this.getContext().getHandleRegion() != null) {
            // Handles are drawn only inside the context's handle region. The 3-unit device
            // half-size is converted to world units before the square is centred on the point.
            if (this.getContext().getHandleRegion().contains(hp)) {
                this.getContext().projectTo2D(hp);
                double delta = 3.0;
                PAN_Rectangle hitRect = new PAN_Rectangle(-delta, -delta, 2 * delta, 2 * delta);
                this.getContext().getPageTransform().deviceToWorld(hitRect);
                hitRect.translate(hp.x - hitRect.getCenterX(), hp.y - hitRect.getCenterY());
                g.fillRect(hitRect.getMinX(), hitRect.getMinY(), hitRect.getWidth(), hitRect.getHeight());
            }
        }
    }

    private void drawArrowHeads(PAN_CtlPolygon polyLine) {
        PAN_CtlPoint p1 = new PAN_CtlPoint(polyLine.points[0]);
        PAN_CtlPoint p2 = polyLine.points[1];

        p1 = this.toPageCoords(p1, p1);
        p2 = this.toPageCoords(p2, p2);

        // p2 is an element of the caller's polygon and is changed in place. p1 is a copy, so the
        // offset does not disturb the polygon.
        PAN_CtlPoint wid = p1.offset(p2).normalize().scale(-5);

        p2.translate(wid);
        p2 = this.toWorldCoords(p2, p2);
    }

    private boolean isDistinctPoint(PAN_CtlPoint p) {
        boolean isDistinct = true;
        for (int i = 0; i < this.definingPoints.npoints; i++) {
            if (p.equals(this.definingPoints.points[i])) {
                isDistinct = false;
                break;
            }
        }

        return isDistinct;
    }

    private void snapToArc() {
        PAN_CtlPoint p = new PAN_CtlPoint(this.definingPoints.points[this.insertionIndex]);
        p = this.toPageCoords(p, p);
        p.z = 0.0;

        PAN_CtlPoint temp = new PAN_CtlPoint();
        Enumeration arcPoints = this.getArcPoints();
        while (arcPoints.hasMoreElements()) {
            PAN_CtlPoint arcPoint = (PAN_CtlPoint) arcPoints.nextElement();
            temp.setPoint(arcPoint);
            temp = this.toPageCoords(temp, temp);
            temp.z = 0.0;
            // The insertion point snaps to the first sampled arc point within 10 device units,
            // with depth ignored, and the midpoint slot moves with it.
            if (temp.offset(p).norm() < 10.0) {
                this.definingPoints.points[this.insertionIndex].setPoint(arcPoint);
                this.definingPoints.points[5].setPoint(arcPoint);
                break;
            }
        }

        // When nothing snapped, point 5 goes back to the true arc midpoint, so the leader starts
        // from the arc.
        if (!this.definingPoints.points[this.insertionIndex].equals(this.definingPoints.points[5])) {
            this.definingPoints.points[5].setPoint(this.computeArcMidpoint());
        }
    }

    private double angleBetween(PAN_CtlPoint a, PAN_CtlPoint b) {
        PAN_CtlPoint A = new PAN_CtlPoint(a);
        double cosAngle = A.dot(b);
        return Math.acos(cosAngle > 1.0 ? 1 : (cosAngle < -1.0 ? -1 : cosAngle));
    }

}
