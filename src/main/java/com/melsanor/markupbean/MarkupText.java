package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlDimensions;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.CTextMetrics;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.TextDialog;
import com.melsanor.util.Messages;

import java.awt.Frame;
import java.io.IOException;

/**
 * A MarkupText object represents an item of text placed in a markup.
 * The text item has a fixed first point, which is held in <code>MarkupPointObject</code>.
 */
class MarkupText extends MarkupPointObject 
{
    /** The reference point (anchor) for the text is at the top-left corner. */
    public static final int ALIGN_TOP_LEFT = 0;
    
    /** The reference point (anchor) for the text is at the top-center. */
    public static final int ALIGN_TOP_CENTER = 1;
    
    /** The reference point (anchor) for the text is at the top-right corner. */
    public static final int ALIGN_TOP_RIGHT = 2;
    
    /** The reference point (anchor) for the text is at the middle-left. */
    public static final int ALIGN_MIDDLE_LEFT = 3;
    
    /** The reference point (anchor) for the text is at the middle-center. */
    public static final int ALIGN_MIDDLE_CENTER = 4;
    
    /** The reference point (anchor) for the text is at the middle-right. */
    public static final int ALIGN_MIDDLE_RIGHT = 5;
    
    /** The reference point (anchor) for the text is at the bottom-left corner. */
    public static final int ALIGN_BOTTOM_LEFT = 6;
    
    /** The reference point (anchor) for the text is at the bottom-center. */
    public static final int ALIGN_BOTTOM_CENTER = 7;
    
    /** The reference point (anchor) for the text is at the bottom-right corner. */
    public static final int ALIGN_BOTTOM_RIGHT = 8;

    private String text = null;
    /**
     * One of ALIGN_* 0..8. Other values are accepted, and alignRectangle then treats them like
     * top-left.
     */
    private int alignment = ALIGN_TOP_LEFT;
    // If true, then the scaling of the text is proportional and the
    // text is not counter-rotated by the drawing rotation
    private boolean uniformScale = false;
    

    
    /**
     * Constructor for a new MarkupText with no specified TextSpec.
     */
    public MarkupText() {
        // Override any superclass defaults.
        text = "";
        // Text is never null after construction. setText turns null into "".
        alignment = ALIGN_TOP_LEFT;
    }
    
    
    /**
     * Constructor for the MarkupText which specifies a TextSpec.
     * The scaling of the text is not proportional by default.
     * @param textSpec  the spec of this text markup
     */
    public MarkupText (MarkupEntitySpec textSpec) {
        // Uses non-uniform scaling, so the text is counter-rotated against the drawing rotation.
        this(textSpec, false);
    }

    /**
     * The principal constructor for the markup text.
     * @param textSpec which specifies the text entity
     * @param uniformScale will force uniform scaling and no rotation
     */
    public MarkupText(MarkupEntitySpec textSpec, boolean uniformScale) {
        setEntitySpec( textSpec );
        // Set after setEntitySpec. Anything setEntitySpec computes from this flag uses the default
        // false.
        this.uniformScale = uniformScale;
    }

    public MarkupText(MarkupText textExx) {
        super(textExx);
        // getText never returns null once setText has run, so the empty branch guards only against
        // a source that was never initialised.
        if (textExx.getText() != null) {
            setText( new String(textExx.getText()) );
	} else {
	  setText("");
	}
        alignment = textExx.alignment;
        uniformScale = textExx.uniformScale;
    }

    public MarkupEntityImpl copyEntity() {
        return new MarkupText(this);
    }

    /**
     * Text components are always treated as filled.
     * @return boolean true
     */
    public boolean isFilled() {
      return true;
    }

    /**
     * A flag returning true if this component, when drawn in Xor
     * mode, contrasts on every background.
     * @return boolean true if the component contrasts on every
     * background when drawn in Xor mode.
     */
    public boolean isEntityXorable() {
      return false;
    }




    public boolean isFireable() {return true;}


