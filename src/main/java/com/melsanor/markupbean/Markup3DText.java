package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.TextDialog;
import com.melsanor.util.Messages;

import java.awt.Frame;
import java.io.IOException;

class Markup3DText extends MarkupPolyline implements Fireable, AngleMeasureListener {
	private int attachedTo = 1;
	private short maxPoints = 2;
	protected MarkupText text = null;

	/**
	Constructs an unspecified text object.
	*/
	public Markup3DText()
	{
		super();
		text = null;
		creating = false;
	}

	/**
	Constructs a text object.
	@param spec the Markup Entity Specification.
	*/
	public Markup3DText(MarkupEntitySpec spec)
	{
		super();
		super.setEntitySpec(spec);
		text = new MarkupText(entitySpec, true);
		// The attachedTo field still holds its initial value of 1 here, so this branch depends
		// only on that initial value.
		if (attachedTo != 1)
			text.setAlignment(4);
		creating = false;
	}

	/**
	Constructs a new text object that is a copy of <i>original</i>.
	@param original the Markup text entity to copy.
	*/
	public Markup3DText(Markup3DText original)
	{
		super(original);
		if (original.text != null)
		{
			text = new MarkupText(original.text);
			text.setUniformScale(true);
		}
		else
			text = new MarkupText(entitySpec, true);
		if (attachedTo != 1)
			text.setAlignment(4);
		creating = false;
		// This is copied after the alignment check, so that check sees the initial value of 1 and
		// not the original's value.
		attachedTo = original.attachedTo;
	}

    /**
	Changes the <i>spec</i> of the text entity.
	@param spec the entity's new Markup Entity Specification.
	*/
	public void setEntitySpec(MarkupEntitySpec spec)
	{
		super.setEntitySpec(spec);
		MarkupEntitySpec textSpec = spec;
		if (spec instanceof Text3DSpec) 
		{
			Text3DSpec t3spec = (Text3DSpec)spec;
			attachedTo = t3spec.getAttachedTo();
			maxPoints = t3spec.getMaxPoints();
			textSpec = t3spec.getTextSpec();
		}
		if (text == null)
			text = new MarkupText(textSpec, true);
		else
			text.setEntitySpec(textSpec);
		if (attachedTo != 1)
			text.setAlignment(4);
		// attachedTo is read from the spec first, so the anchor transform here reflects the new
		// spec.
		text.setInsertionPointValue(getLeaderPoint(attachedTo != 1));
	}

	/**
	Creates an entity just like this entity.
	@return the non-initialized copy.
	*/
	public MarkupEntityImpl copyEntity()
	{
		return new Markup3DText(this);
	}
	
    /**
	Returns the spec of this entity that contains the line spec plus the text.
	@return the spec.
	*/  
	public MarkupEntitySpec getFullEntitySpec()
	{
		TextSpec tspec = null;
		if (text!=null)
			tspec = (TextSpec)text.getFullEntitySpec();
		// Without text, a placeholder empty TextSpec is built at the anchor. Alignment is 0 for
		// the unattached variant (1) and 4 otherwise.
		if(tspec == null) {
			PAN_CtlPoint location = null;
			if (controlPolygon.points[0] != null)
				location = new PAN_CtlPoint(controlPolygon.points[0]);
			int aligned = 4;
			if(attachedTo == 1)
				aligned = 0;
			tspec = new TextSpec(getEntitySpec(), location, "", aligned);
		}
		Text3DSpec spec = new Text3DSpec((PolyLineSpec) super.getFullEntitySpec(), tspec);
		spec.setAttachedTo(attachedTo);
		spec.setMaxPoints(maxPoints);
		return spec;
	}
	
    /**
	Return the bounding rectangle of all the primitives contained by this
	entity.
	@return the bounding.
	*/
	public PAN_CtlRange getEntitiesDeviceBoundingRect()
	{
		return getEntityDeviceBoundingRect();
	}

