package com.melsanor.markupbean;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.graphics2d.CGraphics2D;

import java.awt.Color;

/**
 * The <code>MarkupLayer</code> defines the properties of a <code>MarkupLayer</code> 
 * that can be used to contain <code>MarkupEntities</code>. It is analogous to
 * an overhead transparency in that <code>MarkupLayer</code>s are transparent
 * in areas without <code>MarkupEntities</code> and can be turned on or off.
 * The visibility of a <code>MarkupLayer</code> simply removes the
 * <code>MarkupEntities</code> contained by that <code>MarkupLayer</code> from
 * the display.
 *
 * @see com.melsanor.markupbean.MarkupEntity
 */
public interface MarkupLayer 
{
    
    /**
     * Returns the default color scheme for all the <code>MarkupEntities</code> 
     * contained in this <code>MarkupLayer</code>.
     *
     * @return the default color of this <code>MarkupLayer</code>.
     * @see com.melsanor.markupbean.MarkupLayer#setColor(Color)
     */
    public Color getColor();
    
    /**
     * Sets the default color scheme for all the <code>MarkupEntities</code> 
     * in this <code>MarkupLayer</code>.
     *
     * @param   c the new color to be set.
     * @see com.melsanor.markupbean.MarkupLayer#getColor()
     */
    public void setColor(final Color c);
    
    /**
     * Sets the default line width for all the <code>MarkupEntities</code> 
     * in this <code>MarkupLayer</code>.
     *
     * @param   lineWidth   the default width of a line drawn in a 
     * <code>MarkupLayer</code>
     * @see com.melsanor.markupbean.MarkupLayer#getLineWidth()
     */
    public void setLineWidth(double lineWidth);
    
    /**
     * Returns the default width of a line drawn in a <code>MarkupLayer</code>.
     *
     * @return the default line width value of this <code>MarkupLayer</code>.
     * @see com.melsanor.markupbean.MarkupLayer#setLineWidth(double)
     */
    public double getLineWidth();
    
    /**
     * Gets the line type of the <code>MarkupLayer</code>.
     *
     * @return  the line type
     * @see com.melsanor.markupbean.MarkupLayer#setLineType(int)
     */
    public int getLineType();
    
    /**
     * Sets the line type of the <code>MarkupLayer</code>.
     *
     * @param lType the line type
     * @see com.melsanor.markupbean.MarkupLayer#getLineType()
     */
    public void setLineType(int lType);
    
    /**
     * Sets the graphics attributes on a given graphics object.
     *
     * @param g2 The <code>CGraphics2D</code> object to set the graphics
     * attributes on
     */
    public void setGraphicAttributes(CGraphics2D g2);
    
    /**
     * Sets the <code>MarkupLayer</code> visibility. <code>true</code> sets the 
     * visibility, <code>false</code> unsets the visibility.
     * @param   isVisible  The display mode: <br>
     * <code>true</code> - visible <br> <code>false</code> - invisible
     * @see com.melsanor.markupbean.MarkupLayer#isVisible()
     */
    public void setVisible( final boolean isVisible );
    
	/**
	 * Gets the <code>MarkupLayer</code> visibility.
	 * @return The visibility setting of the <code>MarkupLayer</code>:<br>
	 * <code>true</code> - on display <br> 
     * <code>false</code> - don't display <br>
	 * @see com.melsanor.markupbean.MarkupLayer#setVisible(boolean)
	 */
	public boolean isVisible();
    
    /**
     * Returns the information about the <code>MarkupLayer</code>.
     * @return properties of this <code>MarkupLayer</code>.
     * @see com.melsanor.core.PAN_LAYER
     */
    public PAN_LAYER getInformation(); 
    
    /**
     * Sets the information for this <code>MarkupLayer</code>.
     * @param info information of layer
     * @see com.melsanor.core.PAN_LAYER
    */
    public void setInformation( final PAN_LAYER info );
    
    /**
     * return <code>Markup</code> object which holds this 
     * <code>MarkupLayer</code>
     * @return  <code>Markup</code> object
     */
    public Markup getMarkup();
    
    /**
     * return layer name
     * @return      name of layer
     */
    public String getName();
	
	/**
	 * Returns all <code>MarkupEntity</code>s obtained from the current 
	 * <code>MarkupLayer</code>
	 * @return the array of entities. This <code>MarkupLayer</code> may be 
	 * empty if entities were not associated with it
	 */
	public MarkupEntity[] getEntities();
    
	/**
	 * Change read-only state of layer
	 * @param b read-only state
	 */
	public void setReadOnly( boolean b );
    
	/**
	 * Return current read-only state of layer
	 * @return read-only state
	 */    
	public boolean isReadOnly();
}