    /**
     * Set the specification for this entity, taking the text, alignment
     * and rotation from it when it is a TextSpec.
     */
    public void setEntitySpec( MarkupEntitySpec entitySpec) {
        super.setEntitySpec( entitySpec );


        // Storage may be absent. Every storage access in this class must then be skipped or
        // guarded.
        if ( this.entitySpec != null ) {
	    // Put the line width in device coordinate units, indicating
	    // a one-pixel width.
	    this.entitySpec.setLineWidth(0.0);
	    this.entitySpec.setLineWidthAbsolute(true);
	}

        // Initialize the text font if necessary
        if (getStorageFont() == null)
            setFont( com.melsanor.graphics2d.Graphics2DFactory.getDefaultFont() );

        // if a text specification is provided, then initialize the
        // text
        if (entitySpec instanceof TextSpec) {
            TextSpec ts = (TextSpec) entitySpec;
            setText( ts.text );
            alignment = ts.alignment;
            setRotationAngle( ts.getRotation() );
        }


        //if any values are zero, they must be calculated
        if (entitySpec.getTextWidth() == 0 || entitySpec.getTextHeight() == 0) {
            updateTextBounds();
        }
        
      }

    /**
     * Return the full set of information (referred to as the
     * specification) which is necessary to create a new instance of
     * this entity.  The data returned from this method must be such
     * that a new entity can be instantiated when the markup spec is
     * passed to the setEntitySpec method.
     */
    public MarkupEntitySpec getFullEntitySpec() {

            String astring = null;
            //insert the string, if there is one
            if (getText() != null) {
                astring = new String(getText());
            }

        // The last value passed is 0.0, and read and write likewise never keep an oblique angle.
        return new TextSpec(getEntitySpec(),
                            getInsertionPoint2(), // initial position
                            astring,
                            getAlignment(),
							getRotationAngle(), // angle
							0.0);
    }


    public void setFont(CFont f) {
      if (entitySpec != null)
         entitySpec.setFont(f);
    }
    
    /**
     * Set the text string which is to be associated with this object.
     * @param value  the text string.
     */
    public void setText(String value) {
        if (value == null) {
            text = "";
        } else {
            text = value;
        }
    }
    
    /**
     * Returns the text string associated with this object.
     * @return  the text string
     */
    public String getText() {
        return text;
    }

    /**
     * Set the position of the reference point with respect to the
     * text string.  The reference point can be any of the 9 points of
     * the bounding rectangle of the text string, i.e. the 4 corners,
     * edge centers and center.  The global variable <code>alignment</code>
     * holds an integer in the range 0..8.
     * @param align  integer indicating which point is the reference point.
     * <br><ul><font size=-1>
     *         <li>ALIGN_TOP_LEFT -- 0
     *         <li>ALIGN_TOP_CENTER -- 1
     *         <li>ALIGN_TOP_RIGHT -- 2
     *         <li>ALIGN_MIDDLE_LEFT -- 3
     *         <li>ALIGN_MIDDLE_CENTER -- 4
     *         <li>ALIGN_MIDDLE_RIGHT -- 5
     *         <li>ALIGN_BOTTOM_LEFT -- 6
     *         <li>ALIGN_BOTTOM_CENTER -- 7
     *         <li>ALIGN_BOTTOM_RIGHT -- 8
     *         </font></ul>
     */
    public void setAlignment(int align) {
        alignment = align;
    }

    /**
     * Get the alignment of the text relative to the reference point.
     * @return  integer indicating which point is the reference point.
     * @see #setAlignment(int)
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Get the font used for storing the text, without scaling due to
     * zooming.
     * @return  the storage font, or null if there is none.
     */
    public CFont getStorageFont() {
      if (entitySpec == null)
         return null;
      return entitySpec.getFont();
    }

    /**
     * Get the storage font size.  If there is a font defined, the
     * first component has the width and the second component has the
     * height of the font.  If there is no font, then null is returned.
     */
    public PAN_CtlPoint getStorageFontSize() {
      if (entitySpec == null || entitySpec.getFont() == null)
         return null;
      CFont f = entitySpec.getFont();
      // x carries the width and y carries the height of the storage font.
      return new PAN_CtlPoint( f.getWidth(), f.getHeight());
    }

    // Used by the font methods to create the possibly re-scaled visual font 
    private CFont createScaledFont(PAN_CtlPoint size) {
      CFont stFont = getStorageFont();
      // Installs the default font on first use. If storage is null, setFont does nothing and null
      // is returned.
      if ( stFont == null) {
          setFont(com.melsanor.graphics2d.Graphics2DFactory.getDefaultFont());
          stFont = getStorageFont();
      }
      if (stFont == null)
         return null;
      return Graphics2DFactory.createFont(stFont.getName(),
        stFont.getExtendedStyle(),
        size.x, size.y );
    }

    /**
     * Get the font to be used for drawing the text of this object in
     * world coordinates, i.e. the storage font scaled by the zoom factor.
     */
    public CFont getWorldFont() {
      // Compute the scaled font size, using the storage font.
      return createScaledFont( computeFontSizePoint( null ) );
    }


