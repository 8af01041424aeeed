/*
 * Implements a distance measurement markup with two layouts, chosen by is3DStyle. The plain layout
 * keeps two endpoints and passes most work to MarkupMeasure. The six-vertex layout draws two
 * extension lines, an offset dimension line with arrows, and a leader to the label. During
 * creation, addPoint collects the endpoints, and endPoint or endMovePoint pad the polygon to six
 * vertices before finishCreation fires completion. When editing, isEntityHit records in lastHit
 * whether a label was hit, and setEntityControlPoints must use the same index numbering that
 * getEntityControlPoints builds. Vertices are kept in world coordinates and mapped through the
 * bean's page transform for drawing and hit tests.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Line;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;

import java.io.IOException;

/**
 * Six-vertex layout: 0 is the origin and 1 the target. Vertex 2 is the leader start, and after
 * updateSymbolPoints it is also the middle of the dimension line. Vertices 3 and 4 are the
 * dimension line ends beside the target and the origin, and 5 is the label position.
 */
class MarkupDistance extends MarkupMeasure implements AngleMeasureListener {
	//3D Vars:
	private static final int ONE = 1;
	private static final int ZERO = 0;
	private static final int UNIT_ONE = 1;
	/**
	 * Holds one type per endpoint, taken from ptType for the first two added points. Only an
	 * endpoint of type ZERO is offered as a control point, and a ONE in either slot makes write
	 * emit both bytes and set header flag 0x0004.
	 */
	private short[] pointTypes = {ZERO, ZERO};
	/**
	 * Index of the label-position vertex; the test npoints > insertionIndex means all six vertices
	 * exist.
	 */
	private int insertionIndex = 5;
	/**
	 * Set to UNIT_ONE by isEntityHit when a label lies under the cursor, otherwise 0. The default
	 * branch of moveControlPoint reads it to choose between a label drag and a leader drag.
	 */
	private int lastHit = -1;
	/**
	 * Start of the leader while isSnapped is true, in place of vertex 2; only snapToAxis and the
	 * snapped leader drag change it.
	 */
	private PAN_CtlPoint snapPoint = new PAN_CtlPoint();//leader
	private boolean isSnapped = false;
	/**
	 * Read through is3D. Constructors, initEntity, setEntitySpec and read can each overwrite it,
	 * so whichever runs last decides the layout.
	 */
	private boolean is3DStyle = true;

	public MarkupDistance () {
		distanceMode = true;
	}

	public MarkupDistance (MarkupDistance original) {
		super(original);
		lastHit = original.lastHit;
		distanceMode = true;

		//3D Vars:
		isSnapped = original.isSnapped;
		// Coordinates and types are copied into this object's own point and array. The copy keeps
		// the default insertionIndex of 5.
		snapPoint.setPoint(original.snapPoint);
		is3DStyle = original.is3DStyle;
		pointTypes[0] = original.pointTypes[0];
		pointTypes[1] = original.pointTypes[1];
	}

	public MarkupDistance (MarkupEntitySpec spec) {
		setEntitySpec(spec);
		distanceMode = true;
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupDistance(this);
	}

	public void initEntity () {
		super.initEntity();
		// The profile's DistanceStyle defaults to 1, so the six-vertex layout applies unless the
		// profile holds another value.
		is3DStyle = (getMarkupBean().getProfile().getInteger("Markup Options", "DistanceStyle", 1) == 1);
	}

	public void setEntitySpec(MarkupEntitySpec spec) {
		super.setEntitySpec(spec);
		if (spec instanceof DistanceSpec) {
			DistanceSpec distanceSpec = (DistanceSpec) spec;
			insertionIndex = distanceSpec.getInsertionIndex();
			lastHit = distanceSpec.getLastHit();

			//3D:
			pointTypes = distanceSpec.getPtsType();
			short[] type = distanceSpec.getPtsType();
			pointTypes[0] = type[0];
			pointTypes[1] = type[1];
			snapPoint = distanceSpec.getSnapPoint();
			isSnapped = distanceSpec.getIsSnapped();
			is3DStyle = distanceSpec.is3DStyle();
		}
	}

	public MarkupEntitySpec getFullEntitySpec() {
		// Extends the measure spec from the superclass with the same fields that setEntitySpec
		// reads back.
		DistanceSpec spec = new DistanceSpec((MeasureSpec)super.getFullEntitySpec());
		spec.setInsertionIndex(insertionIndex);
		spec.setLastHit(lastHit);

		//3D:
		spec.setPtsType(pointTypes);
		spec.setSnapPoint(snapPoint);
		spec.setIsSnapped(isSnapped);
		spec.set3DStyle(is3DStyle);

		return spec;
	}

