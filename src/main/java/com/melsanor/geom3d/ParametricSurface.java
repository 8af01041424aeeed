package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlOrientedRange;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;

/**
 * A parametric surface is a 3-dimensional set of points in space that can be described as a pair of equations
 * 
 * p = f( q, r )
 * 
 * where p = ( x, y, z ) is a particular point in space, q is a parameter value associated with the U direction, and r is
 * a parameter value associated with the V direction
 * 
 */
public interface ParametricSurface {

    /**
     * Obtains the parametric coordinate lower bound
     * 
     * @return the minimum parameter value
     * @throws IllegalStateException
     * 
     */
    public double getMinParameter() throws GeometryException, IllegalStateException;

    /**
     * Obtains the parametric coordinate upper bound
     * 
     * @return the maximum parameter value
     * @throws IllegalStateException
     * 
     */
    public double getMaxParameter() throws GeometryException, IllegalStateException;

    /**
     * Obtain the 3D point for the given parameter value
     * 
     * @param p
     *            the buffer at which to place the result
     * @return The result, equivalent to the p argument
     * @throws IllegalStateException
     * 
     */
    public PAN_CtlPoint evaluate( PAN_CtlPoint p ) throws GeometryException, IllegalStateException;

    /**
     * Perform a transformation on the points of this surface
     * 
     * @param pointsIn
     *            the original surface points
     * @return the transformed points
     * @throws IllegalStateException
     * 
     */
    public double[][] transform( double[][] pointsIn ) throws GeometryException, IllegalStateException;

    /**
     * Computes the bounds of the underlying geometry of this entity.
     * 
     * @param p
     *            the buffer to use for return of the result
     * @return the computed bounds
     * @throws IllegalStateException
     * 
     */
    public PAN_CtlOrientedRange computeBounds( PAN_CtlOrientedRange p ) throws GeometryException, IllegalStateException;

    /**
     * Query the entity for a control point associated with the geometry.
     * 
     * @param i
     *            the index of the control point
     * @param p
     *            the buffer with which to fill
     * @return the buffer that is equivalent to the given reference.
     * @throws IllegalStateException
     * 
     */
    public PAN_CtlPoint getControlPoint( int i, PAN_CtlPoint p ) throws IllegalStateException;

    /**
     * Answer a particular surface point.
     * 
     * @param i
     *            the location specifier
     * @param p
     *            the buffer to fill
     * @return equivalent to the p parameter
     * @throws IllegalStateException
     * 
     */
    public PAN_CtlPoint getPointAt( int i, PAN_CtlPoint p ) throws IllegalStateException;

    /**
     * Answer the normal to the surface point specified
     * 
     * @param i
     *            the location specifier
     * @param p
     *            the buffer to fill
     * @return equivalent to the p parameter
     * @throws IllegalStateException
     * 
     */
    public PAN_CtlPoint getNormal( int i, PAN_CtlPoint p ) throws IllegalStateException;

    /**
     * Obtain the tangent value for the given location
     * 
     * @param i
     *            the location at which to evaluate the tangent
     * @param p
     *            the point to be populated with the tangent
     * @return This point object
     * @throws IllegalStateException
     * 
     */
    public PAN_CtlPoint getTangent( int i, PAN_CtlPoint p ) throws IllegalStateException;

    /**
     * Gets a value for the curve or a control point
     * 
     * @param ctcvValueType
     *            specifies what value is to be returned
     * @param subEntityId
     *            the sub-entity index
     * @return the requested value
     * @throws IllegalStateException
     */
    public double getValue( int ctcvValueType, int subEntityId ) throws IllegalStateException;

    /**
     * Reads the surface from the given stream
     * 
     * @param in
     *            The data stream used to populate the surface
     * @return true if successful and false otherwise
     */
    public boolean readSurface( ConvertedInputStream in );

    /**
     * Check if the surface is closed
     * 
     * @return true if closed and false otherwise
     */
    public boolean isClosed();
}