    /**
     * Fills the given point, or a new one, with the storage font size times the zoom. With no
     * storage font, the fallback is 12 wide and 0 high, so the height stays 0 after scaling. For
     * example, a 10x20 font at zoom 2 gives 20x40.
     */
    private PAN_CtlPoint computeFontSizePoint( PAN_CtlPoint size ) {
      if (size == null) {
          size = new PAN_CtlPoint( 12.0, 0.0);
      }
        if (entitySpec != null && entitySpec.getFont() != null ) {
            // Compute the scaled font size, using the storage font.
            CFont stFont = entitySpec.getFont();
            size.x = stFont.getWidth();
            size.y = stFont.getHeight();
        }

        // Scale it by the zoom factor.
        size.scale(getMarkupImpl().getZoomFactor());

        return size;
    }


    /**
     * Get the font, in device coordinates, that is to be used for
     * drawing this object.
     */
    public CFont getDeviceFont() {

        // These points represent the size of the font
        // in device coordinates.
        PAN_CtlPoint size = computeFontSizePoint( null );
        // Maps the x and y font extents through toDevice separately. Each length is then taken
        // relative to the mapped origin, so rotation and unequal axis scaling both come out as
        // vector lengths.
        PAN_CtlPoint origin = new PAN_CtlPoint(0.0, 0.0);
        PAN_CtlPoint sPrime = new PAN_CtlPoint();

        // These variables indicate the size of the visual font in
        // device coordinates.
        toDevice( origin );
        sPrime.setPoint( size.x, 0.0 );
        toDevice( sPrime );
        // subtract removes the device origin here. The resulting norm is the device
        // length of the font axis.
        sPrime.subtract( origin );
        size.x =sPrime.norm();

        sPrime.setPoint( 0.0, size.y );
        toDevice( sPrime );
        sPrime.subtract( origin );
        size.y = sPrime.norm();

        return createScaledFont( size );
    }


    public boolean isEntityHit(PAN_CtlPoint pt) {
       PAN_CtlPoint p = new PAN_CtlPoint(pt);
       
       // Under a rotated page transform, the hit test is done in device space. Otherwise it uses
       // the world bounds.
       if(getMarkupImpl().getPageTransform().isRotated()) {
          PAN_CtlPoint pPrime =
                  getMarkupImpl().getPageTransform().transform( p, p);
          return getDeviceBounds().intersects( getHitRect(pPrime) );
       }
       else
          return intersectsBoundingRect(getHitRect(p));
    }


    /**
     * Asks this component whether it would like to be included in a
     * selection or not given a selection rectangle which is the user
     * selection area in world coordinates.
     */
    public boolean isEntityReached(PAN_CtlRange sr) {

        return intersectsBoundingRect( getReachRect(sr) );
    }

    /**
       * Tells whether the world bounds of the text intersect the
       * given rectangle.
       *
       * @param deviceRect the rectangle to test
       * @return <code>true</code> if the text has a visible font and its
       *        bounds intersect the rectangle; otherwise <code>false</code>
       */
      private boolean intersectsBoundingRect(PAN_Rectangle deviceRect) {

	boolean flag = false;

        // Text without a visible font can never be hit or selected.
        if (hasVisibleFont())
	        flag = computeWorldBounds().intersects( deviceRect );
        else
            flag = false;

          return flag;
    }

    /**
     * Returns the device bounding rectangle of this text entity.
     *
     * @return the rectangle bounding this entity in device space
     */
    public PAN_CtlRange getEntitiesDeviceBoundingRect() {
	return getEntityDeviceBoundingRect();
    }


    /**
     * Get Entity Device Bounding Rect
     */
    public PAN_CtlRange getEntityDeviceBoundingRect( ) {
        return new PAN_CtlRange( getDeviceBounds() );
    }
    
    
    /**
     * Get Entity Bounding Rect
     */
    public PAN_CtlRange getEntityBoundingRect( ) {
        PAN_Rectangle bbox = computeWorldBounds();
        Messages.debugMsg( 99, "BBox = " + bbox );
        
        // Only a null bounding box gives null. Callers such as setEntityBoundingRect do not check
        // for it.
        if( bbox == null )
            return null;
        else
            return new PAN_CtlRange( bbox );
    }
    

