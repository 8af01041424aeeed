/*
 * Records an angle measured in 3D between two legs that meet at an apex, and draws it as two leg
 * lines, an arc between them and a text label placed on or near the arc. All geometry lives in the
 * inherited vertices polygon: indices 0 and 2 are the leg points, 1 the apex, 3 and 4 the arc end
 * points at a common radius, 5 the arc midpoint and insertionIndex the label insertion point.
 * addPoint builds the first three points and derives the rest, movePoint then sets the arc radius
 * from the pointer, and endMovePoint or a further addPoint calls finishCreation. Grip edits,
 * scaling and reading all rebuild points 3 to 6 from the apex, and read needs readHeader to run
 * before readMeasure.
 */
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

    /**
     * Index in vertices of the label insertion point; the default 6 is the slot that addPoint
     * fills right after the arc midpoint, and an Angle3DSpec can replace it.
     */
    private int insertionIndex = 6;
    /**
     * isEntityHit resets this to -1, then sets 1 for a label or leader-line hit and 0 for a leg
     * hit; setEntityControlPoints reads it to choose between moving the label and resizing the
     * arc.
     */
    private int lastHit = -1;
    /**
     * Signed angles of the first and second leg measured from an in-plane reference axis; computed
     * in addPoint, then only copied, saved and restored here.
     */
    private double startAngle = 0.0;
    private double endAngle = 0.0;
    /**
     * Creation type set by addPoint; while it is 100, repeated points are refused and the leg
     * points get handles.
     */
    private short angleType = 100;
    /**
     * Unit normal of the plane through both legs, from their cross product in addPoint;
     * writeMeasure writes a fixed vector in its place when it is null.
     */
    private PAN_CtlPoint normal = null;

    /**
     * Symbol text used as the profile fallback in finishCreation when no angle symbol list is
     * configured.
     */
    private char defaultSymbol = 0x03B1;

    // constructor
    public Markup3DAngle() {
        // Angle measures are not planar, and the angle unit starts at 1, the unit computeAngle
        // converts into through Units.convertAngleUnit.
        this.planarMeasure = false;
        this.setAngleUnit(1);
    }

    /**
     * Copies the arc angles, the type and a new point built from the source normal; insertionIndex
     * and lastHit keep their field defaults.
     */
    public Markup3DAngle(Markup3DAngle markupAngle) {
        super(markupAngle);
        this.planarMeasure = false;
        this.startAngle = markupAngle.startAngle;
        this.endAngle = markupAngle.endAngle;
        this.angleType = markupAngle.angleType;
        this.normal = new PAN_CtlPoint(markupAngle.normal);
        this.setAngleUnit(markupAngle.getAngleUnit());
    }

    /**
     * The spec is applied first, so its fields replace the defaults, and then the angle unit is
     * set to 1.
     */
    public Markup3DAngle(MarkupEntitySpec entitySpec) {
        this.setEntitySpec(entitySpec);
        this.planarMeasure = false;
        this.setAngleUnit(1);
    }

    /**
     * @notification To copy this entity in a portable manner 
     */
    public MarkupEntityImpl copyEntity() {
        // Goes through the copy constructor, so the copy holds its own normal point.
        return (new Markup3DAngle(this));
    }

    /**
     * @notification Sets entity specification on this entity 
     */
    public void setEntitySpec(MarkupEntitySpec entitySpec) {
        super.setEntitySpec(entitySpec);
        // Only an Angle3DSpec carries the angle-specific fields; any other spec leaves them as
        // they were.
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
        // The base spec is wrapped in an Angle3DSpec and the six angle fields are added, the same
        // six that setEntitySpec reads back.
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
        // A null target, an entity with empty bounds or one without vertices is ignored, so
        // scaleEntity always gets two usable ranges.
        if (range == null) {
            return;
        }

        PAN_CtlRange boundingRect = this.getEntityBoundingRect();
        if (boundingRect == null || boundingRect.isEmpty() || this.vertices == null) {
            return;
        }

        this.scaleEntity(range, boundingRect);
    }

    /**
     * Scales the arc about the apex by the larger of the width and height ratios: with an old
     * range 100 by 50 and a new one 200 by 75, sc.x is 2, sc.y is 1.5 and sc.z is 2, so an arc end
     * 10 units from the apex moves to 20. The leg points and apex stay put, and the label bounds
     * grow by the same sc.z.
     */
    protected void scaleEntity(PAN_CtlRange newDefiningPointRegion, PAN_CtlRange oldDefiningPointRegion) {
        PAN_CtlPoint sc = new PAN_CtlPoint();
        sc.x = newDefiningPointRegion.getWidth() / oldDefiningPointRegion.getWidth();
        sc.y = newDefiningPointRegion.getHeight() / oldDefiningPointRegion.getHeight();

        // A 0/0 ratio gives NaN; scaling is then skipped instead of spreading NaN into the points.
        if (Double.isNaN(sc.x) || Double.isNaN(sc.y)) {
            return;
        }
        // Ratios near zero are raised to 1E-4 so the arc points keep a nonzero distance from the
        // apex and can still be normalized on a later scale.
        if (Math.abs(sc.x) < 1E-4) {
            sc.x = 1E-4;
        }
        if (Math.abs(sc.y) < 1E-4) {
            sc.y = 1E-4;
        }
        sc.z = Math.max(sc.x, sc.y);

        // Each scaled point is made apex-relative, its length multiplied by sc.z along its own
        // direction, and moved back.
        this.vertices.points[3].subtract(this.vertices.points[1]);
        double dist = this.vertices.points[3].norm();
        this.vertices.points[3].normalize().scale(dist * sc.z);
        this.vertices.points[3].translate(this.vertices.points[1]);

        this.vertices.points[4].subtract(this.vertices.points[1]);
        dist = this.vertices.points[4].norm();
        this.vertices.points[4].normalize().scale(dist * sc.z);
        this.vertices.points[4].translate(this.vertices.points[1]);

        // The midpoint is derived from points 3 and 4, so it must be rebuilt after both are
        // scaled; the insertion point is scaled on its own afterwards.
        vertices.points[5].setPoint(computeArcMidpoint());

        this.vertices.points[this.insertionIndex].subtract(this.vertices.points[1]);
        dist = this.vertices.points[this.insertionIndex].norm();
        this.vertices.points[this.insertionIndex].normalize().scale(dist * sc.z);
        this.vertices.points[this.insertionIndex].translate(this.vertices.points[1]);
        
        // The stored bounds are dropped once the points have moved.
        this.vertices.bounds = null;
        // The label rectangle, joined with the second label's when two-sided, is scaled and given
        // back to the first label, whose font then becomes the entity font.
        PAN_CtlRange newboundingRect = this.label.getEntityBoundingRect();
        if (this.isTwoSided()) {
            newboundingRect.add(this.secondLabel.getEntityBoundingRect());
        }
        newboundingRect.scale(sc.z);
        this.label.setEntityBoundingRect(newboundingRect);

        this.setFont(this.label.getFont());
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
        // The range spans the apex, both arc ends, the arc midpoint and slot 6; the leg points 0
        // and 2 are left out.
        PAN_CtlRange range = null;
        if (this.vertices.npoints > 1) {
            range = new PAN_CtlRange(this.vertices.points[1], this.vertices.points[1]);
            range.add(this.vertices.points[3]);
            range.add(this.vertices.points[4]);
            range.add(this.vertices.points[5]);
            range.add(this.vertices.points[6]);
        }

        if (range != null) {
            // Converted to device space before the labels' device bounds are joined in.
            this.getMarkupBean().getPageTransform().transform(range);
        }

        if (this.label != null) {
            PAN_CtlRange notesRange = this.label.getEntityDeviceBoundingRect();
            if (notesRange != null) {
                if (range == null) {
                    range = notesRange;
                } else {
                    range.add(notesRange);
                }
            }
            if (this.isTwoSided()) {
                PAN_CtlRange predRange = this.secondLabel.getEntityDeviceBoundingRect();
                if (predRange != null) {
                    range.add(predRange);
                }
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
        // Starts from the device bounds, which already include the labels, and maps them back to
        // world coordinates through the bean.
        PAN_CtlRange range = this.getEntityDeviceBoundingRect();
        if (range != null) {
            this.getMarkupBean().deviceToWorld(range);
        }
        return range;
    }

    /**
     * @notification Gets the grip positions for this entity.
     */
    public PAN_CtlPolygon getEntityControlPoints() {
        // The label corners go in the order min-min, max-min, max-max, min-max, so each corner's
        // diagonal partner is two steps away; they are in device space and converted to world
        // coordinates before the arc midpoint and insertion point are appended after them as the
        // last two grips.
        PAN_CtlPolygon grips = new PAN_CtlPolygon(6);
        if (this.label != null) {
            PAN_Rectangle rectangle = this.label.getDeviceBounds();
            if (this.isTwoSided()) {
                rectangle.add(this.secondLabel.getDeviceBounds());
            }

            grips.addPoint(rectangle.getMinX(), rectangle.getMinY());
            grips.addPoint(rectangle.getMaxX(), rectangle.getMinY());
            grips.addPoint(rectangle.getMaxX(), rectangle.getMaxY());
            grips.addPoint(rectangle.getMinX(), rectangle.getMaxY());
        }
        // converts back to world coordinates, the grip point is in world coordinates
        this.getMarkupBean().getPageTransform().inverseTransform(grips);
        grips.addPoint(vertices.points[5]);
        grips.addPoint(vertices.points[this.insertionIndex]);
        return grips;
    }

    /**
     * @notification Stretches this entity on the given grip point
     */
    public void setEntityControlPoints(PAN_CtlPolygon grips, int gripIndex) {
        // Grips 0 to 3 resize the label: the dragged corner and its diagonal partner, (gripIndex +
        // 2) mod 4 so 0 pairs with 2 and 3 with 1, span the new label rectangle in 2D. Any other
        // index edits the arc or the label position.
        switch (gripIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                PAN_CtlPolygon rectPoly = new PAN_CtlPolygon();
                int oppIndex = gripIndex + 2;
                if (oppIndex > 3)
                    oppIndex -= 4;
                rectPoly.addPoint(grips.points[gripIndex]);
                rectPoly.addPoint(grips.points[oppIndex]);
                this.getMarkupBean().projectTo2D(rectPoly);
                this.label.setBoundingRect(rectPoly.getBounds());
                this.setFont(this.label.getFont());
                break;
            default:
                // When the last hit was the label or leader line and the grip is the insertion
                // point (5) or none, the insertion point follows the pointer; otherwise grip 4
                // sets a new arc radius.
                if ((this.lastHit == 1) && (gripIndex < 0 || gripIndex == 5)) {
                    this.vertices.points[this.insertionIndex].setPoint(grips.points[5]);

                    // The new insertion point takes the page-space depth of the arc midpoint, so
                    // in 3D it sits at the arc's depth under the pointer before snapToArc tests it
                    // against the arc.
                    PAN_CtlPoint newInsert = new PAN_CtlPoint(this.vertices.points[5]);
                    newInsert = this.toPageCoords(newInsert, newInsert);
                    double z_coord = newInsert.z;
                    newInsert.setPoint(this.vertices.points[this.insertionIndex]);
                    newInsert = this.toPageCoords(newInsert, newInsert);
                    newInsert.z = z_coord;
                    this.vertices.points[this.insertionIndex].setPoint(this.toWorldCoords(newInsert, newInsert));
                    this.snapToArc();
                } else {
                    // The new radius is the distance from the apex to grip 4: with the apex at the
                    // origin and grip 4 dragged to (0, 6, 0), an arc end at (4, 0, 0) moves to (6,
                    // 0, 0).
                    PAN_CtlPoint offset = new PAN_CtlPoint(this.vertices.points[1]);
                    offset.subtract(grips.points[4]);
                    double dist = offset.norm();
                    offset.setPoint(this.vertices.points[1]);

                    this.vertices.points[3].subtract(offset);
                    this.vertices.points[3].normalize().scale(dist);
                    this.vertices.points[3].translate(offset);

                    this.vertices.points[4].subtract(offset);
                    this.vertices.points[4].normalize().scale(dist);
                    this.vertices.points[4].translate(offset);

                    // The label's offset from the old midpoint is kept, so after the midpoint
                    // moves the insertion point is placed at the same offset from the new one.
                    offset.setPoint(this.vertices.points[this.insertionIndex]);
                    offset.subtract(this.vertices.points[5]);

                    this.vertices.points[5].setPoint(computeArcMidpoint());

                    this.vertices.points[this.insertionIndex].setPoint(this.vertices.points[5]);
                    this.vertices.points[this.insertionIndex].translate(offset);
                }
                break;
        }
    }

    /**
     * @notification Adds a point to this markup object to edit it
     * @param pt the point to add
     */
    public void addPoint(PAN_CtlPoint pt) {
        // Single-point creation uses type 100, the type that refuses repeated points.
        this.addPoint(pt, 1, 100);
    }

    public void addPoint(PAN_CtlPoint pt, int count, int type) {
        // Each of the first three calls adds one point; once the apex and both legs exist, a
        // further call ends creation instead.
        if (this.vertices.npoints <= 2) {
            CGraphics2D graphics = this.getCreationGraphics();
            try {
                // For type 100 a point equal to one already placed is refused, and the finally
                // block still disposes the graphics on that early return.
                this.angleType = (short) type;
                if (this.angleType == 100) {
                    if (!this.isDistinctPoint(pt)) {
                        return;
                    }
                }
                // The shape is drawn with the creation graphics both before and after the vertices
                // change.
                this.drawShape(graphics);
                this.vertices.addPoint(pt);

                // After the third point the derived points are appended: copies of point 2 and
                // point 0 become arc ends 3 and 4, then the midpoint twice for slots 5 and 6.
                if (this.vertices.npoints > 2) {
                    this.vertices.addPoint(this.vertices.points[2]);
                    this.vertices.addPoint(this.vertices.points[0]);

                    // subtract changes points 3 and 4 in place, but both are reset from the legs
                    // just below, so only the leg lengths d1 (leg 2) and d2 (leg 0) are kept.
                    double d1 = this.vertices.points[3].subtract(this.vertices.points[1]).norm();
                    double d2 = this.vertices.points[4].subtract(this.vertices.points[1]).norm();

                    // The caller's pt is overwritten with the apex and reused as a scratch point.
                    pt.setPoint(this.vertices.points[1]);

                    this.vertices.points[3].setPoint(this.vertices.points[2]);
                    this.vertices.points[4].setPoint(this.vertices.points[0]);

                    // The arc end on the shorter leg is pushed out to the longer leg's length so
                    // both ends share one radius: with the apex at the origin, point 0 at (4, 0,
                    // 0) and point 2 at (0, 2, 0), d1 is 2 and d2 is 4, so point 3 becomes (0, 4,
                    // 0).
                    if (d1 < d2) {
                        this.vertices.points[3].subtract(pt);
                        this.vertices.points[3].normalize().scale(d2);
                        this.vertices.points[3].translate(pt);
                    } else {
                        this.vertices.points[4].subtract(pt);
                        this.vertices.points[4].normalize().scale(d1);
                        this.vertices.points[4].translate(pt);
                    }

                    pt.setPoint(this.computeArcMidpoint());

                    // Slots 5 and 6 both start at the arc midpoint, so the label first sits on the
                    // arc.
                    this.vertices.addPoint(pt);
                    this.vertices.addPoint(pt);

                    // a and b are the unit leg directions; their cross product is written into the
                    // existing normal point.
                    PAN_CtlPoint a = new PAN_CtlPoint(this.vertices.points[0]).subtract(this.vertices.points[1]).normalize();
                    PAN_CtlPoint b = new PAN_CtlPoint(this.vertices.points[2]).subtract(this.vertices.points[1]).normalize();

                    this.normal = (a.cross(b, this.normal)).normalize();
                    // The reference axis is z cross normal, which lies in the angle's plane; when
                    // the normal is parallel to z that product is zero and the axis falls back to
                    // (normal.z, 0, 0).
                    PAN_CtlPoint axis = (new PAN_CtlPoint(0, 0, 1)).cross(this.normal);
                    if (axis.equals(new PAN_CtlPoint())) {
                        axis.setPoint(this.normal.z, 0, 0);
                    }
                    axis.normalize();

                    // gravAxis completes an in-plane basis with axis, and its sign gives each leg
                    // angle its sign: for a = (1, 0, 0) and b = (0, 1, 0) the normal is (0, 0, 1),
                    // the axis falls back to (1, 0, 0), gravAxis is (0, 1, 0), so startAngle is 0
                    // and endAngle is π/2.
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
        // Before the apex and legs exist only a redraw happens, and only for type 100; true is
        // returned only when the arc was resized.
        if (this.vertices.npoints > 2 || this.angleType == 100) {
            CGraphics2D graphics = this.getCreationGraphics();
            try {
                if (this.vertices.npoints > 2) {
                    this.drawShape(graphics);

                    // The pointer is moved to the page depth of the arc midpoint and back to world
                    // coordinates, so its distance from the apex is taken at the arc's depth; pt
                    // itself is changed in place.
                    PAN_CtlPoint referenceArcPoint = this.computeArcMidpoint();
                    referenceArcPoint = this.toPageCoords(referenceArcPoint, referenceArcPoint);
                    double z_coord = referenceArcPoint.z;

                    pt = this.toPageCoords(pt, pt);
                    pt.z = z_coord;
                    pt = this.toWorldCoords(pt, pt);

                    // The distance from the apex to that point becomes the new radius for both arc
                    // ends.
                    referenceArcPoint.setPoint(this.vertices.points[1]);
                    referenceArcPoint.subtract(pt);
                    double dist = referenceArcPoint.norm();
                    referenceArcPoint.setPoint(this.vertices.points[1]);

                    this.vertices.points[3].subtract(referenceArcPoint);
                    this.vertices.points[3].normalize().scale(dist);
                    this.vertices.points[3].translate(referenceArcPoint);

                    this.vertices.points[4].subtract(referenceArcPoint);
                    this.vertices.points[4].normalize().scale(dist);
                    this.vertices.points[4].translate(referenceArcPoint);

                    referenceArcPoint.setPoint(this.vertices.points[this.insertionIndex]);
                    referenceArcPoint.subtract(this.vertices.points[5]);

                    // The midpoint is rebuilt from the new ends and the insertion point moved onto
                    // it, so during creation the label stays on the arc.
                    this.vertices.points[5].setPoint(this.computeArcMidpoint());

                    this.vertices.points[this.insertionIndex].setPoint(this.vertices.points[5]);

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
        // Creation can only finish once the apex and both legs exist.
        if (this.vertices.npoints > 2) {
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
        // Index 2 only switches the bean's action mode; any other index aborts the entity. false
        // is always returned.
        if (ptIndex == 2) {
            this.getMarkupBean().setActionMode('S');
        } else {
            this.abort();
        }
        return false;
    }

    /**
     * @notification End this markup object creation process
     */
    public void endPoint(PAN_CtlPoint pt) {
        // With every slot up to the insertion point present the entity is finished; otherwise the
        // bean's action mode is changed.
        if (this.vertices.npoints > this.insertionIndex) {
            this.endMovePoint(pt, 0);
        } else {
            this.getMarkupBean().setActionMode('A');
        }
    }

    /**
     * @notification Draws the complete angle shape
     * @param g Graphics2D 
     */
    public void drawShape(CGraphics2D g) {
        // A complete angle draws handles, the label with its leader line, both legs and the arc;
        // with fewer points only handles are drawn.
        if (this.vertices.npoints > 2) {
            PAN_Rectangle bounds = null;
            PAN_CtlPoint p1 = new PAN_CtlPoint(this.vertices.points[1]);
            this.drawHandle(g, p1);

            // For type 100 the two leg points get handles as well as the apex.
            if (this.angleType == 100) {
                p1.setPoint(this.vertices.points[0]);
                this.drawHandle(g, p1);

                p1.setPoint(this.vertices.points[2]);
                this.drawHandle(g, p1);
            }

            PAN_CtlPoint[] points = this.vertices.points;
            PAN_CtlPolygon polyLine = new PAN_CtlPolygon(2);
            polyLine.npoints = 0;

            // The label is updated before its world bounds are taken, and those bounds go to each
            // drawPolyline call; bounds stays null without a label.
            if (this.label != null) {
                this.label.setFont(this.getFont());
                this.updateInsertionPoint();
                bounds = this.label.computeWorldBounds();
                if (this.isTwoSided()) {
                    bounds.add(this.secondLabel.computeWorldBounds());
                }

                // Leader line from the arc midpoint to the label insertion point.
                polyLine.npoints = 0;
                polyLine.addPoint(vertices.points[5]);
                polyLine.addPoint(points[this.insertionIndex]);
                this.getMarkupBean().projectTo2D(polyLine);
                g.drawPolyline(polyLine, bounds, false, false);

                this.applyLabelTransform(g, bounds);
                this.label.drawShape(g);
                if (this.isTwoSided()) {
                    this.secondLabel.drawShape(g);
                }
            }

            // Each leg runs from the apex to an arc end, which drawArrowHeads pushes 5 page units
            // further out before the line is projected to 2D.
            polyLine.npoints = 0;
            polyLine.addPoint(points[1]);
            polyLine.addPoint(points[4]);
            this.drawArrowHeads(polyLine);
            this.getMarkupBean().projectTo2D(polyLine);
            g.drawPolyline(polyLine, bounds, false, false);

            polyLine.npoints = 0;
            polyLine.addPoint(points[1]);
            polyLine.addPoint(points[3]);
            this.drawArrowHeads(polyLine);
            this.getMarkupBean().projectTo2D(polyLine);
            g.drawPolyline(polyLine, bounds, false, false);

            // The arc is drawn from sampled points, with an arrow size computed from the entity
            // spec and line width.
            Enumeration arcPoints = this.getArcPoints();
            polyLine.npoints = 0;
            while (arcPoints.hasMoreElements()) {
                polyLine.addPoint((PAN_CtlPoint) arcPoints.nextElement());
            }
            this.getMarkupBean().projectTo2D(polyLine);
            g.drawPolyline(polyLine, bounds, true, true, this.getArrowSize(g, this.getEntitySpec(), getLineWidth()));
        } else {
            // While creating, handles are drawn in white in paint mode, and the previous color is
            // put back afterwards.
            Color color = g.getColor();
            g.setPaintMode();

            g.setColor(Color.white);
            PAN_CtlPoint dest = new PAN_CtlPoint();
            // For type 100 every placed point gets a handle; otherwise only the apex, once it
            // exists.
            if (this.angleType == 100) {
                for (int i = 0; i < this.vertices.npoints; i++) {
                    dest.setPoint(this.vertices.points[i]);
                    this.drawHandle(g, dest);
                }
            } else {
                if (this.vertices.npoints > 1) {
                    dest.setPoint(this.vertices.points[1]);
                    this.drawHandle(g, dest);
                }
            }
            g.setColor(color);
        }
    }

    protected void finishCreation() {
        // The unit chosen in the bean, if any, replaces the angle unit before the label text is
        // built from it.
        UnitSelection unit = this.getMarkupBean().getUnitSelection();

        if (unit != null) {
            this.setAngleUnit(unit.getUnit());
        }

        if (this.label != null) {
            if (this.vertices.npoints > 1) {
                this.updateText(true);
                this.updateInsertionPoint();

            }
        }

        // When the profile has no angle symbol list, the selected symbol comes from the profile,
        // with defaultSymbol as the fallback.
        String[] prefs = getSymbolList("AngleSymbolList");
        if (prefs == null || prefs.length == 0) {
            setSelectedSymbol(getMarkupBean().getProfile()
                    .getString("Markup Options", "AngleSelectedSymbol", this.defaultSymbol + ""));
        }
        // The bean is told of success last, after the text and symbol are set.
        getMarkupBean().entityCreationSucceeded();
    }

    /**
     * The hit square has half-side max(2, lineWidth / 2 + 1) and is centered on p: a line width of
     * 6 gives a square 8 units wide, a width of 1 the minimum of 4.
     */
    protected final PAN_Rectangle createHitRectangle(PAN_CtlPoint p) {
        double delta = Math.max(2.0, 0.5 * this.getLineWidth() + 1.0);
        double side = 2 * delta;
        PAN_Rectangle hitRect = new PAN_Rectangle(-delta, -delta, side, side);
        hitRect.translate(p.x - hitRect.getCenterX(), p.y - hitRect.getCenterY());
        return hitRect;
    }

    public boolean isEntityHit(PAN_CtlPoint p) {
        PAN_CtlPoint p1 = new PAN_CtlPoint(p);
        // The test point is copied and moved to page coordinates, where label bounds and the
        // transformed polygons are compared.
        PAN_Rectangle r = this.createHitRectangle(this.toPageCoords(p1, p1));
        this.lastHit = -1;
        // The insertion point is pushed to the label first, so its bounds match the current
        // geometry.
        this.updateInsertionPoint();

        boolean hit = this.label != null && this.label.getDeviceBounds().intersects(r)
                || this.secondLabel != null && this.secondLabel.getDeviceBounds().intersects(r);

        if (hit) {
            this.lastHit = 1;
            return true;
        } else {
            return this.hitTestPolygons(r);
        }
    }

    public boolean isEntityReached(PAN_CtlRange range) {
        // Works on a copy of the range in page coordinates and does not reset lastHit.
        PAN_CtlRange r1 = new PAN_CtlRange(range);
        this.getMarkupBean().getPageTransform().transform(r1);
        PAN_Rectangle hitRect = this.getReachRect(r1);

        boolean hit = this.label != null && this.label.getDeviceBounds().intersects(hitRect)
                || this.secondLabel != null && this.secondLabel.getDeviceBounds().intersects(hitRect);

        if (hit) {
            return true;
        } else {
            return this.hitTestPolygons(hitRect);
        }
    }

    protected int getRequiredPoints() {
        return 0;
    }

    protected double getAngleValue() {
        return this.computeAngle(this.getAngleUnit());
    }

    /**
     * Returns the insertion point projected to 2D; before that slot exists, a point from the
     * no-argument constructor is returned.
     */
    protected PAN_CtlPoint getVertexPoint() {
        PAN_CtlPoint p = new PAN_CtlPoint();
        if (vertices != null && vertices.npoints > this.insertionIndex) {
            p.setPoint(vertices.points[this.insertionIndex]);
            this.getMarkupBean().projectTo2D(p);
        }
        return p;
    }

    /**
     * Creates the notes if needed and places them at the insertion point.
     * 
     * @param insertFlag whether the notes text is replaced by the measured value
     */
    protected void updateText(boolean insertFlag) {
        // The label is created on demand; its text is replaced by the measured value only when
        // insertFlag is set, with the unit name when units are shown.
        if (this.label == null) {
            this.createLabel();
        }

        if (this.label != null) {
            this.updateInsertionPoint();
            if (insertFlag) {
                this.label.setText(this.getValueString(this.hasUnits()));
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
            // The unit name is appended directly after the number, without a space.
            value += this.getUnitName();
        }

        return value;
    }

    public boolean isFireable() {
        return true;
    }

    public final boolean showDialog() {
        // On confirmation of an editable entity, font, unit and symbol settings are applied, the
        // label text becomes the dialog value plus a space and the unit name when shown, and the
        // chosen symbol is stored in the profile. The confirmed state is returned even for a
        // read-only entity.
        MeasureDialog2 angleDlg = new MeasureDialog2(this.getOwnerFrame(), "ANGLE");

        angleDlg.setMarkupColor(this.getDrawColor());
        angleDlg.setMarkupFillColor(this.getFillColor());
        angleDlg.setLocationComponent(this.getMarkupBean().getGraphicsSource());
        angleDlg.setSelectedUnit(this.getAngleUnit());
        angleDlg.setValue(this.getDisplayText());
        angleDlg.setFont(this.getFont());
        angleDlg.setSymbolChecked(this.hasUnits());
        String[] symbolList = getSymbolList("AngleSymbolList");
        if (symbolList != null) {
            angleDlg.setSymbolChoices(symbolList);
        }
        angleDlg.setSymbol(this.getSymbolName());
        angleDlg.lockControls(this.isReadOnly());
        angleDlg.show();

        if (angleDlg.isConfirmed() && !this.isReadOnly()) {
            this.setFont(angleDlg.getTextFont());
            this.setAngleUnit(angleDlg.getSelectedUnit());
            this.setDefaultUnit(angleDlg.getSelectedUnit());

            this.setUnitsShown(angleDlg.isSymbolChecked());

            String value = angleDlg.getValue();
            if (this.hasUnits()) {
                value += " " + this.getUnitName();
            }
            this.label.setText(value);

            this.setSelectedSymbol(angleDlg.getSymbol());
            this.getMarkupBean().getProfile().addString("Markup Options", "AngleSelectedSymbol", angleDlg.getSymbol());
        }

        return angleDlg.isConfirmed();
    }

    public String getUDEName() {
        return "ude_angd.dll";
    }

    public void read(ConvertedInputStream inputStream) throws IOException {
        // readHeader creates the label, which readMeasure needs for the insertion point, so the
        // header must be read first.
        int savedVersion = this.readHeader(inputStream);
        this.readMeasure(inputStream);
        this.readMeasureUnit(inputStream, savedVersion);

        // Bit 0x20, set by writeMeasureHeader for two-sided entities, marks that a symbol follows.
        if ((savedVersion & 0x20) != 0) {
            this.readMeasureSymbol(inputStream, savedVersion);
        }

        // The stored text is the value without units, so the unit name is appended here with a
        // space when units are shown.
        if (this.hasUnits()) {
            String value = this.label.getText();
            value = value + " " + this.getUnitName();
            this.label.setText(value);
        }
    }

    /**
     * Reads the layout written by writeMeasure: three points in the order leg 0, arc midpoint, leg
     * 2, then the apex, two angles and the normal. The arc ends start as copies of the legs, the
     * saved midpoint lands in slot 5, and slot 1 is then overwritten with the apex.
     */
    public void readMeasure(ConvertedInputStream stream) throws IOException {

        this.angleType = stream.readShort();
        short nPoints = stream.readShort();
        for (int i = 0; i < nPoints; i++) {
            this.vertices.addPoint(stream.readPoint());
        }

        vertices.addPoint(vertices.points[2]);
        this.vertices.addPoint(this.vertices.points[0]);
        this.vertices.addPoint(this.vertices.points[1]);

        // The radius is the distance from the apex to the saved midpoint, and both arc ends are
        // moved to that distance along their legs.
        PAN_CtlPoint p = stream.readPoint();
        this.vertices.points[1].setPoint(p);
        p.subtract(vertices.points[5]);

        double dist = p.norm();
        p.setPoint(this.vertices.points[1]);

        this.vertices.points[3].subtract(p);
        this.vertices.points[3].normalize().scale(dist);
        this.vertices.points[3].translate(p);

        this.vertices.points[4].subtract(p);
        this.vertices.points[4].normalize().scale(dist);
        this.vertices.points[4].translate(p);

        this.startAngle = stream.readDouble();
        this.endAngle = stream.readDouble();
        this.normal = stream.readPoint();
        // Slot 6 is taken from the label's insertion point, which readHeader set.
        this.vertices.addPoint(this.label.getInsertionPoint2());
    }

    /**
     * Points are written as leg 0, arc midpoint, leg 2, apex; the arc ends are not stored, since
     * readMeasure rebuilds them from the legs and the midpoint distance.
     */
    public void writeMeasure(ConvertedOutputStream stream) throws IOException {
        stream.writeShort(this.angleType);
        stream.writeShort((short) 3);
        stream.writePoint(vertices.points[0]);
        stream.writePoint(vertices.points[5]);
        stream.writePoint(vertices.points[2]);
        stream.writePoint(vertices.points[1]);
        stream.writeDouble(this.startAngle);
        stream.writeDouble(this.endAngle);

        if (this.normal != null) {
            stream.writePoint(this.normal);
        } else {
            stream.writePoint(new PAN_CtlPoint(0.0, 0.0, 0.1));
        }
    }

    protected int readHeader(ConvertedInputStream inputStream) throws IOException {
        int savedVersion = inputStream.readInt();
        // Bit 2 of the stored version tells whether units are shown.
        this.setUnitsShown((savedVersion & 2) != 0);

        if (this.label == null) {
            this.createLabel();
        }

        this.readProperties(inputStream);
        this.label.setInsertionPointValue(inputStream.readPoint());
        this.label.setText(this.readString(inputStream));
        return savedVersion;
    }

    public void writeMeasureHeader(ConvertedOutputStream outputStream) throws IOException {
        // The version starts at 1, with bit 2 for shown units and bit 0x20 for a two-sided entity,
        // so both set gives 0x23. The insertion point and the display text without units follow
        // the properties.
        int version = 1;
        if (this.hasUnits()) {
            version |= 2;
        }
        if (this.isTwoSided()) {
            version |= 0x20;
        }

        outputStream.writeInt(version);
        this.writeProperties(outputStream);

        outputStream.writePoint(vertices.points[this.insertionIndex]);

        writeString(outputStream, this.getDisplayText());
    }

    /**
     * Determines if the hit rectangle touches one of the defining lines or the arc.
     * 
     * @param hitRect hit rectangle
     */
    private boolean hitTestPolygons(PAN_Rectangle hitRect) {

        // Tests the legs (lastHit 0), then the leader line (lastHit 1), then the arc, which leaves
        // lastHit as it was, each after converting to page coordinates.
        PAN_CtlPolygon polygon = new PAN_CtlPolygon();
        // The legs are tested as one polyline from arc end 3 through the apex to arc end 4, the
        // same segments drawShape draws.
        polygon.addPoint(vertices.points[3]);
        polygon.addPoint(vertices.points[1]);
        polygon.addPoint(vertices.points[4]);

        this.getMarkupBean().getPageTransform().transform(polygon);
        if (polygon.intersectsBorder(hitRect, false)) {
            this.lastHit = 0;
            return true;
        }

        polygon.npoints = 0;
        polygon.addPoint(vertices.points[5]);
        polygon.addPoint(vertices.points[6]);

        this.getMarkupBean().getPageTransform().transform(polygon);
        if (polygon.intersectsBorder(hitRect, false)) {
            this.lastHit = 1;
            return true;
        }

        polygon.npoints = 0;
        Enumeration arcPoints = this.getArcPoints();
        while (arcPoints.hasMoreElements()) {
            polygon.addPoint((PAN_CtlPoint) arcPoints.nextElement());
        }

        this.getMarkupBean().getPageTransform().transform(polygon);
        return polygon.intersectsBorder(hitRect, false);
    }

    private PAN_CtlPoint toPageCoords(PAN_CtlPoint source, PAN_CtlPoint dest) {
        return (this.getMarkupBean().getPageTransform().transform(source, dest));
    }

    private PAN_CtlPoint toWorldCoords(PAN_CtlPoint source, PAN_CtlPoint dest) {
        return (this.getMarkupBean().getPageTransform().inverseTransform(source, dest));
    }

    /**
     * Builds an in-plane basis at the apex: S along arc end 4 at radius R, the larger arc-end
     * distance, and T perpendicular to it toward arc end 3 from (P × Q) × P. The result is apex +
     * S cos(θ/2) + T sin(θ/2), θ being the angle between the ends: for ends (4, 0, 0) and (0, 4,
     * 0) about the origin, T is (0, 4, 0) and the midpoint is about (2.83, 2.83, 0).
     */
    private PAN_CtlPoint computeArcMidpoint() {
        double step = Math.PI / 18;
        PAN_CtlPoint P = new PAN_CtlPoint(this.vertices.points[4]);
        PAN_CtlPoint Q = new PAN_CtlPoint(this.vertices.points[3]);
        double R = Math.max(P.subtract(this.vertices.points[1]).norm(), Q.subtract(this.vertices.points[1]).norm());
        PAN_CtlPoint S = new PAN_CtlPoint(P).normalize().scale(R);
        PAN_CtlPoint T = (P.cross(Q).cross(P)).normalize().scale(R);
        // Parallel ends give a zero cross product, so T is replaced by S turned a quarter turn in
        // the x-y plane.
        if (T.norm() == 0) {
            T.setPoint(-S.y, S.x, S.z);
        }
        P.normalize();
        Q.normalize();
        double angle = Math.acos(P.dot(Q));
        while (angle < 0) {
            angle += 2 * Math.PI;
        }
        angle /= 2;
        P.setPoint(this.vertices.points[1]);
        P.add(S, Math.cos(angle)).add(T, Math.sin(angle));
        return P;
    }

    /**
     * Uses the same basis as computeArcMidpoint and samples from arc end 4 over the full angle
     * toward arc end 3 in steps of π/18.
     */
    private Enumeration getArcPoints() {
        double step = Math.PI / 18;
        PAN_CtlPoint[] P = new PAN_CtlPoint[2];
        P[0] = new PAN_CtlPoint(this.vertices.points[4]);
        P[1] = new PAN_CtlPoint(this.vertices.points[3]);
        double R = Math.max(P[0].subtract(this.vertices.points[1]).norm(), P[1].subtract(this.vertices.points[1]).norm());
        PAN_CtlPoint S = new PAN_CtlPoint(P[0]).normalize().scale(R);
        PAN_CtlPoint T = (P[0].cross(P[1]).cross(P[0])).normalize().scale(R);
        if (T.norm() == 0) {
            T.setPoint(-S.y, S.x, S.z);
        }
        P[0].normalize();
        P[1].normalize();
        double angle = Math.acos(P[0].dot(P[1]));
        return Maths.getArcPoints(this.vertices.points[1], S, T, 0, angle, step);
    }

    /**
     * The insertion point is projected to 2D before it reaches the label, and the label properties
     * are refreshed afterwards.
     */
    private void updateInsertionPoint() {
        if (this.label != null) {
            PAN_CtlPoint temp = new PAN_CtlPoint(this.vertices.points[this.insertionIndex]);
            this.getMarkupBean().projectTo2D(temp);
            this.label.setInsertionPointValue(temp);
            this.updateLabelProperties();
        }
    }

    /**
     * The angle comes from the unit leg directions with the dot product clamped to [-1, 1], since
     * rounding can push it just outside the domain of acos: legs along (1, 0, 0) and (0, 1, 0)
     * give π/2. Unit 0 returns that radian value, unit 1 converts it, and any other unit is reset
     * to 0 while the radian value is returned.
     */
    private double computeAngle(int measurementUnit) {
        PAN_CtlPoint angleVectorA = new PAN_CtlPoint(this.vertices.points[0]);
        PAN_CtlPoint angleVectorB = new PAN_CtlPoint(this.vertices.points[2]);
        angleVectorA.subtract(this.vertices.points[1]);
        angleVectorB.subtract(this.vertices.points[1]);

        angleVectorA.normalize();
        angleVectorB.normalize();
        double dot = angleVectorA.dot(angleVectorB);
        double value = Math.acos(dot > 1.0 ? 1 : (dot < -1.0 ? -1 : dot));

        if (measurementUnit == 1) {
            value = Units.convertAngleUnit(value, 0, 1);
        } else if (measurementUnit != 0) {
            this.setAngleUnit(0);
        }

        return value;
    }

    /**
     * Handles are drawn only when a clip region exists and contains the point; hp is projected to
     * 2D in place, so callers pass copies.
     */
    private void drawHandle(CGraphics2D g, PAN_CtlPoint hp) {
        if (this.getMarkupBean().getClipRegion() != null) {
            if (this.getMarkupBean().getClipRegion().contains(hp)) {
                this.getMarkupBean().projectTo2D(hp);
                double delta = 3.0;
                // A square of half-side 3 in page space is converted to world size, so the
                // handle's page size stays fixed whatever the page transform.
                PAN_Rectangle hitRect = new PAN_Rectangle(-delta, -delta, 2 * delta, 2 * delta);
                this.getMarkupBean().getPageTransform().inverseTransform(hitRect);
                hitRect.translate(hp.x - hitRect.getCenterX(), hp.y - hitRect.getCenterY());
                g.fillRect(hitRect.getMinX(), hitRect.getMinY(), hitRect.getWidth(), hitRect.getHeight());
            }
        }
    }

    /**
     * The end point moves 5 page units further along the line, away from the start: for a line
     * from (0, 0) to (10, 0) in page space the end becomes (15, 0), then it is mapped back to
     * world coordinates.
     */
    private void drawArrowHeads(PAN_CtlPolygon polyLine) {
        PAN_CtlPoint p1 = new PAN_CtlPoint(polyLine.points[0]);
        PAN_CtlPoint p2 = polyLine.points[1];

        p1 = this.toPageCoords(p1, p1);
        p2 = this.toPageCoords(p2, p2);

        // p2 is an element of the caller's polygon and is changed in place. p1 is a copy, so the
        // subtraction does not disturb the polygon.
        PAN_CtlPoint wid = p1.subtract(p2).normalize().scale(-5);

        p2.translate(wid);
        p2 = this.toWorldCoords(p2, p2);
    }

    /**
     * Compares with equals against every placed point, so only a repeat of the same coordinates
     * counts as a duplicate.
     */
    private boolean isDistinctPoint(PAN_CtlPoint p) {
        boolean isDistinct = true;
        for (int i = 0; i < this.vertices.npoints; i++) {
            if (p.equals(this.vertices.points[i])) {
                isDistinct = false;
                break;
            }
        }

        return isDistinct;
    }

    /**
     * Snapping compares page positions with z dropped, so only the on-page distance matters; the
     * first arc sample within 10 page units becomes both the insertion point and the midpoint.
     */
    private void snapToArc() {
        PAN_CtlPoint p = new PAN_CtlPoint(this.vertices.points[this.insertionIndex]);
        p = this.toPageCoords(p, p);
        p.z = 0.0;

        PAN_CtlPoint temp = new PAN_CtlPoint();
        Enumeration arcPoints = this.getArcPoints();
        while (arcPoints.hasMoreElements()) {
            PAN_CtlPoint arcPoint = (PAN_CtlPoint) arcPoints.nextElement();
            temp.setPoint(arcPoint);
            temp = this.toPageCoords(temp, temp);
            temp.z = 0.0;
            if (temp.subtract(p).norm() < 10.0) {
                this.vertices.points[this.insertionIndex].setPoint(arcPoint);
                this.vertices.points[5].setPoint(arcPoint);
                break;
            }
        }

        // When the insertion point did not land on an arc sample, slot 5 is reset to the arc's
        // geometric midpoint, so the leader line starts there.
        if (!this.vertices.points[this.insertionIndex].equals(this.vertices.points[5])) {
            this.vertices.points[5].setPoint(this.computeArcMidpoint());
        }
    }

    /**
     * Callers pass unit vectors, so the dot product is the cosine; it is clamped as in
     * computeAngle before acos.
     */
    private double angleBetween(PAN_CtlPoint a, PAN_CtlPoint b) {
        PAN_CtlPoint A = new PAN_CtlPoint(a);
        double cosAngle = A.dot(b);
        return Math.acos(cosAngle > 1.0 ? 1 : (cosAngle < -1.0 ? -1 : cosAngle));
    }

}