	protected void updateOnTransform(PAN_CtlRange srcRange,PAN_CtlRange destRange)
	{
		super.updateOnTransform(srcRange, destRange);

		// Vertices 3 and 4 are rederived from the transformed 0, 1 and 2. Snapping is cleared, so
		// the leader starts at vertex 2 again until a label drag snaps it anew.
		if(is3D()) {
			//updateSymbolPoints only if it is a 3D marker:
			updateSymbolPoints();
			isSnapped = false;//transform may have taken it off axis
		}
	}

	public PAN_CtlRange getEntitiesDeviceBoundingRect() {
		// In 3D the box covers only this entity's own vertices and labels.
		if (is3D()) {
			return getEntityDeviceBoundingRect();
		} else {
			return super.getEntitiesDeviceBoundingRect();
		}
	}

	public PAN_CtlRange getEntityDeviceBoundingRect() {
		PAN_CtlRange pRange = null;
		// A vertex range needs at least two points; it is built in world units and then mapped to
		// device space. The method returns null when there are fewer than two vertices and no
		// label box.
		if (vertices.npoints > ONE) {
			pRange = new PAN_CtlRange(vertices.points[0],vertices.points[0]);
			for (int i = 1; i < vertices.npoints; i++) {
				pRange.add(vertices.points[i]);
			}
		}
		if (pRange != null) {
			getMarkupBean().getPageTransform().transform(pRange);

		}
		if (label != null) {
			PAN_CtlRange tempRange = label.getEntityDeviceBoundingRect();
			if( tempRange != null ) {
				// Two-sided mode relies on secondLabel being present.
				if( isTwoSided() ) {
					tempRange.add(secondLabel.getEntityDeviceBoundingRect());
				}
				if (pRange == null) {
					pRange = tempRange;
				} else {
					pRange.add(tempRange);
				}
			}
		}
		return pRange;
	}

	public PAN_CtlRange getEntitiesBoundingRect() {
		return getEntityBoundingRect();
	}

	public PAN_CtlRange getEntityBoundingRect() {
		if (is3D()) {
			// The world box is the device box mapped back with deviceToWorld, so it includes the
			// label extents, which are measured in device space.
			PAN_CtlRange focusRange = getEntityDeviceBoundingRect();
			if (focusRange != null) {
				getMarkupBean().deviceToWorld(focusRange);
			}
			return focusRange;
		} else {
			return super.getEntityBoundingRect();
		}
	}

	public PAN_CtlPolygon getEntityControlPoints() {
		if (is3D()) {
			// Moves the label to vertex 5 first so its device bounds are current. Numbering: 0 to
			// 3 are text corners, 4 is the leader start, 5 is the label position, and 6 and 7 are
			// the endpoints of type ZERO.
			updateLabelPosition();
			PAN_CtlPolygon cPoly = new PAN_CtlPolygon(8);
			// add text bounds control points
			if (label != null) {
				PAN_Rectangle textBounds = label.getDeviceBounds();
				if (isTwoSided()) {
					textBounds.add(secondLabel.getDeviceBounds());
				}
				cPoly.addPoint(textBounds.getMinX(), textBounds.getMinY());
				cPoly.addPoint(textBounds.getMaxX(), textBounds.getMinY());
				cPoly.addPoint(textBounds.getMaxX(), textBounds.getMaxY());
				cPoly.addPoint(textBounds.getMinX(), textBounds.getMaxY());
			}

			// return control points in world points, not device
			getMarkupBean().getPageTransform().inverseTransform(cPoly);
			// The text corners were converted to world above; these points are already world and
			// are added after that conversion.
			if (isSnapped) {
				cPoly.addPoint(snapPoint);
			} else {
				cPoly.addPoint(vertices.points[2]);
			}
			// add label position control point
			cPoly.addPoint(vertices.points[5]);
			// When the origin is not offered, the target takes index 6 instead of 7.
			if (pointTypes[0] == ZERO)
				cPoly.addPoint(vertices.points[0]);
			if (pointTypes[1] == ZERO)
				cPoly.addPoint(vertices.points[1]);
			return cPoly;
		} else {
			PAN_CtlPolygon cPoly = new PAN_CtlPolygon(2);
			// The plain layout offers only the endpoints of type ZERO, at indices 0 and 1.
			if (pointTypes[ZERO] == ZERO)
				cPoly.addPoint(vertices.points[0]);
			if (pointTypes[1] == ZERO)
				cPoly.addPoint(vertices.points[1]);
			return cPoly;
		}
	}