    /**
     * The world bounds are the bounding rectangle of this text object, based upon
     * the current font and alignment.  The alignment is used to adjust the the
     * bounding rectangle relative to the text item's point in world coordinates.
     */
    protected PAN_Rectangle computeWorldBounds() {
      PAN_Rectangle rect = null;

      if (getEntitySpec() == null) {
        // No specification, so we expect this to be a point object
        // with only a position.
	PAN_CtlPoint pos = getInsertionPoint2();
        rect = new PAN_Rectangle( pos.x, pos.y, 0.0, 0.0 );
      }
      else {
        // Under a rotated page transform, measuring uses the world font, and the aligned rectangle
        // only needs translating. Otherwise measuring is in device units and converted back to
        // world.
        boolean inWorld = getMarkupImpl().getPageTransform().isRotated();
        // Because we are using a text extent function that computes in
        // device units, we have to select the appropriate device font.
        CFont fnt = (inWorld) ? getWorldFont() :
             getDeviceFont();
        rect = getTextRectangle(fnt);

        if (rect != null) {
            if (inWorld) {
                // The text rectangle is already adjusted for alignment.
                rect.translate( getInsertionPoint2() );
                }
            else {
              // Add a 3-pixel margin in device units, with extra room
              // at the bottom for underlined fonts.
                double bottomMargin = 3.0;
                if ( fnt.isUnderline() )
		    bottomMargin += 5.0;
              // Widens the box by 3 on the left and top, but the width grows by only 3, so the
              // right edge is unchanged. The bottom margin is 3, or 8 for underlined fonts.
              rect.setRect(rect.getX() - 3, rect.getY() - 3 ,
              rect.getWidth() + 3, rect.getHeight() + bottomMargin);
              // Converts the zero point to world. Subtracting it from the position removes the world
              // offset of the device origin, so that only the size of rect gets mapped.
              PAN_CtlPoint dir = new PAN_CtlPoint(0.0, 0.0, 0.0);
              getMarkupImpl().deviceToWorld( rect );
              getMarkupImpl().deviceToWorld( dir );
              PAN_CtlPoint pos = getInsertionPoint2();
              pos.subtract( dir );
	      rect.translate( pos );
	    }
        }
      }
      return rect;
    }



  /**
   * Get the bounding rectangle of the text string using the specified
   * font, adjusted for alignment relative to the origin.
   * @return the bounding rectangle of the text string.
   */
    protected PAN_Rectangle getTextRectangle( CFont font ) {
     PAN_CtlDimensions dimensions = new PAN_CtlDimensions();

     if (getText() != null) {
        // Measures with the given font. The units of the rectangle follow that font, device or
        // world.
        dimensions = font.getTextMetrics(getText()).getTextDimensions();
     }
     return createTextRectangle(dimensions.getWidth(), dimensions.getHeight() );
}


    private PAN_Rectangle createTextRectangle( double w, double h ) {
      return alignRectangle(0.0, 0.0, w, h);
    }
    
    /**
     * Adjusts a bounding rectangle to account for alignment.
     */
    private PAN_Rectangle alignRectangle( double x, double y,
                                            double width, double height ) {
        // The anchor stays at the origin. The box is shifted left by 0, half or all of its width,
        // and up by 0, half or all of its height. For example, MIDDLE_CENTER with a 40x10 box
        // gives (-20,-5,40,10).
        double xAdjust = x;
        double yAdjust = y;
        
        switch (alignment) {
            case ALIGN_TOP_LEFT:
                // default is already aligned correctly,
                // so do nothing
                break;

            case ALIGN_TOP_CENTER:
                xAdjust += -0.5 * width;
                break;

            case ALIGN_TOP_RIGHT:
                xAdjust += -1.0 * width;
                break;

            case ALIGN_MIDDLE_LEFT:
                yAdjust += -0.5 * height;
                break;

            case ALIGN_MIDDLE_CENTER:
                xAdjust += -0.5 * width;
                yAdjust += -0.5 * height;
                break;

            case ALIGN_MIDDLE_RIGHT:
                xAdjust += -1.0 * width;
                yAdjust += -0.5 * height;
                break;

            case ALIGN_BOTTOM_LEFT:
                yAdjust += -1.0 * height;
                break;

            case ALIGN_BOTTOM_CENTER:
                xAdjust += -0.5 * width;
                yAdjust += -1.0 * height;
                break;

            case ALIGN_BOTTOM_RIGHT:
                xAdjust += -1.0 * width;
                yAdjust += -1.0 * height;
                break;

            default:
                break;
        }

        PAN_Rectangle aligned =
                new PAN_Rectangle(xAdjust, yAdjust,
                                                    width, height);
        return aligned;
    }
    
