/*
 * Implements a dimension markup that measures the straight distance between two 3D points and
 * shows it with a text label. Its vertex polygon holds six points: 0 and 1 are the measured ends,
 * 2 places the dimension line, 3 and 4 are the ends shifted by point 2's offset from the midpoint
 * of 0-1, and 5 is the label position. Creation runs through addPoint, movePoint and endMovePoint,
 * which finishes in onCreationFinished. Later edits come through six control handles, and lastHit
 * from isEntityHit decides whether a drag moves only the label or the dimension line. updateSnap
 * sets where the leader to the label starts, and read must consume fields in the order write emits
 * them.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Line;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.MeasureDialog2;

import java.awt.Color;
import java.io.IOException;

class Markup3DDistance extends MarkupMeasure implements AngleMeasureListener
{
//instance variables
	private int insertionIndex = 5;
    /**
     * Set by isEntityHit: 1 when a label box was hit, 0 otherwise; setEntityControlPoints uses 1
     * to move only the label and re-snap it.
     */
    private int lastHit = -1;
	/**
	 * Snap modes passed to addPoint for the first two clicks only; written and read as two shorts
	 * after delta.
	 */
	private short[] ptsType = {2, 2};
	private PAN_CtlPoint delta = new PAN_CtlPoint();
	/**
	 * Start of the leader to the label while isSnapped holds; updateSnap sets it to point 3, point
	 * 4, or point 5 itself when the label lies inside the extension span.
	 */
	private PAN_CtlPoint snapPoint = new PAN_CtlPoint();
	private boolean isSnapped = false;
	{
		distanceMode = true;
	}