	public void setEntityControlPoints(PAN_CtlPolygon cPoly, int index) {
		if (is3D()) {
			moveControlPoint(cPoly, index);
		} else {
			setControlPoints(cPoly, index);
		}
	}

	/**
	 * Applies a drag of control point index, numbered as in getEntityControlPoints. Every case
	 * ends with updateSymbolPoints, so vertices 3 and 4 follow the new positions.
	 */
	private void moveControlPoint(PAN_CtlPolygon cPoly, int index) {
		switch (index) {
			case 6:
				// Index 6 is the origin only when the origin was offered; otherwise it is the
				// target.
				if (pointTypes[ZERO] == ZERO) {
					this.vertices.points[0].setPoint(cPoly.points[6]);
				} else {
					this.vertices.points[1].setPoint(cPoly.points[6]);
				}
				setChanged(true);
				break;
			case 7:
				this.vertices.points[1].setPoint(cPoly.points[7]);
				setChanged(true);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				PAN_CtlPolygon tempPoly = new PAN_CtlPolygon();
				// The opposite corner is two steps round the rectangle, for example 1 pairs with 3
				// and 3 pairs with 1, since 5 wraps to 1.
				int oIndex = index + 2;
				if(oIndex > 3)
					oIndex -= 4;
				// Move the text: new bounds from the dragged corner and the opposite one
				tempPoly.addPoint(cPoly.points[index]);
				tempPoly.addPoint(cPoly.points[oIndex]);
				// Both corners go through the page transform and then deviceToWorld before the new
				// text bounds are formed.
				getMarkupBean().getPageTransform().transform(tempPoly);
				getMarkupBean().deviceToWorld(tempPoly);
				if(isTwoSided()) {
					PAN_Rectangle tempRect1 = new PAN_Rectangle(label.getBoundingRect());
					PAN_Rectangle tempRect2 = new PAN_Rectangle(secondLabel.getBoundingRect());
					double recWidth = tempRect1.getWidth();
					// Gives the first label its share of the new width. For example, widths 30 and
					// 10 give a ratio of 0.75, so a new box 80 wide leaves the first label 60.
					double ratio = recWidth/(recWidth + tempRect2.getWidth());
					PAN_Rectangle boundRect = tempPoly.getBounds();
					//new bound rect
					PAN_CtlRange tBound = new PAN_CtlRange(new PAN_Rectangle(boundRect.getX(),boundRect.getY(), boundRect.getWidth()*ratio,boundRect.getHeight()));
					label.setBoundingRect(tBound);
				} else {
					label.setBoundingRect(tempPoly.getBounds());
				}

				setFont(label.getFont());
				break;

			default:
				// Holds the current control points; after the subtraction, point 4 is the old
				// leader start minus the new one.
				PAN_CtlPolygon temp = getControlPoints();
				temp.points[4].subtract(cPoly.points[4]);
				if (lastHit == UNIT_ONE) {
					this.vertices.points[insertionIndex].setPoint(cPoly.points[5]);
					// Puts the dragged label at the device depth of vertex 2. The stored z
					// replaces the z of the new position before it is mapped back to world.
					PAN_CtlPoint labelPoint = new PAN_CtlPoint(this.vertices.points[2]);
					PAN_CtlPoint dp = toDevicePoint(labelPoint,labelPoint);
					double storedZ = dp.z;
					dp.setPoint(this.vertices.points[insertionIndex]);
					dp = toDevicePoint(dp,dp);
					dp.z = storedZ;
					this.vertices.points[insertionIndex].setPoint(toWorldPoint(dp,dp));
					// Snapping runs only after a label drag.
					snapToAxis();
				} else {
					if (isSnapped) {
						// Subtracting old minus new moves each point by the drag delta, so a
						// snapped leader moves as a unit with the label.
						snapPoint.subtract(temp.points[4]);
						this.vertices.points[2].subtract(temp.points[4]);
						this.vertices.points[5].subtract(temp.points[4]);
					} else {
						// Unsnapped, the leader start and the label simply take the dragged
						// positions.
						this.vertices.points[2].setPoint(cPoly.points[4]);
						this.vertices.points[insertionIndex].setPoint(cPoly.points[5]);
					}
				}
				break;
		}
		updateSymbolPoints();
	}