    /**
     * Compute the device bounds as a rectangle using the given device font.
     */
    protected PAN_Rectangle getDeviceRectangle( CFont deviceFont) {

	PAN_Rectangle boundingRect = null;
        if (hasVisibleFont()) {
            // Get the bounding rectangle in device units.
            boundingRect = getTextRectangle( deviceFont );
	}
        else {
	    // The font is too small to be rendered, so we just assume that
	    // the bounding rectangle is a single pixel width and height.
	    boundingRect = new PAN_Rectangle( 0.0, 0.0, 1.0, 1.0 );
	}
        // Add the reference point to establish the new origin

        PAN_CtlPoint devicePoint = getInsertionPoint2();
        getMarkupImpl().worldToDevice( devicePoint );
        boundingRect.translate(devicePoint);

        return boundingRect;
    }

    /**
     * Replaces the storage font by one of the given size and updates
     * the text bounds.  Does nothing if the size is null.
     */
    private void applyFontSize(PAN_CtlPoint size) {
      if (size != null) {
        CFont stFont = getStorageFont();
        CFont newFont = Graphics2DFactory.createFont( stFont.getName(),
                                                      stFont.getExtendedStyle(),
                                                      size.x, size.y );
        entitySpec.setFont(newFont);

        // The text item's bounding box has changed, 
        // so update it
        updateTextBounds();

      }
    }

    private final CTextMetrics getTextMetrics( CFont font) {
        return font.getTextMetrics();
    }


    /**
     * Set Entity Bounding Rect
     */
    public void setEntityBoundingRect( PAN_CtlRange boundingRect ) {

        PAN_CtlPoint originalForm = new PAN_CtlPoint();
        PAN_CtlPoint translate = new PAN_CtlPoint();
        PAN_CtlPoint newPos, storageFontSize;
        PAN_CtlRange currentForm = getEntityBoundingRect();

        // A degenerate current box cannot give a scale, so it only translates. The font then keeps
        // its size, because the scale stays 1.
        if( currentForm.getWidth() <= 0.0 || currentForm.getHeight() <= 0.0 ) {
            originalForm.y = 1.0;
            originalForm.x = 1.0;
            translate.x = boundingRect.getMinX() - currentForm.getMinX();
            translate.y = boundingRect.getMinY() - currentForm.getMinY();
        }
        else {
            // If computeScale reports failure, neither the position nor the font changes.
            if( computeScale( currentForm, boundingRect, originalForm, translate )
                ==  false )
                return;
        }

        newPos = getInsertionPoint2();
        // Scales the anchor and then translates it, the same mapping that took the old box to the
        // new one.
        newPos.scale ( originalForm );
        newPos.translate ( translate );
        setInsertionPointValue( newPos );

	// Now perform the scaling of the font size
        storageFontSize = getStorageFontSize();

	
        if (uniformScale) {
            // Uniform scaling uses the larger of the two factors for both font axes, keeping its
            // proportions.
            double sFactor = Math.max(originalForm.x,
                                      originalForm.y);
	    storageFontSize.scale(sFactor);
	}
	else {
	    // Undo the rotation of the coordinate system away from the page
	    // coordinate system, and apply the original scaling.
	    switch (getMarkupImpl().getRotate()) {
	    case 0:
	    case 180:
	        storageFontSize.scale(originalForm.x, originalForm.y);
		break;
	    case 90:
	    case 270:
		storageFontSize.scale(originalForm.y, originalForm.x);
	        break;
	    default:
	        break;
	    }
	}

	applyFontSize( storageFontSize );
    }


    /**
     * Any failure while measuring, including an Error, falls back to a 1x1 box at the origin.
     */
    PAN_Rectangle getDeviceBounds() {
        PAN_Rectangle r;
        try {
           r = getDeviceRectangle( getDeviceFont() );
        }
        catch(Throwable ex ){
          r = new PAN_Rectangle(0.0, 0.0, 1.0, 1.0);
        }
        return  r;
    }

    /**
     * Converts the 3x3 alignment index into the device text alignment code.
     */
    protected int getDeviceAlignment() {
      int alignment = getAlignment();
      // Maps row*3+col to row*4+col. For example, BOTTOM_RIGHT 8 gives 2*4+2 = 10, and
      // MIDDLE_CENTER 4 gives 5.
      return (alignment / 3) * 4 + alignment % 3;
    }


