/*
 * Derives the radius, start vector, perpendicular direction and sweep angle of an arc from three
 * points around the page's arc center, and draws the arc as a polyline on the page. The points are
 * shifted to be relative to the arc center, used, and then shifted back. Any failure along the way
 * becomes an IllegalArgumentException.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.util.Maths;

import java.awt.Graphics;


class ArcGeometry
{
    private double radius;
    private PAN_CtlPoint center;
    private PAN_CtlPoint startDirection;
    private double sweepAngle;
    private final MeasureArcPage page;
    
    /**
     * The caller's three points are changed in place and restored at the end; if an exception
     * interrupts, they may be left shifted.
     */
    ArcGeometry(final MeasureArcPage page, final PAN_CtlPoint[] points) throws IllegalArgumentException {
        this.page = page;
        this.radius = 0.0;
        this.center = null;
        this.startDirection = null;
        this.sweepAngle = 0.0;
        try {
            for (int i = 0; i < 3; ++i) {
                points[i].subtract(MeasureArcPage.getArcCenter(page));
            }
            // Radius is the first point's distance from the arc center; the other two points are
            // assumed to lie at roughly the same distance.
            this.radius = points[0].norm();
            points[1].subtract(points[0]);
            points[2].subtract(points[0]);
            // Despite its name, center holds the first point relative to the arc center, i.e. the
            // start vector of the arc.
            this.center = new PAN_CtlPoint(points[0]);
            // The normal of the plane through the three points, crossed with the start vector,
            // gives an in-plane direction perpendicular to it, scaled to the radius.
            this.startDirection = points[1].cross(points[2]).cross(points[0]).normalize().scale(this.radius);
            points[1].translate(points[0]);
            points[2].translate(points[0]);
            // Cosine of the angle between the third point and the start vector; clamping keeps
            // rounding error from pushing acos outside its domain.
            double cosine = points[2].dot(this.center) / this.radius / this.radius;
            if (cosine < -1.0) {
                cosine = -1.0;
            }
            else if (cosine > 1.0) {
                cosine = 1.0;
            }
            this.sweepAngle = Math.acos(cosine);
            // A third point behind the perpendicular direction means the arc passes half a turn;
            // for example, acos giving π/2 with a negative dot yields 2π − π/2 = 3π/2.
            if (points[2].dot(this.startDirection) < 0.0) {
                this.sweepAngle = 6.283185307179586 - this.sweepAngle;
            }
            for (int j = 0; j < 3; ++j) {
                points[j].translate(MeasureArcPage.getArcCenter(page));
            }
        }
        catch (Throwable t) {
            throw new IllegalArgumentException();
        }
    }
    
    double getRadius() {
        return this.radius;
    }
    
    PAN_CtlPoint getCenter() {
        return this.center;
    }
    
    PAN_CtlPoint getStartDirection() {
        return this.startDirection;
    }
    
    double getSweepAngle() {
        return this.sweepAngle;
    }
    
    boolean draw(final Graphics graphics) {
        // Arc points are generated from angle 0 to the sweep in steps of 5 degrees (π/36 radians).
        return this.page.drawPolyline(graphics, Maths.getArcPoints(MeasureArcPage.getArcCenter(this.page), this.getCenter(), this.getStartDirection(), 0.0, this.getSweepAngle(), 0.08726646259971647));
    }
}
