package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlPoint;

/**
 * How a polygon tessellator should behave. What tessellation does is to triangulate the given polygon by filling
 * in a planar mesh. Here is the procedure for using this object:
 * <ul>
 * <li>Set the fill mode to nonzero or even-odd. Nonzero means it fills regions with a nonzero winding number.
 * Even-odd means to fill any region which is crossed an odd number of times.</li>
 * <li>Start input contour(s) by calling beginContour(). Call beginContour() again when you want to insert
 * another contour.</li>
 * <li>Add one or more vertices subject to the following:
 *     <ul>
 *     <li>contour 0 must have no self-intersections in it</li>
 *     <li>contours 1..n can be any shape and even cover contour 0 (this ends up becoming a hole)</li>
 *     <li>contours cannot overlap vertices (otherwise a gap will result between them)</li>
 *     <li>contours cannot intersect each other</li>
 *     </ul></li>
 * <li>End with endContour().</li>
 * </ul>
 * 
 */
public interface Tessellator {
    /**
     * Register a tessellation listener to deal with the tessellation results.
     * 
     */
    public void register(TessListener tessListener);

    /**
     * Set the polygon fill mode. If evenOdd, fill this polygon in an evenOdd fashion otherwise use the nonzero winding rule. When
     * evenOdd mode is on, the nesting of contours has no effect on the interpretation. When evenOdd is turned off,
     * you should construct outer contours with a clockwise vertex ordering while you should do the opposite for inner
     * contours.
     * 
     * @param evenOdd
     *            whether or not to use even odd fill mode
     */
    public void setEvenOddFill(boolean evenOdd);

    /**
     * Start a new polygon consisting of one or more contours.
     * 
     */
    public void beginPolygon();

    /**
     * End the current polygon.
     * 
     */
    public void endPolygon();

    /**
     * Start a new contour within the active polygon. Both clockwise and counter-clockwise contours are allowed
     * but one must do this consistently (see setEvenOddFill() for details).
     * 
     */
    public void beginContour();

    /**
     * End the current polygon contour.
     * 
     */
    public void endContour();

    /**
     * Attach a vertex with a user-defined edge flag.
     * 
     * @param position
     *            vertex location of the specified vertex
     * @param edgeFlag
     *            the user-defined edge flag for this vertex.
     * 
     */
    public void addVertex(PAN_CtlPoint position, int edgeFlag);

    /**
     * Set the normal vector which defines the plane of the face.
     * 
     * @param normal
     *            Normal value of the closest plane.
     * 
     */
    public void addNormal(PAN_CtlPoint normal);

    /**
     * Destroy the tessellation.
     */
    public void destroy();

}