    public void drawShape(CGraphics2D g2d) {

      if ( !hasVisibleFont() || text == null || text.length() == 0 ) {
          return;
      }


        boolean wasXOR = g2d.isXORMode();
        // Non-xorable text is drawn in paint mode. XOR mode is restored at the end when it was on
        // before.
        if (false == isEntityXorable() && wasXOR) {
            g2d.setPaintMode();
        }

      CFont f = getWorldFont();
      if ( f != null) {

      g2d.setFont(f);

      PAN_CtlPoint p = getInsertionPoint2();
      Transform2D parentT = g2d.getTransform();

      g2d.setImageCreator(getMarkupImpl().getImageCreator() );

      //+++++++++ BEGIN Rotation routine
      // The following code sets up the rotation angle encoded in the
      // rotation angle of the text entity.

      // Create the "canonical" rotation and scale from world to page
      // coordinates.
      Transform2D stT = new Transform2D();

      // Applies the text's own rotation. Without uniform scaling, the drawing rotation is also
      // taken away so the text stays upright relative to the page.
      if (isRotationEnabled()) {
	  stT.rotate(getRotationAngle());
	  if (uniformScale == false) {
	      stT.rotate(- getMarkupImpl().
			 getRotationInRadians());
	  }
      }

      // Add the parent transform to correct for the markup canonical
      // rotation.
      stT.scale(parentT.getScale());
      // Reuses the parent's scale and offset, so only the rotation differs from the incoming
      // transform.
      stT.translate(parentT.getOffset());
      g2d.setTransform(stT);

      Transform2D inverse = new Transform2D();
      // The anchor is mapped through the parent transform and then through this inverse. Once
      // drawn under stT, it lands where the parent would have put it.
      stT.inverse(inverse);

      // Transform the position into page coordinates
      PAN_CtlPoint pt = new PAN_CtlPoint(p);
      p = parentT.transform( pt, pt );

      // Transform the position into "canonical" rotated page
      // coordinates by the inverse transform.
      p = inverse.transform( p, p);
      //+++++++++ END Rotation routine

      g2d.drawText(getText(), p.x, p.y,
          getDeviceAlignment(),
          2);

      // Restores the caller's transform. Later entities on the same graphics must not inherit this
      // rotation.
      g2d.setTransform(parentT);
      }

      if ( wasXOR )
          g2d.setXORMode();
    }


    /** Get tooltip text for this object */
    public String getTooltipText(int maxlen) {

       String text = getText();
       int textlen;

       // Truncates to maxlen characters before trimming, so the tooltip can come out shorter than
       // maxlen. A negative maxlen makes substring throw.
       if (maxlen < text.length())
         textlen = maxlen;
       else
	 textlen = text.length();

       String tooltip = text.substring(0, textlen).trim();


       // Replace all control characters with blanks.
       char blank = ' ';
       for (int i=0; i<tooltip.length(); i++)
	  {
	    char c = tooltip.charAt(i);
            // Every code below the space character, including newline and tab, becomes a blank.
            if (c < blank )
	      tooltip = tooltip.replace(c, blank);
	  }

       return tooltip;
    }


    public int getEntityType()
    {
      return 3;
    }


    /**
     * Layout: point, short alignment, double rotation, double oblique, one short that is ignored,
     * font info, then the string. Both angles are read and discarded.
     */
    public void read( ConvertedInputStream stream )
        throws java.io.IOException
    {
       Messages.debugMsg("TEXT");

       PAN_CtlPoint p = stream.readPoint();
       setInsertionPointValue(p);
       Messages.debugMsg("Ins pt  =" + p );
       alignment = stream.readShort();
       Messages.debugMsg("align   =" + alignment );
       double a = stream.readDouble(); // rotation
       Messages.debugMsg("rotation=" + a );
       a = stream.readDouble();    // oblique
       Messages.debugMsg("oblique =" + a );
       stream.readShort();
       readFontInfo(stream);

       Messages.debugMsg("string pos = " +
                         Long.toHexString(stream.getFilePointer()));

       String s = readString(stream);
       // Strips a single trailing newline, but only when the string is longer than one character,
       // so a lone "\n" is kept.
       if (s != null && s.length() > 1 && s.endsWith("\n")) {
          s = s.substring(0, s.length() - 1);
       }
       setText( s );

       Messages.debugMsg("text =" + getText() + "<|");
    }