//methods	
	public Markup3DDistance()
	{
		autoText = false;
	}
	public Markup3DDistance( Markup3DDistance d )
	{
		super(d);
        lastHit = d.lastHit;
        autoText = false;
		isSnapped = d.isSnapped;
		// The snap point's values are set into this entity's own point instead of sharing the
		// source's point object.
		snapPoint.setPoint(d.snapPoint);
	}
	public Markup3DDistance( MarkupEntitySpec spec)
	{
		setEntitySpec(spec);
		autoText = false;
	}
	
	public MarkupEntityImpl copyEntity()
	{
		return new Markup3DDistance( this );
	}
	public void initEntity()
	{
		if (isCreating())
			entitySpec.setLineType(0);
	}
	public void setEntitySpec(MarkupEntitySpec spec)
	{
		super.setEntitySpec(spec);
		// Only a Distance3DSpec carries the dimension state; any other spec leaves these fields at
		// their defaults.
		if (spec instanceof Distance3DSpec){
			Distance3DSpec spec2 = (Distance3DSpec) spec;
			insertionIndex	= spec2.getInsertionIndex();
			lastHit			= spec2.getLastHit();
			ptsType 		= spec2.getPtsType();
			delta			= spec2.getDelta();
			snapPoint		= spec2.getSnapPoint();
			isSnapped		= spec2.getIsSnapped();
		}
	}

	public MarkupEntitySpec getFullEntitySpec()
	{
		// Wraps the base measure spec so the six dimension fields travel with it; setEntitySpec
		// reads the same six back.
		Distance3DSpec spec = new Distance3DSpec((MeasureSpec) super.getFullEntitySpec());
		spec.setInsertionIndex(insertionIndex);
        spec.setLastHit(lastHit);
        spec.setPtsType(ptsType);
        spec.setDelta(delta);
        spec.setSnapPoint(snapPoint);
        spec.setIsSnapped(isSnapped);
		return spec;
	}
	public void setEntityBoundingRect(PAN_CtlRange range)
	{
		if (range == null)
			return;
		
		PAN_CtlRange currentBoundingRect = getEntityBoundingRect();
		// Scaling needs a non-empty current box to divide by and vertices to move; otherwise the
		// request is ignored.
		if ( currentBoundingRect == null || currentBoundingRect.isEmpty() || vertices == null)
			return;
		scaleToRange( range, currentBoundingRect);
	}
	protected void scaleToRange(PAN_CtlRange range, PAN_CtlRange oldbounds)
	{
		PAN_CtlPoint scaleFactors = new PAN_CtlPoint();
		// Example: an old box of 100 by 50 and a new box of 200 by 50 give factors 2 and 1, and
		// the larger, 2, is used for the points and the label.
		scaleFactors.x = range.getWidth() / oldbounds.getWidth();
		scaleFactors.y = range.getHeight() / oldbounds.getHeight();
		
		// A 0/0 ratio from an empty dimension gives NaN and leaves the shape unchanged.
		if( Double.isNaN( scaleFactors.x ) || Double.isNaN( scaleFactors.y ) )
			return;
		
		/*only work with positive non zero scale factors*/
		if (Math.abs(scaleFactors.x) < 0.0001)
			scaleFactors.x = 0.0001;
		if (Math.abs(scaleFactors.y) < 0.0001)
			scaleFactors.y = 0.0001;
		/* set the non-uniform scale factor to be the larger scale */
		scaleFactors.z = Math.max(scaleFactors.x, scaleFactors.y);
		
		//scale the vector from 0 to 2
		vertices.points[2].subtract(vertices.points[0]);
		// Point 2 is turned into its offset from point 0, stretched and moved back, so point 0
		// stays fixed; the measured ends 0 and 1 are never scaled. With factor 2, a point 2 lying
		// 30 units from point 0 ends up 60 units away.
		double length = vertices.points[2].norm();
		vertices.points[2].normalize().scale(length * scaleFactors.z);
		vertices.points[2].translate(vertices.points[0]);
		
		//scale the vector from 0 to 5
		vertices.points[5].subtract(vertices.points[0]);
		length = vertices.points[5].norm();
		vertices.points[5].normalize().scale(length * scaleFactors.z);
		vertices.points[5].translate(vertices.points[0]);
		
		//scale the actual text with scale factor
		PAN_CtlRange labelRange = label.getEntityBoundingRect();
		labelRange.scale(scaleFactors.z);
		label.setEntityBoundingRect( labelRange );
		// The entity's font is taken back from the resized label so both stay in step.
		setFont(label.getFont());
			
		// Points 3 and 4 are rebuilt from the scaled point 2.
		updateExtraPoints();
		
		// The scaled positions no longer match the earlier snap, so snapping is dropped until the
		// label is moved again.
		isSnapped		= false;
		vertices.bounds	= null;
	}
	public PAN_CtlRange getEntitiesDeviceBoundingRect()
	{
		return getEntityDeviceBoundingRect();
	}
	public PAN_CtlRange getEntityDeviceBoundingRect()
	{
		PAN_CtlRange bounds = null;
		// Vertex bounds need at least two points; they are built in world coordinates and put into
		// device space before the label boxes, which are already device bounds, are added.
		if (vertices.npoints > 1)
		{
			bounds = new PAN_CtlRange(vertices.points[0], vertices.points[0]);
			for (int j = 1; j < vertices.npoints; j++ )
				bounds.add(vertices.points[j]);
		}
		if ( bounds != null ) 
		{
			getMarkupBean().getPageTransform().transform(bounds);
		}

		if ( label != null )
		{
			PAN_CtlRange labelBounds = label.getEntityDeviceBoundingRect();
			if (labelBounds != null)
			{
				if ( bounds == null )
					bounds = labelBounds;
				else
					bounds.add(labelBounds);
			}
			if (isTwoSided()){
				PAN_CtlRange r2 = secondLabel.getEntityDeviceBoundingRect();
				if (r2 != null)
					bounds.add(r2);
			}
		}
		
		return bounds;
	}

	public PAN_CtlRange getEntitiesBoundingRect()
	{
		return getEntityBoundingRect();
	}

	public PAN_CtlRange getEntityBoundingRect()
	{
		// The device box already includes the labels, so converting it back to world coordinates
		// gives world bounds that include them too.
		PAN_CtlRange	deviceBounds = getEntityDeviceBoundingRect();
		
		if (deviceBounds != null)
			getMarkupBean().deviceToWorld(deviceBounds);
			
		return deviceBounds;
	}

	public PAN_CtlPolygon getEntityControlPoints()
	{
		// The label must sit at point 5's projection before its box is read.
		updateTextPosition();
		PAN_CtlPolygon cpolygon = new PAN_CtlPolygon(6);
		PAN_Rectangle labelRect;
		if(label != null)
		{
			/*get only the handles of the text boxes*/
			labelRect = label.getDeviceBounds();
			if (isTwoSided())
				labelRect.add(secondLabel.getDeviceBounds());
			/*add only the corner handles of the bounding box*/
			cpolygon.addPoint(labelRect.getMinX(), labelRect.getMinY());
			cpolygon.addPoint(labelRect.getMaxX(), labelRect.getMinY());
			cpolygon.addPoint(labelRect.getMaxX(), labelRect.getMaxY());
			cpolygon.addPoint(labelRect.getMinX(), labelRect.getMaxY());
		}
		
		// Only the four corners are device values, so the inverse transform runs before handles 4
		// and 5, which are already world points, are appended; setEntityControlPoints relies on
		// this handle order.
		getMarkupBean().getPageTransform().inverseTransform(cpolygon);
	
		/*the other two handles forming a measuredistance line*/
		if (isSnapped)
			cpolygon.addPoint(snapPoint);
		else
			cpolygon.addPoint(vertices.points[2]);
		cpolygon.addPoint(vertices.points[5]);
		return cpolygon;
	}

	public void setEntityControlPoints(PAN_CtlPolygon modified, int handleIndex)
	{//called after the grips are moved
		// Handles 0-3 resize the label box; handle 4 (leader start) and handle 5 (label position)
		// move the dimension.
		switch( handleIndex )
		{
			case 0:
			case 1:
			case 2:
			case 3:
			{
				PAN_CtlPolygon bpolygon = new PAN_CtlPolygon();

				// ii is the diagonally opposite corner: 0 pairs with 2, 1 with 3, 2 with 4-4=0, 3
				// with 5-4=1.
				int ii = handleIndex + 2;
				if ( ii > 3 )
					ii -= 4;
				bpolygon.addPoint(modified.points[handleIndex]);
				bpolygon.addPoint(modified.points[ii]);
				
				// The two corners are projected to the page plane and their bounds become the
				// label box; the font is then read back from the resized label.
				getMarkupBean().projectTo2D(bpolygon);
				label.setBoundingRect(bpolygon.getBounds());
				setFont(label.getFont());
			}
			break;

			default:
			{
				PAN_CtlPolygon old = getControlPoints();
				// old holds the handles before the move. The change of handle 4 is applied to the
				// snap point and to points 2 and 5, so a snapped dimension moves as one piece.
				old.points[4].subtract(modified.points[4]);
				
				// A label hit drags only point 5: it keeps its new device x and y but takes point
				// 2's device depth, so it stays in the dimension line's plane, and updateSnap may
				// then pull it onto that line.
				if (lastHit == 1){
					vertices.points[insertionIndex].setPoint(modified.points[5]);

					/* take it to vertex2's plane*/
					PAN_CtlPoint ptOnPlane = new PAN_CtlPoint(vertices.points[2]);
					ptOnPlane = toDeviceSpace(ptOnPlane, ptOnPlane);
					double ptOnPlaneZ = ptOnPlane.z;
					ptOnPlane.setPoint(vertices.points[insertionIndex]);
					ptOnPlane = toDeviceSpace(ptOnPlane, ptOnPlane);
					ptOnPlane.z = ptOnPlaneZ;
					vertices.points[insertionIndex].setPoint(toWorldSpace(ptOnPlane, ptOnPlane));
					updateSnap();
				}
				else {
					if (isSnapped){
						snapPoint.subtract(old.points[4]);

						vertices.points[2].subtract(old.points[4]);
						vertices.points[5].subtract(old.points[4]);
					}
					else {
						// Without a snap, the dragged handle positions are taken directly for
						// points 2 and 5.
						vertices.points[2].setPoint(modified.points[4]);
						vertices.points[insertionIndex].setPoint(modified.points[5]);
					}
				}
			}
			break;
		}
		// Points 3 and 4 are rebuilt from whatever point 2 has become.
		updateExtraPoints();
	}
	public void addPoint(PAN_CtlPoint pointDevice)
	{  
		addPoint(pointDevice, 2, 0);
	}

	public void addPoint(PAN_CtlPoint pointDevice, int  ptSnappedMode, int flags)
	{
		/*don't create again for all the points are there*/
		if (vertices.npoints > insertionIndex)
		{
			onCreationFinished();
			return;
		}
		CGraphics2D graphics = getCreationGraphics();
		try
		{	
			/*check for duplicate points*/
			if (ptSnappedMode != 1 && !isValidNewPoint(pointDevice)){
				return;
			}
			
			// drawShape runs with the old vertices and again after the change, using the same
			// creation graphics.
			drawShape( graphics );
			// Only the first two clicks have ptsType slots.
			if (vertices.npoints < 2)
				ptsType[vertices.npoints]	= (short)ptSnappedMode;
			vertices.addPoint(pointDevice);
			// The second click completes the vertex set: for point 0 at (0,0,0) and a click at
			// (10,0,0) it becomes p0, p1, mid (5,0,0), p1, p0, mid, so points 3 and 4 start on the
			// measured ends and point 5 at the middle.
			if(vertices.npoints > 1){

				PAN_CtlPoint point1 = vertices.points[0];
				PAN_CtlPoint middlePt = new PAN_CtlPoint(pointDevice).translate(point1).scale(0.5);

				vertices.addPoint(middlePt);
				vertices.addPoint(pointDevice);
				vertices.addPoint(point1);
				vertices.addPoint(middlePt);
			}
			drawShape( graphics );
		}
		finally
		{
			// The creation graphics are disposed even when the duplicate check returns early.
			graphics.dispose();
		}
	}
	public boolean movePoint( PAN_CtlPoint nextPoint, int handleIndex )
	{
		boolean pointFree = false;
		CGraphics2D graphics = getCreationGraphics();
		try
		{
			// Before all six points exist nothing moves and false is returned; afterwards the
			// pointer places both the dimension line (point 2) and the label (point 5).
			if(vertices.npoints > insertionIndex){
				drawShape( graphics );
				vertices.points[2].setPoint(nextPoint);
				vertices.points[insertionIndex].setPoint(nextPoint);
				
				updateExtraPoints();
				pointFree = true;
			}
			drawShape( graphics);
		}
		finally
		{
			graphics.dispose();
		}
		return pointFree;		
	}	
	public boolean endMovePoint( PAN_CtlPoint nextPoint, int handleIndex )
	{
		if (vertices.npoints > insertionIndex)
		{
			updateExtraPoints();
			onCreationFinished();
			return true;
		}
		else
			return false;
	}
	public boolean cancelPoint( PAN_CtlPoint lastPoint, int handleIndex )
	{
		// Cancelling at handle 2 switches the bean to action mode 'S' and keeps the entity; any
		// other handle aborts it. False is returned in both cases.
		if (handleIndex == 2)
			getMarkupBean().setActionMode('S');
		else
			abort();
			
		return false;
	}
	public void endPoint( PAN_CtlPoint lastPoint )
	{
		// An incomplete shape switches the bean to action mode 'A' instead of finishing.
		if (vertices.npoints > insertionIndex)
			endMovePoint(lastPoint, 0);
		else
			getMarkupBean().setActionMode('A');
	}

	public void drawShape(CGraphics2D graphics)
	{	
		// The full dimension is drawn only once all six points exist; before that only point 0's
		// handle is shown.
		if(vertices.npoints > insertionIndex)
		{
			PAN_Rectangle bounds = null;
			
			/*grip1 text*/
			PAN_CtlPoint textPoint = new PAN_CtlPoint(vertices.points[0]);
			// A copy is passed because drawHandle projects its point in place, which would
			// otherwise move the vertex.
			drawHandle(graphics, textPoint, true);
			
			
			/*grip2 text*/
			textPoint.setPoint(vertices.points[1]);
			drawHandle(graphics, textPoint, true);
			
			PAN_CtlPoint[] ptspanel = vertices.points;
			PAN_CtlPolygon line = new PAN_CtlPolygon(2);

			if (label != null)
			{
				label.setFont(getFont());/*to take care of autoscale*/
				updateTextPosition();
				/*draw box*/
				bounds = label.computeWorldBounds();
				if (isTwoSided()){
					secondLabel.setFont(getFont());
					bounds.add(secondLabel.computeWorldBounds());
				}
					
				line.npoints =0;
				// The leader to the label starts at the snap point while snapped, else at point 2.
				if (isSnapped)
					line.addPoint(snapPoint);
				else
					line.addPoint(ptspanel[2]);

				line.addPoint(ptspanel[5]);

				getMarkupBean().projectTo2D(line);
				graphics.drawPolyline( line, bounds, false, false);
				applyLabelTransform(graphics, bounds);

				label.drawShape(graphics);
				if (isTwoSided())
					secondLabel.drawShape(graphics);
			}

			// Extension lines run from each measured end to its shifted point (0 to 4, 1 to 3),
			// each lengthened by positionSymbol.
			line.npoints = 0;
			line.addPoint(ptspanel[0]);
			line.addPoint(ptspanel[4]);
			positionSymbol(line);
			getMarkupBean().projectTo2D(line);
				graphics.drawPolyline( line, bounds, false, false);

			line.npoints = 0;
			line.addPoint(ptspanel[1]);
			line.addPoint(ptspanel[3]);
			positionSymbol(line);
			getMarkupBean().projectTo2D(line);
				graphics.drawPolyline( line, bounds,  false, false);

			line.npoints = 0;
			line.addPoint(ptspanel[3]);
			line.addPoint(ptspanel[4]);
			getMarkupBean().projectTo2D(line);
			// The dimension line between the shifted points is the only line drawn with arrows at
			// both ends.
			graphics.drawPolyline( line, bounds,  true, true, getArrowSize(graphics, getEntitySpec(), getLineWidth()));
		}
		else if (vertices.npoints > 0)
		{
			/*grip1 text*/
			Color color = graphics.getColor();
			// Until point 1 exists only point 0's handle is drawn, in white with paint mode, and
			// the previous colour is restored.
			graphics.setPaintMode();
			graphics.setColor(Color.white);
			PAN_CtlPoint textPoint = new PAN_CtlPoint(vertices.points[0]);
			drawHandle(graphics, textPoint, true);
			graphics.setColor(color);
		}
	}

	/**
	* Creates a small square around the given point, sized in device units.
	*/
	protected final PAN_Rectangle createPointRectangle(PAN_CtlPoint point)
	{
		
		PAN_Rectangle pr;
		// A half-size of 3 gives a 6 by 6 device square; deviceToWorld converts its size before it
		// is centred on the point.
		double size = 3.0;
		pr = new PAN_Rectangle(-size, -size, 2*size, 2*size);
		getMarkupBean().deviceToWorld(pr);
		pr.translate(point.x-pr.getCenterX(), point.y-pr.getCenterY());
		return pr;
	}



	protected void onCreationFinished()
	{
		MeasureSelection selection = getMarkupBean().getSelection();

		if(selection!=null)/*for tool selection as there is no selection*/
		{
			createPointRectangle(selection.getPoint());
		}

		// Measurement and text position need both measured ends.
		if (label != null && vertices.npoints > 1){

			updateMeasure();
			updateTextPosition();
		}
		
		// The symbol last confirmed in showDialog is reused from the profile, or null if none was
		// stored.
		setSelectedSymbol( 
			getMarkupBean().getProfile().getString("Markup Options", "3DDistanceSelectedSymbol", 
				null) );
		getMarkupBean().entityCreationSucceeded();
	}

	protected final PAN_Rectangle createHitRectangle(PAN_CtlPoint worldPoint)
	{
		// Half-size is max(2, lineWidth/2 + 1): a line width of 6 gives 4, a width of 1 gives 2.
		double dist = Math.max(2, 0.5*getLineWidth()+1);
		PAN_Rectangle pr = new PAN_Rectangle(-dist, -dist, 2*dist, 2*dist);
		pr.translate(worldPoint.x-pr.getCenterX(), worldPoint.y-pr.getCenterY());
		return pr;
	}

	public boolean isEntityHit(PAN_CtlPoint worldPoint)
	{
		PAN_CtlPoint pointDevice = new PAN_CtlPoint(worldPoint);
		// Testing happens in device space, so the world point is converted first.
		pointDevice = toDeviceSpace(pointDevice, pointDevice);
		PAN_Rectangle pr = createHitRectangle(pointDevice);
		
		// lastHit is reset on every test and set to 1 only on a label hit; setEntityControlPoints
		// reads it to decide what a later drag moves.
		lastHit = 0;
		// The labels are moved to point 5's projection before their boxes are tested.
		updateTextPosition();
		if( ((label!=null) && label.getDeviceBounds().intersects(pr))
					||
			((secondLabel!=null) && secondLabel.getDeviceBounds().intersects(pr)))
		{			
			lastHit = 1;
			return true;
		}
		
			return intersectsLeaders(pr);/*intersectsLeaders is already document based*/
	}

	public boolean isEntityReached(PAN_CtlRange lassoRect)
	{
		// The caller's lasso range is transformed in place into device space.
		getMarkupBean().getPageTransform().transform(lassoRect);
		PAN_Rectangle pr = getReachRect(lassoRect);

		/*use the text bounding box and not the EntityBoundingBox*/
		if( ((label!=null)&&(label.getDeviceBounds().intersects(pr)))
					||
			((secondLabel!=null)&&(secondLabel.getDeviceBounds().intersects(pr))))
			return true;
		else
			return intersectsLeaders(pr);
	}
	
	protected double getLength()
	{
		double distance = 0;
		// The length is the straight 3D distance between points 0 and 1, e.g. 5 for (0,0,0) and
		// (3,4,0); it stays 0 until the second click has filled the vertices.
		if(vertices!= null && vertices.npoints > 2)
		{
			PAN_CtlPoint pp = new PAN_CtlPoint(vertices.points[1]);
				pp.subtract(vertices.points[0]);
			distance = pp.norm();
		}
		return distance;
	}
	
	protected PAN_CtlPoint getInsertionPoint() {
		PAN_CtlPoint pp = new PAN_CtlPoint();
		// Returns point 5 projected onto the page where the view shows it, or the origin while the shape
		// is incomplete.
		if(vertices!= null && vertices.npoints > insertionIndex)
		{
			pp.setPoint(vertices.points[insertionIndex]);
			
			getMarkupBean().projectTo2D(pp);
		}
		
		return pp;
	}

	public boolean isFireable()
	{
		return true;
	}
	
	protected boolean showDialog()
	{
		MeasureDialog2 measureDialog = new MeasureDialog2(getOwnerFrame(), getDialogData());
		measureDialog.setWidth(getMeasureWidth());
		measureDialog.setPrecision(getPrecisionValue());
		measureDialog.setSelectedUnit(getUnit());
		measureDialog.setMeasureValue(getMeasuredValue());
		measureDialog.setFont(getFont());
		measureDialog.setLocationComponent(getMarkupBean().getGraphicsSource());
		measureDialog.setSymbolChecked(hasUnits());
		
		String[] items = getSymbolList("SymbolList");
			if (items != null)
				measureDialog.setSymbolChoices(items);
		
		measureDialog.lockControls(isReadOnly());
		measureDialog.lockControls(isReadOnly());
		
		
		measureDialog.show();
		
		// Changes are applied only when confirmed and not read-only, but the confirm state is
		// returned either way.
		if (measureDialog.isConfirmed() && !isReadOnly()){
			setFont(measureDialog.getTextFont());
			setUnit(measureDialog.getSelectedUnit());
			setDefaultUnit(measureDialog.getSelectedUnit());
			setUnitsShown(measureDialog.isSymbolChecked());
			
			String temp = measureDialog.getValue();
			// The unit name is appended to the label text when units are shown, as read also does
			// after loading.
			if (hasUnits())
				temp += " " + getUnitName();
			
			label.setText(temp);
			
			setSelectedSymbol(measureDialog.getSymbol());
			// The chosen symbol is stored in the profile so onCreationFinished reuses it for the
			// next dimension.
			getMarkupBean().getProfile().addString("Markup Options",
				"3DDistanceSelectedSymbol", measureDialog.getSymbol());
		}
		
		return measureDialog.isConfirmed();
	}
		
	public String getUDEName()
	{
		return "ude_ldim.dll";
	}
	
	public void read(ConvertedInputStream input) throws IOException
	{
		// Reads follow write's order: header with label position and text, vertices, the short
		// that write emits as measureFlags, delta and point types, then the symbol when header bit
		// 5 is set.
		int header = readHeader(input);
		
		readMeasure(input);
	
		readMeasureUnit(input, header);
	
		readPointsTypes(input);
	
		if ( (header & (1 << 5)) != 0)
			readMeasureSymbol(input, header);
		

		// When header bit 1 turned units on, the unit name is appended to the loaded label text.
		if(hasUnits())
		{
			String temp3 = label.getText();
			temp3 += " " + getUnitName();
			label.setText(temp3);
		}		
	}
	
	public void write(ConvertedOutputStream output) throws IOException
	{
		// Header bit 5 and the trailing symbol both depend on isTwoSided, which lets read know
		// whether the symbol follows.
		writeMeasureHeader(output);
		
		writeMeasure(output);
		
		output.writeShort(measureFlags);
		
		writePointsTypes(output);
		
		if ( isTwoSided() )
			writeMeasureSymbol(output);
	}
	
	/**
	 * reads the measure
	 */
	public void readMeasure(ConvertedInputStream input) throws IOException
	{
		// The stored count comes from writeMeasure, one less than the vertex count.
		short gripNum = input.readShort();
		
		for (int i = 0; i < gripNum; i++)
		{
			vertices.addPoint(input.readPoint()); 
		}
		
		/*label position is the last vertex point*/
		vertices.addPoint(label.getInsertionPoint2());
	}
	
	/**
	 * Writes the measure
	 * 
	 */
	public void writeMeasure(ConvertedOutputStream output) throws IOException
	{
		PAN_CtlPolygon poly = this.vertices;
		// Point 5 is left out because writeMeasureHeader already stores it as the label position;
		// with six vertices five points are written and readMeasure appends the sixth from the
		// label.
		int count = poly.npoints-1; // do not save static points (textpoint)
		
		output.writeShort(count);
		
		for (int i = 0; i < count; i++)
		{
			output.writePoint(poly.points[i]);
		}
	}
	
	public void readPointsTypes(ConvertedInputStream input) throws IOException
	{
		// Field order matches writePointsTypes: delta, then the two point types.
		delta				= input.readPoint();
		ptsType[0]			= input.readShort();
		ptsType[1]			= input.readShort();
	}
	
	public void writePointsTypes(ConvertedOutputStream output) throws IOException
	{
		output.writePoint(delta);
		output.writeShort(ptsType[0]);
		output.writeShort(ptsType[1]);
	}
	
	/**
	 * reads the Entity Header
	 * 
	 * @return int
	 */
	protected int readHeader(ConvertedInputStream input) throws IOException
	{
		// Bit 1 of the header marks units shown.
		int header = input.readInt();
		
		setUnitsShown( (header&(1<<1)) != 0 );
		
		// The label must exist before its position and text are set.
		if (label == null)
			createLabel();
		
		readProperties(input);

		// This point is the one writeMeasureHeader writes from vertex 5.
		PAN_CtlPoint labelCenter = input.readPoint();
		label.setInsertionPointValue(labelCenter);
		String strVal = readString(input);
		label.setText(strVal);
		
		updateLabelProperties();
		
		return header;
	}
	
	/**
	 * writes the Entire Header
	 * 
	 */
	public void writeMeasureHeader(ConvertedOutputStream output) throws IOException
	{
	
		// Bit 0 is always set; bit 1 marks units shown and bit 5 a two-sided label. Example: units
		// shown on a one-sided label give 3.
		int header = 1 << 0; 
				
		if ( hasUnits() )
			header |= (1 << 1);
		
		if (isTwoSided())
			header |= (1 << 5);
		
		output.writeInt(header);
		
		writeProperties(output);
		output.writePoint(vertices.points[5]);/*label position*/
		
		writeString(output, getValueText());
	}

	private boolean updateExtraPoints()
	{
		boolean lb_ok = false;
		

		if(vertices != null && vertices.npoints >=insertionIndex)
		{
		/*
			points 3 and 4 are points 1 and 0 shifted by the offset
			of point 2 from the midpoint of the base 0-1
		*/
			PAN_CtlPoint vertex0			= vertices.points[0];			
			PAN_CtlPoint edgePoint			= vertices.points[1];
			PAN_CtlPoint extrusionLength	= vertices.points[2];
			
			PAN_CtlPoint edgeMiddle			= new PAN_CtlPoint(edgePoint).translate(vertex0).scale(0.5);
			// Example: ends (0,0,0) and (10,0,0) with point 2 at (5,4,0) give offset (0,4,0), so
			// point 3 is (10,4,0) and point 4 is (0,4,0); point 2 thus stays midway between 3 and
			// 4.
			vertices.points[3].setPoint(
				edgePoint.x + (extrusionLength.x - edgeMiddle.x) , 
				edgePoint.y + (extrusionLength.y - edgeMiddle.y) ,
				edgePoint.z + (extrusionLength.z - edgeMiddle.z)
				);
			
			vertices.points[4].setPoint( 
				vertex0.x + (extrusionLength.x - edgeMiddle.x) , 
				vertex0.y + (extrusionLength.y - edgeMiddle.y) ,
				vertex0.z + (extrusionLength.z - edgeMiddle.z));
			
			lb_ok = true;
		}
		
		return lb_ok;
	}		
	private void positionSymbol(PAN_CtlPolygon line){

		// Lengthens the segment by 5 device units past its second point. pt2 is the polygon's own
		// second point and is passed as each conversion's result, so the segment's end is moved: a
		// device segment from (0,0) to (0,20) ends at (0,25).
		PAN_CtlPoint pt1 = new PAN_CtlPoint(line.points[0]);
		PAN_CtlPoint pt2 = line.points[1]; 

		pt1 = toDeviceSpace(pt1, pt1);
		pt2 = toDeviceSpace(pt2, pt2);
		
		pt1.subtract(pt2).normalize().scale(-5);
		pt2.translate(pt1);
		
		toWorldSpace(pt2, pt2);	
		
	}	
	private void updateTextPosition()
	{
		if (label != null)
		{			
			// A copy is projected so vertex 5 keeps its 3D position.
			PAN_CtlPoint labelPositionW = new PAN_CtlPoint(vertices.points[5]);
			getMarkupBean().projectTo2D(labelPositionW);
			label.setInsertionPointValue(labelPositionW);			
			updateLabelProperties();
		}
	}
	
	/**
	* determine if the extension lines or extrusion lines are hit.
	*/	
	private boolean intersectsLeaders(PAN_Rectangle dbpr)
	{
		PAN_Line	dbpl = new PAN_Line();
		// A copy of the vertices is moved to device space to match the device hit rectangle.
		PAN_CtlPolygon dbpp= new PAN_CtlPolygon(vertices);
		getMarkupBean().getPageTransform().transform(dbpp);
	
		dbpl.setLine(dbpp.points[0], dbpp.points[4]);
		if(dbpr.intersectsLine(dbpl))
			return true;
		dbpl.setLine(dbpp.points[1], dbpp.points[3]);
		if(dbpr.intersectsLine(dbpl))
			return true;
		dbpl.setLine(dbpp.points[3], dbpp.points[4]);/*extra line*/
		if(dbpr.intersectsLine(dbpl))
			return true;
		dbpl.setLine(dbpp.points[2], dbpp.points[5]);/*label/secondLabel leader*/
		if(dbpr.intersectsLine(dbpl))
			return true;
	
		return false;
	}
	private PAN_CtlPoint toDeviceSpace(PAN_CtlPoint worldPoint, PAN_CtlPoint deviceResult)
	{
		return getMarkupBean().getPageTransform().transform( worldPoint, deviceResult );
	}
	private PAN_CtlPoint toWorldSpace(PAN_CtlPoint deviceSpace, PAN_CtlPoint worldResult)
	{
		return getMarkupBean().getPageTransform().inverseTransform( deviceSpace, worldResult );	
	}
	/**
	* Projects the point and fills a handle square around it.
	* When pointsOnly is set, the handle is drawn only if the bean's handle filter accepts the point.
	*/		
	private void drawHandle(CGraphics2D graphic, PAN_CtlPoint worldPoint, boolean pointsOnly)
	{
		if(pointsOnly) {
			// With no clip region no handle is drawn.
			if (getMarkupBean().getClipRegion() == null)
				return; 
			else
				if (!getMarkupBean().getClipRegion().contains(worldPoint))
					return;
		}
		// projectTo2D changes the given point, which is why callers pass copies.
		getMarkupBean().projectTo2D(worldPoint);
		PAN_Rectangle handle = createPointRectangle(worldPoint);
		graphic.fillRect(handle.getMinX(), handle.getMinY(), handle.getWidth(), handle.getHeight());	
	}

	
	private boolean isValidNewPoint(PAN_CtlPoint val ){
		
		boolean canAdd = true;
		
		// A later point is rejected if it equals point 0, or if any 3D distance on the active
		// layer already measures the same two points in either order; this entity still has one
		// vertex here, so it never matches itself.
		if (vertices.npoints > 0){


			/*check if the point is same as source*/
			if (val.equals(vertices.points[0]))
				canAdd = false;
			else {	
				boolean t;
				MarkupEntity[] entities = getMarkupBean().getActiveMarkup().getActiveLayer().getEntities();
								
				for( int j = 0; j < entities.length; j++) {
					if ( !(entities[j] instanceof Markup3DDistance) ) 
						continue;
						
					t = ((Markup3DDistance)entities[j]).matchesSegment(vertices.points[0], val);
							
					if( t )
						return false;
				}
			}
		}
						
		
		return canAdd;
	}

	private boolean matchesSegment(PAN_CtlPoint l1, PAN_CtlPoint l2){

		boolean found = false;
		// Needs both measured ends; a match in either direction counts.
		if (vertices.npoints > 1){
			if ( vertices.points[0].equals(l1) && 
				vertices.points[1].equals(l2) 
				)
				found = true;
			
			if (vertices.points[0].equals(l2) && 
				vertices.points[1].equals(l1) 
				)
				found = true;
		}
		
		return found;
	}
	
	private void updateSnap(){

		/* directions from point 2 to point 5 and to point 3, in device space*/
		PAN_CtlPoint p0 = toDeviceSpace(vertices.points[5], null);
		PAN_CtlPoint p1 = toDeviceSpace(vertices.points[2], null);
		PAN_CtlPoint p2 = toDeviceSpace(vertices.points[3], null);

		// Depth is dropped so the angle is measured on the screen plane.
		p0.z = 0;
		p1.z = 0;
		p2.z = 0;
		
		p0.subtract(p1).normalize();
		p2.subtract(p1).normalize();

		double dot = p0.dot(p2);
		// Rounding can push the dot product slightly past plus or minus 1, where acos returns NaN.
		if (dot > 1) dot = 1; 
		else if (dot < -1) dot = -1;
		
		double angle = Math.acos( dot );
		
		boolean keep = false;
		// Within 0.05 rad of the direction to point 3 the label snaps toward point 3; within 0.05
		// rad of the opposite direction, toward point 4, which lies opposite 3 across point 2.
		// Exact alignment at 0 or pi does not snap.
		if (angle > 0 && angle < 0.05){
			keep = true;
			snapPoint = new PAN_CtlPoint(vertices.points[3]);
		} 
		else if (angle > 3.0915926535897933 && angle < 3.141592653589793) {//3.0915... = pi - 0.05
			keep = true;
			snapPoint = new PAN_CtlPoint(vertices.points[4]);
		}
		
		if (keep){
						
			/*...........snapping..........*/
			PAN_CtlPoint pt5Minus2 = new PAN_CtlPoint(vertices.points[5]);
			pt5Minus2.subtract(vertices.points[2]);
			double pt5H = pt5Minus2.norm();

			pt5Minus2.setPoint(vertices.points[3]);
			pt5Minus2.subtract(vertices.points[2]);
			double ext1H = pt5Minus2.norm();
		
			// Point 5 is put on the line toward the snap end at its old distance from point 2.
			// Example with an identity page transform: 2 at the origin, 3 at (10,0,0), 5 at
			// (4,0.1,0) give an angle near 0.025, so 5 moves to about (4.001,0,0).
			vertices.points[insertionIndex].setPoint(snapPoint);
			vertices.points[insertionIndex].subtract(vertices.points[2]);
			vertices.points[insertionIndex].normalize().scale(pt5H);
			vertices.points[insertionIndex].translate(vertices.points[2]);
			
			// Inside the extension span the leader shrinks to the label point itself; beyond it,
			// it starts at point 3 or 4. In the example 4.001 < 10, so snapPoint becomes point 5.
			if (pt5H < ext1H)
				snapPoint.setPoint(vertices.points[insertionIndex]);
			
		}		
		
		isSnapped = keep;
	}

}