	/**
	Return the bounding rectangle of this entity.
	@return the bounding.
	*/
	public PAN_CtlRange getEntityDeviceBoundingRect()
	{
		PAN_CtlRange bounding = null;
		// The leader contributes only when both points exist. It is converted to device space so
		// it can be merged with the text box, which is already in device space.
		if (controlPolygon.npoints > 1)
		{
			bounding = new PAN_CtlRange(controlPolygon.points[0], controlPolygon.points[0]);
			bounding.add(controlPolygon.points[1]);
		}
		if (bounding!= null)
			getMarkupBean().getPageTransform().transform(bounding);

		if (text != null)
		{
			PAN_CtlRange textBox = text.getEntityDeviceBoundingRect();
			if (textBox!=null)
			{
				if (bounding == null)
					bounding = textBox;
				else bounding.add(textBox);
			}
		}

		return bounding;
	}

	/**
	Resizes the entity to fit in the <i>interestZone</i>.
	@param interestZone the rectangle to which this entity is to be resized.
	*/
	public void setEntityBoundingRect(PAN_CtlRange interestZone)
	{
		if (interestZone == null)
			return;
		PAN_CtlRange bounding = getEntityBoundingRect();
		if (bounding == null || bounding.isEmpty() || controlPolygon == null)
			return;
		scaleToRange(interestZone, bounding);
	}
	
	protected void scaleToRange(PAN_CtlRange range, PAN_CtlRange boundingRect) {
		PAN_CtlPoint scaleFactors = new PAN_CtlPoint();
		scaleFactors.x = range.getWidth() / boundingRect.getWidth();
		scaleFactors.y = range.getHeight() / boundingRect.getHeight();
		// A zero-width or zero-height bounding box gives 0/0 = NaN, and then nothing is scaled.
		// Very small factors are clamped to 1.0E-4 so the shape never collapses to nothing.
		if (Double.isNaN(scaleFactors.x) || Double.isNaN(scaleFactors.y))
			return;
		if (Math.abs(scaleFactors.x) < 1.0E-4)
			scaleFactors.x = 1.0E-4;
		if (Math.abs(scaleFactors.y) < 1.0E-4)
			scaleFactors.y = 1.0E-4;
		// The larger of the two factors is used for both the leader and the text, so the label
		// keeps its aspect ratio. Example: a zone 200x50 over a box 100x100 gives x=2.0, y=0.5, so
		// z=2.0.
		scaleFactors.z = Math.max(scaleFactors.x, scaleFactors.y);
		
		// Work relative to the anchor, points[0]: shift the leader end into anchor-relative form,
		// rescale its length by the larger factor, then shift it back. The order is required,
		// because scaling before the subtraction would also move the anchor-relative direction.
		controlPolygon.points[1].subtract(controlPolygon.points[0]);
		double theta = controlPolygon.points[1].norm();
		controlPolygon.points[1].normalize().scale(theta * scaleFactors.z);
		controlPolygon.points[1].translate(controlPolygon.points[0]);
		// Clearing the cached bounds makes the controlPolygon recompute them after its end point has
		// moved.
		controlPolygon.bounds = null;

		PAN_CtlRange textBounds = text.getEntityBoundingRect();
		textBounds.scale(scaleFactors.z);
		text.setEntityBoundingRect(textBounds);
		setFont(text.getFont());
	}
	
	/**
	Return the bounding rectangle of all the primitives contained by this
	entity.
	@return the bounding.
	*/
	public PAN_CtlRange getEntitiesBoundingRect()
	{
		return getEntityBoundingRect();
	}

	/**
	Return the bounding rectangle of this entity.
	@return the bounding.
	*/
	public PAN_CtlRange getEntityBoundingRect()
	{
		// This builds the device box and then converts it back to world, so world and device
		// bounds always agree.
		PAN_CtlRange deviceBox = getEntityDeviceBoundingRect();
		if (deviceBox!=null)
		{
			MarkupBean creator = getMarkupBean();
			creator.deviceToWorld(deviceBox);
		}
		return deviceBox;
	}