    public void write( ConvertedOutputStream stream )
        throws java.io.IOException
    {
       stream.writePoint( getInsertionPoint2() );  // insertion point
       stream.writeShort( alignment );    // alignment
       // The angles are always written as 0, so the rotation is not kept by this format.
       stream.writeDouble( 0.0 );         // rotation angle
       stream.writeDouble( 0.0 );         // oblique angle
       // Fills the short that read skips.
       stream.writeShort( 1 );
       writeFontInfo(stream);             // font info
       writeString(stream, getText() );
    }


    /**
     * Opens up the text dialog for editing.
     * @param a first parameter
     * @param b second parameter
     * @param mode third parameter
     * @return a boolean that is true if the text was entered, and false if
     *         the user pressed a cancel button.
     */
    public boolean showDialog(int a, int b, int mode) {
       return showDialog(a, b, mode, false);
    }


    /**
     * Opens up the text dialog for editing, with the choice of whether to
     * edit the alignment too.
     * @param a first parameter
     * @param b second parameter
     * @param mode third parameter
     * @param includeNestingButton If this is true, the alignment is passed
     * to the dialog and taken back from it.
     * @return a boolean that is true if the text was entered, and false if the
     * user pressed a cancel button.
     */
    public boolean showDialog(int a, int b, int mode, boolean includeNestingButton) {
       return showDialog(a, b, mode, includeNestingButton, false );
    }

    public boolean showDialog(int a, int b, int mode, boolean includeNestingButton, boolean isNesting) 
    {
        Frame frame = getOwnerFrame();
        try {
            // TextDialog takes readOnly as third argument, not the nesting flag.
            TextDialog dialog = new TextDialog( frame, includeNestingButton );
            if ( includeNestingButton )
                dialog.setSelectedAlignment( getAlignment() );
            dialog.setTextFont( getStorageFont() );
            dialog.setText( getText() );
            dialog.centerOn( getMarkupImpl().getGraphicsSource() );
            if ( isReadOnly() ) {
                dialog.setReadOnly(true);
            }
            dialog.show();
            // A read-only entity is never changed, even when the dialog is confirmed. The confirm
            // result is still returned.
            if ( dialog.isConfirmed() && !isReadOnly() ) {
                if ( includeNestingButton ) {
                    setAlignment ( dialog.getSelectedAlignment() );
                }
                setText( dialog.getText() );
                setFont( dialog.getTextFont() );
                updateTextBounds();
            }
            return dialog.isConfirmed();
    	} catch (Exception e) {
    	    e.printStackTrace();
            Messages.msg("Unable to open a text dialog");
            return false;
    	}
    }


  public PAN_CtlPolygon getEntityControlPoints()
   {
     PAN_CtlPolygon poly = null;
     // Control points are built only under a rotated page transform. Otherwise this returns null.
     if(getMarkupImpl().getPageTransform().isRotated()) {
         poly = new PAN_CtlPolygon(4);

         // text is never null after construction, so the polygon normally holds the four device
         // corners, converted to page coordinates.
         if(text != null){
             PAN_Rectangle bounds = getDeviceBounds();

             poly.addPoint(bounds.getMinX(), bounds.getMinY());
             poly.addPoint(bounds.getMaxX(), bounds.getMinY());
             poly.addPoint(bounds.getMaxX(), bounds.getMaxY());
             poly.addPoint(bounds.getMinX(), bounds.getMaxY());
         }

         // Convert to page coordinates.
         getMarkupImpl().getPageTransform().inverseTransform(poly);
     }
     return poly;
   }

