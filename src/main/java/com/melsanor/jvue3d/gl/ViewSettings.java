package com.melsanor.jvue3d.gl;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;

import java.awt.Color;
import java.awt.Rectangle;

/**A class for holding view-based settings needed to construct a GL program.
 *
 */
public interface ViewSettings
{
    /**Gets background color.
     * @return the background color
     */
    public Color getBackgroundColor();
    
    /**Gets the highlight color.
     * @return the highlight color
     */
    public Color getHighlightColor();
    
    /**Gets the selection color.
     * @returns the selection color.
     */
    public Color getSelectionColor();
    
    /**Gets the edge color.
     * @return the edge color
     */
    public Color getEdgeColor();
    
    /**Get the line color */
    public Color getLineColor ();
    
    /**is lighting on?
     * @return true if lit
     */
    public boolean isLit();
    
    /**
     * Rendering quality setting; its range is not fixed here.
     */
    public int getQuality();
    
    /**Gets the viewing center.
     * @return the center
     */
    public PAN_CtlPoint getCenter();
    
    /**Gets the zoom percentage.
     * @return the zoom percentage
     */
    public double getZoom();
    
    /**Gets the perspective view.
     * @return if a perspective view
     */
    public boolean isPerspective();
    
    /**Gets the ViewSettings view matrix.
     * @return the view matrix
     */
    public HMatrix getViewMatrix();
    
    /**Gets the rendering mode.
     * @return the mode
     */
    public int getDisplayMode();
    
    /**Is the ViewSettings animating?.
     * @return true if animating
     */
    public boolean isAnimating();
    
    /**Gets rotation value.
     * @return the rotation value
     */
    public double getRotation();
    
    /**
     * Sets the value returned by getRotation.
     */
    public void setRotation(double v);
    
    /** Get the view model scale mapping.
    */
    public double getScale();

    /**Applies a matrix to ViewSettings.
     * @param src the source matrix to apply
     * @return a new matrix representing it all.
     */
    public HMatrix applyMatrix(HMatrix src);

	/**
	 * Returns the range limited to the view.
	 */
	public PAN_CtlRange clipToRange(PAN_CtlRange r);
    
	/**
	 * Returns the rectangle limited to the view bounds.
	 */
	public Rectangle clipToBounds(Rectangle r);

}