	/**
	 * Applies control point edits in the plain layout. Index 0 maps to the origin when it is
	 * offered and to the target otherwise. Any other index fills the offered endpoints in order
	 * from cPoly, and the entity is always marked changed.
	 */
	private void setControlPoints(PAN_CtlPolygon cPoly, int index) {
		int pt = 0;
		switch (index) {
			case 0:
				if (pointTypes[ZERO] == ZERO) {
					vertices.points[0].setPoint(cPoly.points[0]);
				} else {
					vertices.points[1].setPoint(cPoly.points[0]);
				}
				break;
			case 1:
				vertices.points[1].setPoint(cPoly.points[1]);
				break;
			default:
				if (pt < cPoly.npoints && pointTypes[0] == ZERO) {
					vertices.points[0].setPoint(cPoly.points[pt++]);
				}
				if (pt < cPoly.npoints && pointTypes[1] == ZERO) {
					vertices.points[1].setPoint(cPoly.points[pt]);
				}
				break;
		}

		setChanged(true);
	}

	public void addPoint(PAN_CtlPoint newPt) {
		addPoint(newPt, ZERO, ZERO);
	}
	public void addPoint(PAN_CtlPoint newPt, int ptType, int unitType) {
		// In the plain layout, a point added after two endpoints exist finishes creation first.
		if (!is3D() && vertices.npoints > UNIT_ONE) {
			finishCreation();
		}

		// The shape is drawn once before and once after the change on the same creation graphics,
		// which are disposed even if drawing throws.
		CGraphics2D g = getCreationGraphics();
		try {
			drawShape(g);
			// Only the first two slots have a type; later points add none.
			if (vertices.npoints < 2)
				pointTypes[vertices.npoints] = (short) ptType;
			vertices.addPoint(newPt);
			drawShape(g);
		} finally {
			g.dispose();
		}
	}

	public boolean movePoint(PAN_CtlPoint pt, int modifier) {
		// Once all six vertices exist, a drag moves the leader start and the label together, and 3
		// and 4 follow.
		if (this.vertices.npoints > insertionIndex) { //has axes now.
			CGraphics2D g = getCreationGraphics();
			try {
				drawShape(g);
				this.vertices.points[2].setPoint(pt);
				this.vertices.points[insertionIndex].setPoint(pt);
				updateSymbolPoints();
				drawShape(g);
			} finally {
				g.dispose();
			}
		} else {
			super.movePoint(pt, modifier);
		}
		return true;
	}

	public boolean endMovePoint(PAN_CtlPoint pt, int modifier) {
		if (is3D()) {
			// With exactly two or more points but not yet six, the last tracked point is dropped
			// and replaced by pt. Then pt, the midpoint, pt, the origin and the midpoint are
			// appended, giving six vertices with a zero offset.
			if (this.vertices.npoints > insertionIndex) {
				updateSymbolPoints();
				finishCreation();
			} else if( this.vertices.npoints > UNIT_ONE ) { // this is to complete the distance marker if we are about to end
				CGraphics2D g = getCreationGraphics();
				try {
					drawShape(g);
					PAN_CtlPoint oPt = this.vertices.points[0];
					PAN_CtlPoint point = new PAN_CtlPoint(pt);
					point.translate(oPt);
					point.scale(.5);
					this.vertices.npoints--;
					this.vertices.addPoint(pt);
					this.vertices.addPoint(point);
					this.vertices.addPoint(pt);
					this.vertices.addPoint(oPt);
					this.vertices.addPoint(point);
					drawShape(g);
				} finally {
					g.dispose();
				}
			}
		} else {
			super.endMovePoint(pt, ZERO);
		}
		return true;
	}

	public boolean cancelPoint(PAN_CtlPoint pt, int modifier) {
		if (is3D()) {
			// Cancelling a six-vertex entity aborts it entirely and reports false.
			abort();
			return false;
		} else {
			return super.cancelPoint(pt, modifier);
		}
	}

	public void endPoint(PAN_CtlPoint newPt) {
		if (is3D()) {
			// Padding from two points gives 2 the midpoint, 3 the target, 4 the origin and 5 the
			// midpoint. updateSymbolPoints then finds a zero offset, so 3 and 4 lie on the
			// endpoints.
			if (this.vertices.npoints == 2) { // this is to complete the distance marker if we are about to end
				PAN_CtlPoint oPt = this.vertices.points[0];
				PAN_CtlPoint point = new PAN_CtlPoint(newPt);
				point.translate(oPt);
				point.scale(.5);
				this.vertices.addPoint(point);
				this.vertices.addPoint(newPt);
				this.vertices.addPoint(oPt);
				this.vertices.addPoint(point);
			}
			if (this.vertices.npoints > insertionIndex) {
				updateSymbolPoints();
				finishCreation();
			} else {
				// With fewer than six vertices, action mode 'A' keeps the creation loop collecting
				// points.
				getMarkupBean().setActionMode('A');//keep loop running.
			}
		} else {
			super.endPoint(newPt);
		}
	}