   /**
    * This method modifies a control point of the component.  Control
    * points 0 to 3 are corners of the text box and change the bounding
    * rectangle; any other index moves the text.
    * @param destinationPoints an array of new points for the control
    *         points, in page coordinates
    * @param component an index determining which control point is modified,
    * starting with zero, or (-1) if no known control point is being modified.
    */
  public void setEntityControlPoints( PAN_CtlPolygon destinationPoints,
                                             int component )
   {
	 if(component >= 0 && component <= 3) {
           // This case presumes that the destination points
           // are in page coordinates and that the control point
           // number refers to a corner of the text box.

	     PAN_CtlPolygon newPage = new PAN_CtlPolygon();
             int contract;


	     // Pairs each corner with the opposite one: 0 with 2, 1 with 3. The new box spans the
	     // dragged corner and the fixed opposite corner.
	     if (component < 2)
	         contract = component + 2;
	     else
		 contract = component - 2;

	     newPage.addPoint(destinationPoints.points[component]);
	     newPage.addPoint(destinationPoints.points[contract]);
             // Convert to world coordinates
             getMarkupImpl().getPageTransform().transform(newPage);
             getMarkupImpl().deviceToWorld(newPage);

             // Create the new bounding rectangle
             PAN_CtlPoint oldOrigin = getInsertionPoint2();
     	     setBoundingRect(newPage.getBounds());
             // Keeps the anchor where it was. setBoundingRect might otherwise move the position.
             setInsertionPointValue(oldOrigin);

         }
         else  {
	   // This case presumes that the destination points
	   // are in page coordinates, so we have to compute the base
	   // point movement in the various coordinate systems to alter
	   // the points of this object.

	  // Control point zero holds the delta to apply
	  // to the other control points.
         PAN_CtlPoint delta =
           getControlPoints().points[0];         // world
         // Treats the offset of point 0 as the drag delta in page units. The old origin is then
         // moved by that delta in page space and mapped back to world.
         delta.subtract(destinationPoints.points[0]);      // page

	  // Now convert the origin from world to page.
	  PAN_CtlPoint oldOrigin = getInsertionPoint2();
          // convert device coordinates
	  getMarkupImpl().worldToDevice(oldOrigin);

	  oldOrigin = getMarkupImpl().getPageTransform().inverseTransform(
                      oldOrigin, oldOrigin);
	  PAN_CtlPoint newOrigin = oldOrigin;
	  newOrigin.subtract(delta);

	  // Convert the newOrigin to world coordinates.
	  newOrigin = getMarkupImpl().
	      getPageTransform().transform(newOrigin, newOrigin);
	  getMarkupImpl().deviceToWorld(newOrigin);
	  setInsertionPointValue(newOrigin);
	}
    }

    /**
     * Tells whether the text has a font assigned to it that is of
     * positive size.
     * @return  true if the text has a positive size and has a font
     *         good enough to draw.
     */
    boolean hasVisibleFont() {
	boolean value = false;
        try {
           // Any failure while getting the device font counts as not visible, rather than being
           // thrown.
           value = getDeviceFont().getSize() > 0;
        }
        catch(Exception e) {
        }
	return value;
     }

    /**
     * Rotation is enabled only when the owning markup allows it.
     */
    public boolean isRotationEnabled()
    {
      MarkupImpl m = (MarkupImpl)getMarkup();
      return m == null  ? false : m.isRotationAllowed();
    }



    public boolean isFreeRotationEnabled()
    {
        return isRotationEnabled();
    }


  /**
    * This method should be called to make sure that the text item's bounding
    * rectangle is recalculated after rotation of the drawing.
    */
    protected void finish() {

	// Take the rotation of the drawing, unless the page transform
	// handles it or the text scales uniformly.
	if ((!getMarkupImpl().getPageTransform().isRotated()) &&
            uniformScale == false) {
	    // Follows the drawing rotation only when the page transform does not already rotate and
	    // the text is not uniformly scaled.
	    setRotationAngle(getMarkupImpl().getRotationInRadians());
	}

	updateTextBounds();

	super.finish();
    }

  protected void setUniformScale(boolean value) {
      this.uniformScale = value;
  }

  /**
   * Update the text rectangle when the position or text/font size changes.
   */
  void updateTextBounds() {
	  PAN_Rectangle bounds = computeWorldBounds();
	  // Assumes that storage is set and that computeWorldBounds returned a rectangle. Either being
	  // null throws here.
	  entitySpec.setTextWidth(bounds.getWidth());
	  entitySpec.setTextHeight(bounds.getHeight());
  }

    protected boolean needsVerticalFlip()
    {
        PAN_CtlRange pageSize = getMarkupImpl().getPageSize();
        // Opposite of MarkupSymbol's test: flips when the page's y decreases from min to max.
        return pageSize.min.y > pageSize.max.y;
    }

    public boolean defineForNesting( MarkupEntity creator ) {

        PAN_CtlRange boundingRect = creator.getBoundingRect();
        // Centres the new text on the creator and anchors it at the middle, so that it stays
        // centred whatever its size.
        setInsertionPointValue( boundingRect.center(null) );
        setAlignment( ALIGN_MIDDLE_CENTER );
        return showDialog( 0, 0, 0 );
    }

    /**
     * Returns true if the component accepts the given command mode.
     * @param mode  the cursor mode requested to touch the component.
     * @return  true if the component accepts to be in a given mode.
     */
    protected boolean acceptsMode(int mode) {
      // Mode 2 is refused, and every other mode is accepted.
      return mode != 2;
    }
}   // End of class
