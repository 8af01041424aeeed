package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.CStroke;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.io.IOException;

/**
 * The <code>MarkupRectangle</code> class implements an editable
 * rectangle markup entity, drawn with the mouse and optionally filled.
 *
 * @see MarkupRectangularShape
 * @see MarkupShape
 */
class MarkupRectangle
	extends MarkupRectangularShape
	implements AngleMeasureListener
{

	/**
	 * Creation state only: firstPoint is null until the first click, and secondPoint is null until
	 * the second. Neither is serialized.
	 */
	protected transient PAN_CtlPoint firstPoint = null, secondPoint = null;

	protected PAN_Rectangle frame = null;

	/**
	 * Class constructor. Constructs a new MarkupRectangle object.
	 */
	public MarkupRectangle()
	{
		super();
		frame = new PAN_Rectangle();
	}

	/**
	 * Class constructor. Constructs a new MarkupRectangle object with
	 * the initial attributes specified in the given <code>MarkupRectangle</code>.
	 */
	public MarkupRectangle(MarkupRectangle rect)
	{
		super(rect);
		frame = new PAN_Rectangle(rect.frame);
	}

	/**
	 * Class constructor. Constructs a new MarkupRectangle object with
	 * the initial attributes specified in the given <code>MarkupEntitySpec</code>.
	 */
	public MarkupRectangle(MarkupEntitySpec spec)
	{
		super();
		frame = new PAN_Rectangle();
		setEntitySpec(spec);
	}

	/**
	 * If spec is a RectangleSpec, its rectangle is replaced by rect here. rect is kept by
	 * reference, so later edits to the frame also change the caller's rectangle.
	 */
	public MarkupRectangle(MarkupEntitySpec spec, PAN_Rectangle rect)
	{
		super();
		setEntitySpec(spec);
		setFrame(rect);
	}

	/**
   * This method makes a copy of the markup bean entity.
   * @return the copy of markup bean entity
   */
  public MarkupEntityImpl copyEntity(){
		return new MarkupRectangle(this);
  }

	/**
	 * Initializes the markupRectangle entity with a given markupEntitySpec instance.
	 * @param spec the markupEntitySpec instance used to initialize the markupRectangle entity.
	 * @see RectangleSpec
	 * @see MarkupRectangle
	 */

	public void setEntitySpec(MarkupEntitySpec spec)
	{
		super.setEntitySpec(spec);
		if (spec instanceof RectangleSpec)
		{
			RectangleSpec rs = (RectangleSpec) spec;
		    // Copied so that reshaping this entity does not change the spec's rectangle.
		    setFrame(new PAN_Rectangle(rs.rect));
		}
	}

	public MarkupEntitySpec getFullEntitySpec()
	{
		// The frame is copied so the returned spec does not share it. A null frame gives a spec
		// with a null rectangle.
		PAN_Rectangle rect = null;
		if (getFrame() != null)
			rect = new PAN_Rectangle(getFrame());
		return new RectangleSpec(getEntitySpec(), rect);
	}

	/**
	 * Sets the bounding box of the rectangle.
	 * @param rect the bounding box of the rectangle
	 */
	protected void setFrame(PAN_Rectangle rect)
	{
	 	frame = rect;
	}

	/**
	 * Returns the bounding box of the rectangle.
	 */
	protected PAN_Rectangle getFrame()
	{
		return frame;
	}

	/**
	* Tests whether the markupRectangle is hit.
	* @param pt the mouse-down point
	* @return <code>true</code> if the markupRectangle is hit
	* <code>false</code> otherwise
	*/
	public boolean isEntityHit(PAN_CtlPoint pt)
	{
		PAN_Rectangle rect = getHitRect(pt);
		return intersects(rect);
	}

	/**
	 * Tests whether the markupRectangle is reached.
	 * @param range the mouse-dragged rectangle.
	 * @return <code>true</code> if the markupRectangle is reached
	 * <code>false</code> otherwise
	 */
	public boolean isEntityReached(PAN_CtlRange range)
	{
		PAN_Rectangle rect = getReachRect(range);
		return intersects(rect);
	}

	/**
	 * Tests whether the given rectangle intersects the interior of this
	 * markupRectangle when it is filled, or its border otherwise.
	 */
	public boolean intersects(PAN_Rectangle rect)
	{
		// An unfilled rectangle is hit only near its border, so a click well inside it misses.
		if (isFilled())
			return frame.intersects(rect);
		else
			return frame.intersectsBorder(rect);
	}

	protected void drawShape(CGraphics2D g)
	{
    drawRectangle(g, getFrame());
	}

  protected void drawRectangle(CGraphics2D g, PAN_Rectangle rect) {

    PAN_Rectangle r = toDeviceRect(rect);
    CStroke st= null;
    // very small rectangles get a replacement stroke of the same width
    if ( isSmallShapeStrokeEnabled() && r.getHeight() < 24 && r.getWidth() < 24 )
    {
      float tt = g.getStroke().getLineWidth();
      st = g.getStroke();
      CStroke guiStroke = StrokeFactory.createStroke(tt);
      g.setStroke(guiStroke);
    }

    if (isFilled())
    {
      Color oldColor = g.getColor();
      Color fillColor = getFillColor();
			boolean oldMode = g.isXORMode();
      if (fillColor == null)
				fillColor = oldColor;
    	// Fill type 2 fills in XOR mode. The previous mode and colour are restored before the
    	// outline is drawn.
    	if (getFillType() == 2 && !g.isXORMode())
				g.setXORMode();
      g.setColor(fillColor);
      g.fill(rect);
  		g.setMode(oldMode);
      g.setColor(oldColor);
    }
    // The outline is drawn after the fill so it stays visible on top of it.
    g.draw(rect);
    if ( st!=null )
    {
      g.setStroke(st);
    }

  }


	/**
	 * Returns the markupRectangle bounding rectangle in world coordinates.
	 * @return the markupRectangle bounding rectangle in world coordinates.
	 * @see PAN_CtlRange
	 */
	public PAN_CtlRange getEntityBoundingRect()
	{
		return new PAN_CtlRange(frame.getMin(), frame.getMax());
	}

	public void setEntityBoundingRect(PAN_CtlRange bound)
	{
		if (frame == null)
			frame = new PAN_Rectangle();
    // Creates the frame if none exists yet, so this also works on an entity with no frame.
    frame.setFrameFromDiagonal(bound.min, bound.max);
	}

	/**
	* Returns the markupRectangle entity type
	* @return the markupRectangle entity type
	*/
	public int getEntityType()
	{
		return 7;
	}

	/* Reads the two diagonal corner points of the rectangle.
	*/
	public void read(ConvertedInputStream dis) throws IOException
	{
		// The corners are read in the same order write stores them: min, then max.
		PAN_CtlPoint pt0 = dis.readPoint();
		PAN_CtlPoint pt1 = dis.readPoint();
		frame.setFrameFromDiagonal(pt0, pt1);
	}

	/* Writes the two diagonal corner points of the rectangle.
	*/
	public void write(ConvertedOutputStream dos) throws IOException
	{
                PAN_CtlPoint pt0 = frame.getMin();
                PAN_CtlPoint pt1 = frame.getMax();
		dos.writePoint(pt0);
		dos.writePoint(pt1);
	}

	/**
	 * Initialize the markupRectangle creation process
	 */
	public void initEntity()
	{
		secondPoint = null;
	  	firstPoint = null;
	}

	/**
	 * Adds + validates the next user input point(s)
	 * @param pt the next user input point
	 */
	public void addPoint(PAN_CtlPoint pt)
	{
		addPoint(pt, 0, 0);
	}

	/**
	 * First call: records the first corner and makes a zero-size frame. Second call: records the
	 * second corner and draws the rubber band. Any later call finishes the entity.
	 */
	public void addPoint(PAN_CtlPoint pt, int modifiers, int dummy)
	{
		if (firstPoint == null)
		{
			// Copied so later changes to the caller's point do not move the corner.
			firstPoint = new PAN_CtlPoint(pt);
			// degenerate frame until the second point is known
			frame.setFrameFromDiagonal(firstPoint, firstPoint);
		}
		else if (secondPoint == null)
		{
			secondPoint = new PAN_CtlPoint(pt);
			updateSecondPoint(pt, false);
		}
		else
			finish();
	}

	public void endPoint(PAN_CtlPoint pt)
	{
		// Releasing before a second corner exists cancels creation instead of leaving a zero-size
		// rectangle.
		if (secondPoint == null)
			abort();
		else
			addPoint(pt);
	}

	/**
	 * Initialize markupRectangle being moved.
	 */
	public void startMovePoint(PAN_CtlPoint pt, int pointIndex)
	{
		addPoint(pt);
	}

	/**
	 * Reshapes markupRectangle which is being moved.
	 * With shift held the rectangle is kept square.
	 */
	public boolean movePoint(PAN_CtlPoint pt, int pointIndex)
	{
		// Returns false until both corners exist, so a drag before the second click is ignored.
		if (firstPoint == null || secondPoint == null)
			return false;

		// The shift bit is taken from pointIndex. When it is set, the rectangle is kept square.
		updateSecondPoint(pt, (pointIndex & InputEvent.SHIFT_MASK)!= 0);
		return true;
	}

	public boolean endMovePoint(PAN_CtlPoint pt, int pointIndex)
	{
		// Reports success even when creation is incomplete, and only finishes when both corners
		// exist.
		if (firstPoint == null || secondPoint == null)
			return true;
		finish();
		return true;
	}

	public boolean cancelPoint(PAN_CtlPoint pt, int pointIndex){
		abort();
		return false;
	}

	/**
	* The display type is not used by the markupRectangle.
	* @param displayType display type for the markupRectangle
	*/
	public void setDisplayType(int displayType)
	{
	}

	/**
	 * Rubber-band update. The old frame is drawn again to erase it, then the new one is drawn. The
	 * graphics are disposed even if drawing throws. With a null pt the old frame is erased and
	 * nothing is redrawn.
	 */
	private final void updateSecondPoint(PAN_CtlPoint pt, boolean shiftDown)
	{
		CGraphics2D g = getCreationGraphics();

		try
		{
			/* Erase the rectangle using xor mode.
			*/
			drawRectangle(g, frame);

			/* Update the markupRectangle frame and draw the new one using xor mode.
			 */
			if (pt != null)
			{
				secondPoint.setPoint(pt);
				if (shiftDown)
				{
					// The larger offset becomes the side, and the sign of the other offset is
					// kept. Example: first (0,0), pt (10,-4) gives second corner (10,-10).
					double diffX = Math.abs(secondPoint.x - firstPoint.x);
					double diffY = Math.abs(secondPoint.y - firstPoint.y);
					if (diffX > diffY)
					{
						if (secondPoint.getY() > firstPoint.getY())
							secondPoint.y = firstPoint.y + diffX;
						else
							secondPoint.y = firstPoint.y - diffX;
					}
					else
					{
						if (secondPoint.getX() > firstPoint.getX())
							secondPoint.x = firstPoint.x + diffY;
						else
							secondPoint.x = firstPoint.x - diffY;
					}

				}
				frame.setFrameFromDiagonal(firstPoint, secondPoint);
				drawRectangle(g, frame);
			}
		}
		finally
		{
			g.dispose();
		}
	}



}