	public void drawShape(CGraphics2D g) {
		if( vertices.npoints > insertionIndex ) {
			PAN_Rectangle tRect = null;
			// A copy is passed because drawHandle uses its point as both source and destination of
			// the page transform.
			PAN_CtlPoint tranPoint = new PAN_CtlPoint(vertices.points[0]);//has axes now.
			drawHandle(g, tranPoint, true);
			tranPoint.setPoint(vertices.points[1]);
			drawHandle(g, tranPoint, true);

			Transform2D transf = null;
			PAN_CtlPoint[] ctla = vertices.points;
			PAN_CtlPolygon cpoly = new PAN_CtlPolygon(2);
			// The polygon is reused for each segment below, so its count is reset to zero before
			// every fill.
			cpoly.npoints = 0;
			if (label != null) {
				setFont(getDisplayFont());
				updateLabelPosition();
				tRect = label.computeWorldBounds();
				if( isTwoSided() ) {
					secondLabel.setFont(getDisplayFont());
					tRect.add(secondLabel.computeWorldBounds());
				}

				cpoly.npoints = 0;
				//leader
				if (isSnapped) {
					cpoly.addPoint(snapPoint);
				} else {
					cpoly.addPoint(ctla[2]);
				}

				cpoly.addPoint(ctla[5]);
				g.drawPolyline(cpoly, tRect, false, false);



				// The label transform applies only while the labels are drawn, and the saved
				// transform is then restored.
				transf = g.getTransform();
				applyLabelTransform(g,tRect);

				label.drawShape(g);
				if( isTwoSided() ) {
					secondLabel.drawShape(g);
				}


				g.setTransform(transf);
			}

			// Each extension line runs from an endpoint to its dimension line end and is
			// lengthened by placeArrow. The last segment is the dimension line itself, drawn with
			// both arrow flags set.
			cpoly.npoints = 0;
			cpoly.addPoint( ctla[0] );
			cpoly.addPoint( ctla[4] );
			placeArrow(cpoly);
			g.drawPolyline( cpoly, tRect, false, false );

			cpoly.npoints = 0;
			cpoly.addPoint( ctla[1] );
			cpoly.addPoint( ctla[3] );
			placeArrow(cpoly);
			g.drawPolyline( cpoly, tRect, false, false );

			cpoly.npoints = 0;
			cpoly.addPoint( ctla[3] );
			cpoly.addPoint( ctla[4] );
			g.drawPolyline( cpoly, tRect, true, true, getArrowSize(g, getEntitySpec(), getLineWidth()));
		} else {
			super.drawShape(g);
		}
	}

	protected final PAN_Rectangle makeHandleRect(PAN_CtlPoint pt) {
		// Builds a 6 by 6 square centred on pt; for example, pt (100,50) gives corners (97,47) and
		// (103,53).
		final double size = 3.0;
		PAN_Rectangle rc = new PAN_Rectangle(-size,-size,2*size,2*size);
		rc.translate(pt.x - rc.getCenterX(), pt.y - rc.getCenterY());
		return rc;
	}

	protected void finishCreation() {
		if (is3D()) {
			MeasureSelection pSelection = getMarkupBean().getSelection();
			if (pSelection != null) {
				makeHandleRect( pSelection.getPoint() );
			}
			// Refreshes the text and label placement only when a label and at least two vertices
			// exist.
			if(label != null && vertices.npoints > UNIT_ONE) {
				updateText();
				updateLabelPosition();
			}
			setSelectedSymbol(getMarkupBean().getProfile().getString("Markup Options", "DistanceSelectedSymbol", null));
			getMarkupBean().entityCreationSucceeded();//fire complete action
		} else {
			super.finishCreation();
		}
	}

	protected final PAN_Rectangle getHitRect(PAN_CtlPoint pt) {
		if (is3D()) {
			// The half size is max(2, lineWidth/2+1); a line width of 4 gives a 6 by 6 box, and a
			// width of 1 gives 4 by 4.
			double size = Math.max(2.0, 0.5 * getLineWidth() + 1.0);
			PAN_Rectangle rc = new PAN_Rectangle(-size,-size,2*size,2*size);
			rc.translate(pt.x - rc.getCenterX(), pt.y - rc.getCenterY());
			return rc;
		} else {
			return super.getHitRect(pt);
		}
	}

	public boolean isEntityHit(PAN_CtlPoint pt) {
		if (is3D()) {
			PAN_CtlPoint ptCopy = new PAN_CtlPoint(pt);
			PAN_Rectangle rect = getHitRect(toDevicePoint(ptCopy,ptCopy));
			// lastHit is reset on every hit test, so a later control point drag reflects the most
			// recent test.
			lastHit = 0;
			updateLabelPosition();
			if ((label != null && label.getDeviceBounds().intersects(rect)) || (secondLabel != null && secondLabel.getDeviceBounds().intersects(rect))) {
				lastHit = UNIT_ONE;
				return true;
			}
			return intersectsSegments(rect);
		} else {
			return super.isEntityHit(pt);
		}
	}