	/**
	Returns the control points of this entity.
	@return the PAN_CtlPolygon containing the control points.
	*/
	public PAN_CtlPolygon getEntityControlPoints()
	{
		// Control points need both the text and a two-point leader. Otherwise there is nothing to
		// drag.
		if (text == null || controlPolygon.npoints <= 1)
			return null;
		PAN_CtlPolygon controlPoly = new PAN_CtlPolygon(5);
		PAN_Rectangle bounds = text.getDeviceBounds();
		controlPoly.addPoint(bounds.getMinX(), bounds.getMinY());
		controlPoly.addPoint(bounds.getMaxX(), bounds.getMinY());
		controlPoly.addPoint(bounds.getMaxX(), bounds.getMaxY());
		controlPoly.addPoint(bounds.getMinX(), bounds.getMaxY());
		// The four text corners are in device space and are mapped back to page space. The leader
		// point that follows is already stored in page space, so it is added after the inverse
		// transform.
		getMarkupBean().getPageTransform().inverseTransform(controlPoly);
		controlPoly.addPoint(controlPolygon.points[1]);
		return controlPoly;
	}
	
	/**
	Moves or scales this entity based on the <i>point</i> moved.
	@param points the new control points.
	@param pointIndex the index of the <i>point</i> whose value has changed.
	*/
	public void setEntityControlPoints(PAN_CtlPolygon points, int pointIndex)
	{
		switch(pointIndex)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			{
				PAN_CtlPolygon boundsArea = new PAN_CtlPolygon();
				// Corners 0-3 run around the text box in order, so the opposite corner is index+2
				// mod 4. For example, 3 maps to 1. The dragged corner and its opposite corner
				// define the new text rectangle.
				int diagCorner= pointIndex+2;
				if (diagCorner>3)
					diagCorner-=4;
				boundsArea.addPoint(points.points[pointIndex]);
				boundsArea.addPoint(points.points[diagCorner]);
				getMarkupBean().projectTo2D(boundsArea);
				text.setBoundingRect(boundsArea.getBounds());
				setFont(text.getFont());
				break;
			}
			// Index 4 is the leader end point that getEntityControlPoints appends after the four
			// text corners.
			default: controlPolygon.points[1].setPoint(points.points[4]);
		}
		
	}

	/**
	Return the tooltip String for this entity.
	@param attrID the ID that specifies which part of the tooltip is desired.
	@return the tooltip.
	*/
	public String getTooltipText(int attrID)
	{
		if (text !=null)
		{
			return text.getTooltipText(attrID);
		}
		return super.getTooltipText(attrID);
	}

	/**
	Adds a point at the <i>point</i> location to the entity's current path. If
	is not the last one, this point will become the last.
	Also, if this action completes the current path creation, this method will
	change the status of this entity to created. On the other hand, when this
	entity is already created, this method modifies one of its coordinates.
	@param point the point's PAN_CtlPoint value.
	*/
	public void addPoint(PAN_CtlPoint point)
	{
		addPoint(point, 1, 0);
	}

	/**
	Adds a point at the <i>point</i> location to the entity's current path. If
	is not the last one, this point will become the last.
	Also, if this action completes the current path creation, this method will
	change the status of this entity to created. On the other hand, when this
	entity is already created, this method modifies one of its coordinates.
	@param point the point's PAN_CtlPoint value.
	@param currPoint the current point number.
	@param markupMode the current mode.
	*/
	public void addPoint(PAN_CtlPoint point, int currPoint, int markupMode)
	{
		// The first click adds the same point twice, making both the anchor and the leader end. A
		// later click ends creation, and the text dialog opens only when no text has been entered
		// yet.
		if (this.controlPolygon.npoints > 1)
		{
			String curText = null;
			if(text == null)
				curText = null;
			else curText = text.getText();
			boolean validString = (curText!=null && curText.length() > 0);

			if (!validString)
			{
				getMarkupBean().removeCapturedListeners();
				validString = showDialog();
			}
			if (validString)
				completeCreation();
			else abort();
		}
		else
		{
			CGraphics2D g = getCreationGraphics();
			try
			{
				// drawShape is called before and after the change so that the first call erases
				// the old rubber-band image and the second draws the new one. The change also
				// includes attachedTo, since it affects what is drawn.
				attachedTo = currPoint;
				drawShape(g);
				this.controlPolygon.addPoint(point);
				this.controlPolygon.addPoint(point);
				drawShape(g);
			}
			finally
			{
				g.dispose();
			}
		}
	}

	/**
	Moves non-anchor points of this entity.
	@param point the point's PAN_CtlPoint value.
	@param markupMode the current mode.
	@return true if a non-anchor is moved.
	*/
	public boolean movePoint(PAN_CtlPoint point, int markupMode)
	{
		// When attachedTo is 1, no leader line is drawn, so there is no non-anchor point to drag.
		if (attachedTo == 1)
			return false;
		if (controlPolygon.npoints > 1)
		{
			CGraphics2D g = getCreationGraphics();
			try
			{
				drawShape(g);
				controlPolygon.points[1].setPoint(point);
				drawShape(g);
			}
			finally
			{
				g.dispose();
			}
			return true;
		}
		return false;
	}

	/**
	Completes modify operation that moves non-anchor points of this entity.
	@param point the point's PAN_CtlPoint value.
	@param markupMode the current mode.
	@return true if this entity is in edit mode.
	*/
	public boolean endMovePoint(PAN_CtlPoint point, int markupMode)
	{
		if (controlPolygon.npoints > 1)
		{
			getMarkupBean().removeCapturedListeners();
			if(showDialog())
				completeCreation();
			else abort();
			return true;
		}
		return false;
	}

	/**
	Cancel adding or moving points to this entity.
	@param point the point's PAN_CtlPoint value.
	@param markupMode the current mode.
	@return true if this entity is still creating.
	*/
	public boolean cancelPoint(PAN_CtlPoint point, int markupMode)
	{
		// Mode 2 only switches the bean to action mode 'S' and keeps the entity. Any other mode
		// discards the entity being created.
		if (markupMode == 2)
			getMarkupBean().setActionMode('S');
		else abort();
		return false;
	}
	
	/**
	Ends adding or moving points to this entity.
	@param point the point's PAN_CtlPoint value.
	*/
	public void endPoint(PAN_CtlPoint point)
	{
	}

	protected final PAN_Rectangle getPointRect(PAN_CtlPoint point)
	{
		// This is a fixed 6x6 device-pixel marker, converted to world units and centred on the
		// point.
		final double cs = 3;
		PAN_Rectangle r = new PAN_Rectangle(-cs, -cs, 2 * cs, 2 * cs);
		getMarkupBean().deviceToWorld(r);
		r.translate(point.x - r.getCenterX(), point.y - r.getCenterY());
		return r;
	}

    /**
	Draws this entity.
	@param g the Graphics object on which to draw.
	*/
	public void drawShape(CGraphics2D g)
	{
		if (controlPolygon.npoints > 1)
		{
			PAN_CtlPolygon polygon = null;

			PAN_CtlPoint point = new PAN_CtlPoint();
			// The anchor marker is drawn only for a leader whose anchor lies inside the current
			// clip region.
			if (attachedTo!= 1 && getMarkupBean().getClipRegion() != null
					&& getMarkupBean().getClipRegion().contains(controlPolygon.points[0]))
			{
				//Anchor for regular leader
				point.setPoint(controlPolygon.points[0]);
				
				getMarkupBean().projectTo2D(point);
				PAN_Rectangle cRect = getPointRect(point);
				g.fillRect((int) cRect.getMinX(), (int) cRect.getMinY(),
						(int) cRect.getWidth(), (int) cRect.getHeight());
			}

			if (text != null)
			{
				// The text takes this entity's font and is repositioned on every draw, so it
				// follows the leader end.
				text.setFont(getFont());
				updateTextPosition();
				PAN_Rectangle textrect = text.computeWorldBounds();

				if (attachedTo!=1)
				{
					 polygon = new PAN_CtlPolygon();
					 polygon.setPolygon(controlPolygon);
					 getMarkupBean().projectTo2D(polygon.points[0]);
					 g.drawPolyline(polygon, textrect,true, false, getArrowSize(g, getEntitySpec(), getLineWidth()));
				}
				drawTextFrame(g, textrect);
				text.drawShape(g);
			}
		}
		else
		{
			// Before creation is complete, each placed point is shown as a 9-unit square centred
			// on it. Nothing is shown for the unattached variant.
			if (controlPolygon==null || controlPolygon.npoints <= 0 || attachedTo==1)
				return;
			double ptSize = 9;
			PAN_Rectangle ptRect = new PAN_Rectangle();
			for(int i=0; i<controlPolygon.npoints; i++)
			{
				PAN_CtlPoint pt = new PAN_CtlPoint(controlPolygon.points[i]);
				if (i == 0)
					getMarkupBean().projectTo2D(pt);
				ptRect.setRect(pt.x-ptSize*.5,
									pt.y-ptSize*.5,
									ptSize, ptSize);
				g.fill(ptRect);
			}
		}
	}

	protected void completeCreation()
	{
		updateTextPosition();
		getMarkupBean().entityCreationSucceeded();
	}

	private void updateTextPosition()
	{
		if (text != null && controlPolygon.npoints > 1)
		{
			PAN_CtlPoint point = new PAN_CtlPoint(controlPolygon.points[1]);
			// For a leader, the stored end point is passed through the page transform and then
			// back from device to world before it becomes the text anchor. For the unattached
			// variant (1), the raw point is used.
			if (attachedTo != 1)
			{
				point = transformPoint(point, point);
				getMarkupBean().deviceToWorld(point);
			}
			text.setInsertionPointValue(point);
		}
	}

	protected final PAN_Rectangle getHitRect(PAN_CtlPoint point)
	{
		// The hit half-size grows with line width but is never below 2. For example, a width of 6
		// gives max(2, 4) = 4, which is an 8x8 box.
		double cs = Math.max(2, 0.5 * getLineWidth() + 1);
		PAN_Rectangle r = new PAN_Rectangle(-cs, -cs, 2 * cs, 2 * cs);
		r.translate(point.x - r.getCenterX(), point.y - r.getCenterY());
		return r;
	}

	/**
	Returns whether the <i>point</i> is on this entity.
	@param point the point's PAN_CtlPoint value.
	@return true if <i>point</i> is on this entity.
	*/
	public boolean isEntityHit(PAN_CtlPoint point)
	{
		if (point != null)
		{
			PAN_CtlPoint newPoint = new PAN_CtlPoint(point);
			newPoint = transformPoint(newPoint, newPoint);
			PAN_Rectangle cRect = getHitRect(newPoint);
			// The text position is refreshed before hit testing so that the tests use the current
			// leader end.
			updateTextPosition();
			if (text != null && text.getDeviceBounds().intersects(cRect) )
				return true;
			
			if (attachedTo==1)
				return false;

			PAN_CtlPolygon polygon = new PAN_CtlPolygon(controlPolygon);
			MarkupBean mb = getMarkupBean();
			mb.getPageTransform().transform(polygon);
			return polygon.intersectsBorder(cRect, false);
		}
		return false;
	}
	
	public boolean isEntityReached(PAN_CtlRange range)
	{
		if (range != null)
		{
			// This transforms the caller's range in place, so the range passed in is changed.
			getMarkupBean().getPageTransform().transform(range);

			PAN_Rectangle cRect = getReachRect(range);
			updateTextPosition();
			if (text != null && text.getDeviceBounds().intersects(cRect) )
				return true;
			
			if (attachedTo==1)
				return false;

			PAN_CtlPolygon polygon = new PAN_CtlPolygon(controlPolygon);
			MarkupBean mb = getMarkupBean();
			mb.getPageTransform().transform(polygon);
			return polygon.intersectsBorder(cRect, false);
		}
		return false;
	}


	private PAN_CtlPoint getLeaderPoint(boolean doTransform)
	{
		PAN_CtlPoint leaderPt = null;
		if (this.controlPolygon != null && this.controlPolygon.npoints > 1)
		{
			leaderPt = new PAN_CtlPoint(this.controlPolygon.points[1]);
			if (doTransform)
			{
				leaderPt = transformPoint(leaderPt, leaderPt);
				getMarkupBean().deviceToWorld(leaderPt);
			}
		}
		else if (text != null)
		{
			leaderPt = text.getInsertionPoint2();
		}
		return leaderPt;
	}

	/**
	Returns true if this entity can be fired.
	@return true if entity can be fired.
	*/
	public boolean isFireable()
	{
		return true;
	}

	/**
	Default entity fire implementation.
	@return true if the entity fired.
	*/
	public boolean defaultFire()
	{
		return showDialog();
	}

    /**
	Shows the dialog to edit the text.
	@return true if the text was added (initiated) or updated, 
	otherwise  false.
	*/
	public boolean showDialog()
	{
		// An exception while building or showing the dialog counts as not accepted. In read-only
		// mode, acceptance is still returned, but the text is left unchanged.
		boolean dialogShown = true;

		Frame owner = getOwnerFrame();
		try
		{
			TextDialog td = new TextDialog(owner);

			td.setLocationComponent(getMarkupBean().getGraphicsSource());
			td.setTextFont(this.text.getStorageFont());
			td.setText(this.text.getText());
			td.setReadOnly(isReadOnly());
			td.show();
			if (td.isConfirmed() && !isReadOnly())
			{
				this.text.setText(td.getText());
				this.text.setFont(td.getTextFont());
				setFont(td.getTextFont());
			}
			dialogShown = td.isConfirmed();
		}
		catch (Exception e)
		{
			Messages.msg("Unable to open a text dialog");
			dialogShown = false;
		}
		return dialogShown;
	}

    /**
	Returns whether this entity can go "opaque" when in XOR mode.
	@return true when the entity can be made "opaque" in the XOR mode.
	*/
	public boolean isEntityXorable()
	{
		if (this.text != null)
		{
			return this.text.isEntityXorable();
		}
		return true;
	}

	private PAN_CtlPoint transformPoint(PAN_CtlPoint src, PAN_CtlPoint dest)
	{
		MarkupBean creator = getMarkupBean();
		return creator.getPageTransform().transform(src, dest);
	}

	private PAN_CtlPoint inverseTransformPoint(PAN_CtlPoint src,
			PAN_CtlPoint dest)
	{
		MarkupBean creator = getMarkupBean();
		return creator.getPageTransform().inverseTransform(src, dest);
	}

    /**
	Returns the type id of this entity.
	@return the entity type.
	*/
	public int getEntityType()
	{
		return 25;
	}

    /**
	Returns the DLL/SO name for this entity.
	@return the UDE library's name
	*/
	public String getUDEName()
	{
		return "ude_3dlder.dll";
	}

	/**
	Reads the entity from the <i>inp</i>.
	@param inp the stream from which to read.
	@exception IOException if an I/O error occurs.
	*/
	public void read( ConvertedInputStream inp ) throws IOException
	{
		// The version is read but only passed to readLeader, which ignores it. Text and points are
		// read only when the flag is 0, which is the only value write produces.
		int version = inp.readInt();
		readProperties( inp );
		short hasTextPart = inp.readShort();
		if (hasTextPart == 0)
			readLeader(inp, version );
	}

	/**
	Reads the leader from the <i>inp</i>.
	@param in the stream from which to read.
	@param version the storage version id.
	@exception IOException if an I/O error occurs.
	*/
	public void readLeader( ConvertedInputStream in, int version) throws IOException
	{
		String val = readString(in);
		
		this.text = new MarkupText(entitySpec, true);
		text.setText(val);
		// The stored point count is skipped, and exactly two points are always read: the anchor,
		// then the leader end.
		in.readShort();				//point count, ignored
		controlPolygon.addPoint(in.readPoint());		//text anchor point
		controlPolygon.addPoint(in.readPoint());		//leader line endpoint
		attachedTo = in.readInt();	//leader attached to value.
	}

	/**
	Writes the entity to the <i>out</i>.
	@param out the stream to which to write the results.
	@exception IOException if an I/O error occurs.
	*/
	public void write( ConvertedOutputStream out ) throws IOException
	{
		// Field order must match read and readLeader. The version is written as 0, the text flag
		// as 0, and the point count as a fixed 2.
		out.writeInt(0);				//version
		writeProperties(out);
		out.writeShort(0);
		// This requires text to be non-null and the controlPolygon to hold two points.
		writeString(out, text.getText());			//text string value
		out.writeShort(2);				//npoints
		out.writePoint(controlPolygon.points[0]);		//text anchor point
		out.writePoint(controlPolygon.points[1]);		//leader line endpoint
		out.writeInt(attachedTo);		//leader attached to value
	}
}