	public boolean isEntityReached(PAN_CtlRange wfnd) {
		// Works on a copy so that the transform leaves the caller's range unchanged.
		PAN_CtlRange nfnd = new PAN_CtlRange(wfnd);
		if (is3D()) {
			getMarkupBean().getPageTransform().transform(nfnd);
			PAN_Rectangle rect = getReachRect(nfnd);
			if ((label != null && label.getDeviceBounds().intersects(rect)) || (isTwoSided() && secondLabel.getDeviceBounds().intersects(rect))) {
				return true;
			}
			return intersectsSegments(rect);
		} else {
			return super.isEntityReached(nfnd);
		}
	}

	protected double getLength() {
		double length = 0;
		if (vertices != null && vertices.npoints >= 2) {
			// Divides each axis difference by the scale before taking the hypotenuse, ignoring z;
			// dx 30 and dy 40 with scale (10,10) give 3 and 4, hence 5.
			PAN_CtlPoint pt = getScale();
			double x = vertices.points[1].x - vertices.points[0].x;
			double y = vertices.points[1].y - vertices.points[0].y;
			// get ratios
			x = x / pt.x;
			y = y / pt.y;
			length = Math.sqrt((x * x) + (y * y));
		}

		return length;
	}

	protected PAN_CtlPoint getCenterPoint() {
		if (is3D()) {
			PAN_CtlPoint tranPoint = new PAN_CtlPoint();
			// Without all six vertices, the 3D branch returns a default-constructed point.
			if( vertices != null && vertices.npoints > insertionIndex ) {
				tranPoint.setPoint( vertices.points[insertionIndex] );//has axes now.
				tranPoint = toDevicePoint(tranPoint,tranPoint);
				getMarkupBean().deviceToWorld(tranPoint);
			}
			return tranPoint;
		} else {
			PAN_CtlPoint tranPoint = null;
			if( vertices != null && vertices.npoints > UNIT_ONE ) {
				// With two points, ptIdx is 0 and the result is the average of points 0 and 1.
				// With three points it is point 1 itself, and with fewer than two the result is
				// null.
				int ptIdx = (vertices.npoints-1)/2;
				tranPoint = new PAN_CtlPoint(vertices.points[ptIdx]);

				if( vertices.npoints%2 == 0 ) {
					tranPoint.translate(vertices.points[ptIdx+1]);
					tranPoint.scale(0.5);
				}
			}
			return tranPoint;
		}
	}

	public boolean isFireable() {
		return true;
	}

	public String getUDEName() {
		return "ude_dist.dll";
	}

	public void read(ConvertedInputStream ds) throws IOException {
		int flags = readMeasureHeader(ds);
		//3D:
		is3DStyle = ((flags & 0x0008) != 0);
		readMeasure( ds );
		readMeasureUnit( ds, flags );
		// When the marker has units, the unit name is appended to the label text after a space.
		if( hasUnits() ) {
			String text = label.getText();
			StringBuffer buf = new StringBuffer();
			buf.append(text).append(" ").append(getUnitName());
			label.setText(buf.toString());
		}
		// Type bytes are present only when the writer set flag 0x0004.
		boolean hasPointTypes = ((flags&0x0004) != 0);
		//3D:
		if (hasPointTypes) {
			pointTypes[0] = (short) ds.readByte();
			pointTypes[1] = (short) ds.readByte();
		}
		readMeasureSymbol( ds, flags );
	}

	public void write(ConvertedOutputStream ds) throws IOException {
		writeMeasureHeader( ds );
		writeMeasure( ds );
		// Emits measureFlags between the measure data and the optional type bytes.
		ds.writeShort(measureFlags);
		//need to write point types for 3D dsts:
		if (pointTypes[0] == ONE || pointTypes[1] == ONE) {
			ds.writeByte((byte)pointTypes[0]);
			ds.writeByte((byte)pointTypes[1]);
		}
		writeMeasureSymbol(ds);
	}

	public void readMeasure(ConvertedInputStream ds) throws IOException {
		if (is3D()) {
			// Reads a count followed by that many points, then rebuilds the label-position vertex
			// from the label's insertion point.
			short nPtry = ds.readShort();

			for (int i = 0; i < nPtry; i++) {
				PAN_CtlPoint point = ds.readPoint();
				this.vertices.addPoint(point);
			}

			this.vertices.addPoint(label.getInsertionPoint2());//axes has label pos
		} else {
			short flag2 = ds.readShort();
			PAN_CtlPoint p0 = ds.readPoint();
			vertices.addPoint(p0);
			PAN_CtlPoint p1 = ds.readPoint();
			vertices.addPoint(p1);
			// Bit 1 of flag2 marks two extra points, which are read and discarded.
			if ((flag2 & UNIT_ONE) != 0) {
				ds.readPoint(); //Unused points
				ds.readPoint(); //Unused points
			}
		}
	}

	public void writeMeasure(ConvertedOutputStream ds) throws IOException {
		if (is3D()) {
			PAN_CtlPolygon polygon = this.vertices;
			// On read, the omitted last vertex is rebuilt from the label insertion point that
			// writeMeasureHeader stores.
			int length = polygon.npoints-1;//labels point not written.
			ds.writeShort((short)length);
			for (int i=0;i<length;i++) {
				ds.writePoint(polygon.points[i]);
			}
		} else {
			// Writes flag 0 so that read skips no extra points; fewer than two vertices are
			// written as two default points.
			ds.writeShort((short)0);
			if( vertices.npoints < 2 ) {
				PAN_CtlPoint nopoint = new PAN_CtlPoint();
				ds.writePoint(nopoint);
				ds.writePoint(nopoint);
			} else {
				ds.writePoint(vertices.points[0]);
				ds.writePoint(vertices.points[1]);
			}
		}
	}

	public void writeMeasureHeader(ConvertedOutputStream ds) throws IOException {
		// For example, a 3D two-sided marker with units and no endpoint type of ONE writes
		// 0x0001|0x0002|0x0020|0x0008 = 0x002B.
		int flags = 0x0001; 				// That marker is a distance
		if( hasUnits() ) flags |= 0x0002; // The Marker has distance units
		if( isTwoSided() ) flags |= 0x0020; // Two-sided (hole) label mode
		//3D:
		if( is3D() ) flags |= 0x0008; // 3D style
		//Need to turn this flag on to write 3D axis data
		if (pointTypes[0] == ONE || pointTypes[1] == ONE) {
			flags |= 0x0004;
		}
		ds.writeInt( flags );

		writeProperties( ds );

		writeFontAndColor( ds, getTextStyle() );
		ds.writePoint( label.getInsertionPoint2() );
	}

	private boolean updateSymbolPoints() {
		boolean updated = false;
		// Shifts the target and the origin by vertex 2 minus their midpoint. Origin (0,0,0),
		// target (10,0,0) and vertex 2 at (5,4,0) give 3 at (10,4,0) and 4 at (0,4,0).
		if( this.vertices != null && this.vertices.npoints >= insertionIndex ) {
			PAN_CtlPoint origin = vertices.points[0];
			PAN_CtlPoint target = vertices.points[1];
			PAN_CtlPoint targetExt = vertices.points[2];
			PAN_CtlPoint dupPt = new PAN_CtlPoint(target).translate(origin).scale(0.5);
			vertices.points[3].setPoint(target.x+(targetExt.x-dupPt.x),
					target.y+(targetExt.y-dupPt.y),
					target.z+(targetExt.z-dupPt.z));
			vertices.points[4].setPoint(origin.x+(targetExt.x-dupPt.x),
					origin.y+(targetExt.y-dupPt.y),
					origin.z+(targetExt.z-dupPt.z));
			updated = true;
		}
		return updated;
	}

	private void placeArrow( PAN_CtlPolygon polygon ) {
		// The arrow vector points from the start toward the tip, 5 device units long. Device start
		// (0,0) and tip (0,20) move the tip to (0,25), past the dimension line.
		PAN_CtlPoint arrow = new PAN_CtlPoint(polygon.points[0]);
		PAN_CtlPoint tip = polygon.points[1];
		arrow = toDevicePoint(arrow,arrow);
		tip = toDevicePoint(tip,tip);

		arrow.subtract(tip).normalize().scale(-5.0);
		tip.translate(arrow);
		tip = toWorldPoint(tip,tip);
	}

	private void updateLabelPosition() {
		if( label != null ) {
			// Vertex 5 goes to device space through the page transform and back through
			// deviceToWorld before it becomes the label insertion point.
			PAN_CtlPoint labPt = new PAN_CtlPoint(vertices.points[5]);
			labPt = toDevicePoint(labPt,labPt);
			getMarkupBean().deviceToWorld(labPt);
			label.setInsertionPointValue(labPt);
			updateLabelProperties();//take care of multiple properties.
		}
	}

	private boolean intersectsSegments(PAN_Rectangle rect) {
		PAN_Line line = new PAN_Line();
		// Transforms a copy so the stored vertices stay in world units; the four segments tested
		// are those drawShape draws.
		PAN_CtlPolygon dupZ = new PAN_CtlPolygon(vertices);
		getMarkupBean().getPageTransform().transform(dupZ);
		line.setLine(dupZ.points[0],dupZ.points[4]);
		if( rect.intersectsLine(line) ) {
			return true;
		}
		line.setLine(dupZ.points[1],dupZ.points[3]);
		if (rect.intersectsLine(line)) {
			return true;
		}
		line.setLine(dupZ.points[3],dupZ.points[4]);
		if (rect.intersectsLine(line)) {
			return true;
		}
		// The leader test starts at vertex 2 even while the drawn leader starts at snapPoint.
		line.setLine(dupZ.points[2],dupZ.points[5]);
		if (rect.intersectsLine(line)) {
			return true;
		}
		return false;
	}

	private PAN_CtlPoint toDevicePoint(PAN_CtlPoint wP, PAN_CtlPoint dP) {
		return getMarkupBean().getPageTransform().transform(wP,dP);
	}

	private PAN_CtlPoint toWorldPoint (PAN_CtlPoint dP, PAN_CtlPoint wP) {
		return getMarkupBean().getPageTransform().inverseTransform(dP,wP);
	}

	private void drawHandle(CGraphics2D g, PAN_CtlPoint point, boolean restrictedTo3D) {
		if( !restrictedTo3D || (getMarkupBean().getClipRegion() != null && getMarkupBean().getClipRegion().contains(point)) ) {
			PAN_Rectangle rect = makeHandleRect(toDevicePoint(point,point));
			g.fillRect((int)rect.getMinX(), (int)rect.getMinY(),
					(int)rect.getWidth(), (int)rect.getHeight());
		}
	}

	private void snapToAxis() {
		// Compares, in flattened device space, the direction from vertex 2 to the label with the
		// direction from vertex 2 to vertex 3.
		PAN_CtlPoint arrowPoint = toDevicePoint(vertices.points[5], null);
		PAN_CtlPoint extnPoint = toDevicePoint(vertices.points[2], null);
		PAN_CtlPoint dP = toDevicePoint(vertices.points[3],null);
		//Flatten the vectors:
		arrowPoint.z = ZERO;
		extnPoint.z = ZERO;
		dP.z = ZERO;
		//Construct the source vector:
		arrowPoint.subtract(extnPoint);
		arrowPoint.normalize();
		//Construct the projection vector:
		dP.subtract(extnPoint);
		dP.normalize();
		double theta = arrowPoint.dot(dP);
		// Clamps the dot product to [-1,1] so that rounding cannot give acos a value outside its
		// domain.
		theta = (theta > 1.0) ? 1.0 : (theta < -1.0) ? -1.0 : theta;
		theta = Math.acos(theta);
		boolean snapped = false;
		// Snaps when the angle is strictly between 0 and 0.05 radians, toward vertex 3, or within
		// 0.05 of pi, toward vertex 4. For example, a dot product of 0.999 gives about 0.045
		// radians.
		if (theta > ZERO && theta < 0.05) {
			snapPoint = new PAN_CtlPoint(vertices.points[3]);
			snapped = true;
		} else if (theta > Math.PI - 0.05 && theta < Math.PI) {
			snapPoint = new PAN_CtlPoint(vertices.points[4]);
			snapped = true;
		}
		if (snapped) {
			// The label is placed on the snapped axis at its previous distance from vertex 2.
			// testNorm measures half the dimension line, since vertex 2 is midway between 3 and 4.
			PAN_CtlPoint labPoint = new PAN_CtlPoint(vertices.points[5]);
			labPoint.subtract(vertices.points[2]);
			double norm = labPoint.norm();
			labPoint.setPoint(vertices.points[3]);
			labPoint.subtract(vertices.points[2]);
			double testNorm = labPoint.norm();
			vertices.points[insertionIndex].setPoint(snapPoint);
			vertices.points[insertionIndex].subtract(vertices.points[2]);
			vertices.points[insertionIndex].normalize().scale(norm);
			vertices.points[insertionIndex].translate(vertices.points[2]);
			// When the label lies inside the dimension line, the snap point moves onto the label
			// and the leader shrinks to nothing. For example, with testNorm 5, a label distance of
			// 3 collapses it and a distance of 8 keeps it.
			if (norm < testNorm) {
				snapPoint.setPoint(vertices.points[insertionIndex]);
			}
		}
		isSnapped = snapped;
	}

	private boolean is3D() {
		return is3DStyle;
	}
}
