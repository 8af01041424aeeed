/*
 * Measures a circular or elliptic arc placed in 3D and labels it with its radius, diameter or
 * enclosed area, picked by displayType 0, 1 or 2. The vertices hold the start point [0], a point
 * on the arc [1], the end point [2], the center [3] and the label anchor [4], while majorAxis,
 * minorAxis, normal and the start and end angles describe the curve and are derived from those
 * points. addPoint collects points until all five vertices exist and then hands over to
 * finishCreation, which fills in the label text, position and default symbol. Drawing, hit testing
 * and bounds sample the curve through getArcPoints and go through the markup bean's page transform
 * or projection. read and write exchange a header with label flags, properties, anchor and text,
 * then six point records, the ellipse flag, the ratio, the display type and an optional symbol, in
 * matching order.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.MeasureDialog2;
import com.melsanor.util.Maths;
import com.melsanor.util.Messages;

import java.awt.Color;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class Markup3DArc extends MarkupMeasure implements AngleMeasureListener {

    /**
     * Index of the label anchor in vertices; a finished arc has insertionIndex + 1 points, so the
     * checks "npoints > insertionIndex" mean creation is complete, and with a label the anchor
     * sits at this same index among the control points.
     */
    private int insertionIndex = 4;

	/**
	 * 0 shows the radius, 1 the diameter and 2 the area, as tested by isRadiusType, isDiameterType
	 * and isAreaType; it travels through the stream as a short.
	 */
	private int displayType = 0;
    /**
     * 0 for a circle through three picked points, 1 for an ellipse given by four points and two
     * axis vectors; addPoint overwrites it from its modifiers argument on each creation click.
     */
    private short isElliptic = 0;
    /**
     * Length of majorAxis; also the factor used to rescale majorAxis after the temporary
     * normalization in computeAnglesFromThreePoints and readMeasure.
     */
    private double radius = 1.0;
    /**
     * Length of minorAxis divided by radius, 1.0 for a circle.
     */
    private double ratio = 1.0;
    
    /**
     * Unit normal of the arc plane, majorAxis crossed with minorAxis; it is stored in the stream
     * so minorAxis can be rebuilt from it.
     */
    private PAN_CtlPoint normal = null;
    /**
     * Vector from the center to the angle-zero direction, with length radius.
     */
    private PAN_CtlPoint majorAxis = null;
    /**
     * In-plane vector perpendicular to majorAxis, with length radius * ratio; it is not written to
     * the stream.
     */
    private PAN_CtlPoint minorAxis = null;
    /**
     * Radians measured from majorAxis towards minorAxis; endAngle is raised by 2π when
     * computeAnglesFromThreePoints detects a full turn.
     */
    private double startAngle = 0.0;
    private double endAngle = 0.0;

    /**
     * Fallback symbols set by finishCreation when neither a symbol list nor a stored selection
     * exists.
     */
    private static char RADIUS_SYMBOL = 'R';
    private static char DIAMETER_SYMBOL = 'Ø';

    public Markup3DArc() {
        creating = false;
	}

	/**
	 * The three axis points are built as new PAN_CtlPoint objects, so later edits to the copy's
	 * axes leave the source's objects untouched.
	 */
	public Markup3DArc(Markup3DArc copy) {
		super(copy);
		creating = false;
		isElliptic = copy.isElliptic;
		displayType = copy.displayType;
		startAngle = copy.startAngle;
        endAngle = copy.endAngle;
        radius = copy.radius;
        ratio = copy.ratio;
        if (copy.normal != null) this.normal = new PAN_CtlPoint(copy.normal);
        if (copy.majorAxis != null) this.majorAxis = new PAN_CtlPoint(copy.majorAxis);
        if (copy.minorAxis != null) this.minorAxis = new PAN_CtlPoint(copy.minorAxis);
   	}

    public Markup3DArc(MarkupEntitySpec spec) {
        setEntitySpec(spec);
        creating = false;
    }

	public MarkupEntityImpl copyEntity() {
		return new Markup3DArc(this);
	}

	/**
	 * Arc fields are taken only from an Arc3DSpec; any other spec reaches the superclass alone and
	 * leaves the arc geometry as it was.
	 */
	public void setEntitySpec(MarkupEntitySpec spec) {
		super.setEntitySpec(spec);
        if (spec instanceof Arc3DSpec) {
            Arc3DSpec arcSpec = (Arc3DSpec)spec;
            insertionIndex = arcSpec.getInsertionIndex();
            isElliptic = arcSpec.getIsElliptic();
            displayType = arcSpec.getDisplayType();
            radius = arcSpec.getRadius();
            ratio = arcSpec.getRatio();
            majorAxis = arcSpec.getMajorAxis();
            minorAxis = arcSpec.getMinorAxis();
            startAngle = arcSpec.getStartAngle();
            endAngle = arcSpec.getEndAngle();
            normal = arcSpec.getNormal();
        }
    }

    /**
     * Wraps the superclass measure spec in an Arc3DSpec and adds the same fields that
     * setEntitySpec reads back, keeping the two symmetric.
     */
    public MarkupEntitySpec getFullEntitySpec() {
        Arc3DSpec arcspec = new Arc3DSpec((MeasureSpec)super.getFullEntitySpec());
        arcspec.setInsertionIndex(insertionIndex);
        arcspec.setIsElliptic(isElliptic);
        arcspec.setDisplayType(displayType);
        arcspec.setRadius(radius);
        arcspec.setRatio(ratio);
        arcspec.setMajorAxis(majorAxis);
        arcspec.setMinorAxis(minorAxis);
        arcspec.setStartAngle(startAngle);
        arcspec.setEndAngle(endAngle);
        arcspec.setNormal(normal);
        return arcspec;
    }

    /**
     * Resizing needs both the new rectangle and a non-empty current one built from vertices and
     * labels; otherwise the call does nothing.
     */
    public void setEntityBoundingRect(PAN_CtlRange boundsRect) {
        if (boundsRect == null) {
            return;
        }
        
        PAN_CtlRange currentBoundsRect = getEntityBoundingRect();
        if (currentBoundsRect == null || currentBoundsRect.isEmpty()
                || vertices == null) {
            return;
        }
        scaleToRange(boundsRect, currentBoundsRect);
    }

    /**
     * Only the label anchor and the label are resized; the arc vertices keep their place. For a
     * current 100 by 50 box and a new 150 by 100 box, scale.x is 1.5 and scale.y is 2, so both the
     * anchor offset and the label grow by 2.
     */
    protected void scaleToRange(PAN_CtlRange newBoundsRect, PAN_CtlRange currentBoundsRect) {
        PAN_CtlPoint scale = new PAN_CtlPoint();
        scale.x = newBoundsRect.getWidth() / currentBoundsRect.getWidth();
        scale.y = newBoundsRect.getHeight() / currentBoundsRect.getHeight();
        // A zero current width together with a zero new width gives 0/0, which is NaN, and the
        // resize is skipped.
        if (Double.isNaN(scale.x) || Double.isNaN(scale.y)) {
            return;
        }
        // avoid infinitesimal scaling
        if (Math.abs(scale.x) < .0001) {
            scale.x = .0001;
        }
        if (Math.abs(scale.y) < .0001) {
            scale.y = .0001;
        }
        
        // Scale must be the same in X and Y, else arc becomes elliptic
        scale.z = Math.max(scale.x, scale.y);

        // scale the offset of the label anchor point from points[1],
        // then translate it back onto points[1]
        vertices.points[insertionIndex].subtract(vertices.points[1]);
        // After the subtraction, the anchor is a vector from points[1]. Its direction is kept and only
        // its length is scaled. For example, a length of 10 with scale.z 1.5 becomes 15, and it is
        // then moved back relative to points[1].
        double norm = vertices.points[insertionIndex].norm();
		
        vertices.points[insertionIndex].normalize().scale(norm * scale.z);
        vertices.points[insertionIndex].translate(vertices.points[1]);

        // Reset because points[insertionIndex] has just moved.
        vertices.bounds = null;

        // label must also be scaled accordingly
        PAN_CtlRange labelRect = label.getEntityBoundingRect();
        // The label takes the same uniform factor, then the entity adopts the label's font, since
        // drawShape pushes getFont back into the label on each draw.
        labelRect.scale(scale.z);
        label.setEntityBoundingRect(labelRect);
        setFont(label.getFont());
    }

	public PAN_CtlRange getEntitiesDeviceBoundingRect() {
		return getEntityDeviceBoundingRect();
	}

    /**
     * Collects the vertices, only when there are at least two, into one range mapped by the page
     * transform, then merges the label's device range and, when two-sided, the symbol label's;
     * returns null when neither part is available.
     */
    public PAN_CtlRange getEntityDeviceBoundingRect() {
        PAN_CtlRange deviceRect = null;
        if (vertices.npoints > 1) {
            deviceRect = new PAN_CtlRange(vertices.points[0], vertices.points[0]);
            for (int ii = 1; ii < vertices.npoints; ii++) {
				deviceRect.add(vertices.points[ii]);
            }
        }

		if (deviceRect != null) {
            getMarkupBean().getPageTransform().transform(deviceRect);
        }

        if (label != null) {
            PAN_CtlRange lblDevRect = label.getEntityDeviceBoundingRect();
            if (lblDevRect != null) {
                if (this.isTwoSided()) {
                    lblDevRect.add(secondLabel.getEntityDeviceBoundingRect());
                }
                if (deviceRect == null) {
                    deviceRect = lblDevRect;
                }
                else {
                    deviceRect.add(lblDevRect);
                }
            }
        }

        return deviceRect;
    }
    	
	public PAN_CtlRange getEntitiesBoundingRect() {
		return getEntityBoundingRect();
	}
	
	/**
	 * The device rectangle mapped back through deviceToWorld, so it covers the labels as well.
	 */
	public PAN_CtlRange getEntityBoundingRect() {
        PAN_CtlRange innerBB = getEntityDeviceBoundingRect();
		if (innerBB != null) {
			getMarkupBean().deviceToWorld(innerBB);
		}
		return innerBB;
	}

	/**
	 * The four label corners come as min/min, max/min, max/max, min/max, so each corner's diagonal
	 * opposite is two indices further; when two-sided the combined measure and symbol label box is
	 * used.
	 */
	public PAN_CtlPolygon getEntityControlPoints() {
        PAN_CtlPolygon ctlpoly = new PAN_CtlPolygon(5);
        if (label != null) {
            PAN_Rectangle labelRect = label.getDeviceBounds();
            if (isTwoSided()) {
                labelRect.add(secondLabel.getDeviceBounds());
            }
            ctlpoly.addPoint(labelRect.getMinX(), labelRect.getMinY());
            ctlpoly.addPoint(labelRect.getMaxX(), labelRect.getMinY());
            ctlpoly.addPoint(labelRect.getMaxX(), labelRect.getMaxY());
            ctlpoly.addPoint(labelRect.getMinX(), labelRect.getMaxY());
        }
        
        // Only the corners are inverse-transformed; the anchor is appended afterwards as stored,
        // and with a label it lands at index 4, the index setEntityControlPoints reads.
        getMarkupBean().getPageTransform().inverseTransform(ctlpoly);
        ctlpoly.addPoint(vertices.points[insertionIndex]);
        return ctlpoly;
	}

	public void setEntityControlPoints(PAN_CtlPolygon ctlpoly, int pageCtlPointKey) {
		switch (pageCtlPointKey) {
            case 0:
            case 1:
            case 2:
            case 3: {
                // label corner: rebuild the label rectangle from this corner and its diagonal opposite
                PAN_CtlPolygon newLabelPolygon = new PAN_CtlPolygon();
                // Wraps modulo 4: key 0 pairs with 2, key 3 with 1.
                int diagonalIndex = pageCtlPointKey + 2;
                if (diagonalIndex > 3) {
                    diagonalIndex -= 4;
                }
                newLabelPolygon.addPoint(ctlpoly.points[pageCtlPointKey]);
                newLabelPolygon.addPoint(ctlpoly.points[diagonalIndex]);

                getMarkupBean().projectTo2D(newLabelPolygon);
                if (this.isTwoSided()) {
                    // the measure label keeps its share of the width next to the symbol label
                    PAN_Rectangle mLabelRect = new PAN_Rectangle(label.getBoundingRect());
                    PAN_Rectangle sLabelRect = new PAN_Rectangle(secondLabel.getBoundingRect());
                    // Example: a measure label 60 wide and a symbol label 20 wide give percent
                    // 0.75, so a new box 100 wide gives the measure label a width of 75.
                    double percent = mLabelRect.getWidth() / (mLabelRect.getWidth() + sLabelRect.getWidth());
                    PAN_Rectangle newRect = newLabelPolygon.getBounds();
                    label.setBoundingRect(new PAN_CtlRange(new PAN_Rectangle(newRect.getX(), newRect.getY(),
                            newRect.getWidth() * percent, newRect.getHeight())));
                }
                else {
                    label.setBoundingRect(newLabelPolygon.getBounds());
                }
                setFont(label.getFont());
                break;
            }
            default: {
                // The anchor handle: the new anchor is mapped to page space, its z replaced with
                // the page-space z of points[1] kept in buf, and mapped back, so a dragged anchor
                // keeps the depth of the point on the arc.
                vertices.points[insertionIndex].setPoint(ctlpoly.points[insertionIndex]);
                PAN_CtlPoint tmpPoint = new PAN_CtlPoint(vertices.points[1]);
                PAN_CtlPoint tmpPoint2 = toPageSpace(tmpPoint, tmpPoint);
                double buf = tmpPoint2.z;
                tmpPoint2.setPoint(vertices.points[insertionIndex]);
                PAN_CtlPoint tmpPoint3 = toPageSpace(tmpPoint2, tmpPoint2);
                tmpPoint3.z = buf;
                vertices.points[insertionIndex].setPoint(fromPageSpace(tmpPoint3, tmpPoint3));
                break;
            }
		}
	}

	/**
	 * Forwards the current isElliptic as the modifiers, so a plain call keeps the circle or
	 * ellipse mode already set.
	 */
	public void addPoint(PAN_CtlPoint pt) {
        addPoint(pt, 1, isElliptic);
    }

    public void addPoint(PAN_CtlPoint pt, int buttonID, int modifiers) {
        // Until five vertices exist a click extends the arc; a click after that completes
        // creation.
        if (vertices.npoints <= insertionIndex) {
            CGraphics2D g = getCreationGraphics();
            try {
                isElliptic = (short)modifiers;

                // In circle mode a click on an existing vertex is ignored, so repeated clicks do
                // not feed duplicate points to computeCircleCenter.
                if (isElliptic == 0 && !isNewPoint(pt)) {
                    return;
                }

                // The shape is drawn once with the old state and again after the vertices change,
                // the same pairing movePoint uses.
                drawShape(g);
                if (isElliptic == 1) {
                    switch (vertices.npoints) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            vertices.addPoint(pt);
                            break;

                        // With four points in place, the next click gives the major axis vector
                        // and the one after gives the minor axis; only then are the normal, the
                        // anchor copy of points[1] and the angles set. Example: axes (4,0,0) and
                        // (0,2,0) give radius 4, ratio 0.5 and normal (0,0,1).
                        case 4:
                            if (majorAxis == null) {
                                majorAxis = new PAN_CtlPoint(pt);
                                radius = majorAxis.norm();
                            }
                            else {
                                if (minorAxis == null) {
                                    minorAxis = new PAN_CtlPoint(pt);
                                    ratio = minorAxis.norm() / radius;
                                }
                                normal = majorAxis.cross(minorAxis).normalize();
                                vertices.addPoint(vertices.points[1]);

                                computeAnglesFromThreePoints();
                            }
                            break;

                        default:
                            break;
                    }
                }
                else {
                    vertices.addPoint(pt);
                    // The third circle point triggers the center computation; the center becomes
                    // points[3] and a copy of points[1] becomes the initial label anchor
                    // points[4].
                    if (vertices.npoints == 3) {
                        // three points given: compute the circle center
                        PAN_CtlPoint ptCenter = Maths.computeCircleCenter(vertices.points, null);
                        if (ptCenter == null) {
                            // Without a center the collected points are dropped and picking starts
                            // again from the first point.
                            vertices.npoints = 0;
                        }
                        else {
                            vertices.addPoint(ptCenter);      

                            vertices.addPoint(vertices.points[1]);
                            computeAnglesFromFourPoints();
                        }
                    }
                }
                drawShape(g);
            }
            finally {
                g.dispose();
            }
        }
        else {
            finishCreation();
        }
    }

	public boolean movePoint(PAN_CtlPoint pt, int buttonID) {
		boolean movedOK = false;

		// With at least insertionIndex vertices the anchor follows the pointer and true is
		// returned; otherwise circle mode only redraws the picked points and ellipse mode does
		// nothing.
		if (vertices.npoints >= insertionIndex || isElliptic == 0) {
            CGraphics2D g = getCreationGraphics();
            try {
                if (vertices.npoints >= insertionIndex) {
				    drawShape(g);
	  			    vertices.points[insertionIndex].setPoint(pt);
				    movedOK = true;
                }

				drawShape(g);
			}
            finally {
                g.dispose();
            }
		}

		return movedOK;
	}

	/**
	 * Completes creation once the anchor exists; returns false while points are missing.
	 */
	public boolean endMovePoint(PAN_CtlPoint pt, int nHandle) {
		if (vertices.npoints > insertionIndex) {
			finishCreation();
			return true;
		}
		return false;
	}


	/**
	 * Button 2 switches the bean to action mode 'S' and keeps the entity; any other button aborts
	 * it. The result is false in both cases.
	 */
	public boolean cancelPoint(PAN_CtlPoint pt, int buttonID) {
		if (buttonID == 2) {
			getMarkupBean().setActionMode('S');
		}
		else {
            abort();
		}
		return false;
	}

	/**
	 * A completed arc is finished through endMovePoint; otherwise the bean's action mode is set to
	 * 'A'.
	 */
	public void endPoint(PAN_CtlPoint pt) {
		if (vertices.npoints > insertionIndex) {
			endMovePoint(pt, 0);
		}
		else {
			getMarkupBean().setActionMode('A');
		}
	}

	/**
	 * A complete arc draws handles at start, end and center, the sampled curve, the dimension line
	 * to the anchor with the labels, and then the chord, radius arrow or diameter line chosen by
	 * displayType; during creation only circle-mode point handles are drawn.
	 */
	public void drawShape(CGraphics2D g) {
		if (vertices.npoints > insertionIndex) {
			// normal arc drawing
			PAN_Rectangle bounds = null;

			// drawHandle projects the point it is given in place, so a reused copy is passed
			// instead of the vertex itself.
			PAN_CtlPoint pt = new PAN_CtlPoint(vertices.points[0]);
			drawHandle(g, pt);
			pt.setPoint(vertices.points[2]);
			drawHandle(g, pt);
			pt.setPoint(vertices.points[3]);
			drawHandle(g, pt);

			PAN_CtlPolygon arcPoly = new PAN_CtlPolygon();
			Enumeration points = getArcPoints();
            arcPoly.npoints = 0;
            while (points.hasMoreElements()) {
                arcPoly.addPoint((PAN_CtlPoint)points.nextElement());
            }
            // the middle point of the arc is the start of the dimension line
            PAN_CtlPoint anchorPoint = new PAN_CtlPoint(arcPoly.points[arcPoly.npoints / 2]);
            getMarkupBean().projectTo2D(arcPoly);
            g.drawPolyline(arcPoly, bounds, false, false);
            arcPoly.npoints = 0;

            if (label != null) {
                label.setFont(getFont());
                updateLabelPosition();			   

                bounds = label.computeWorldBounds();
                if (this.isTwoSided()) {
                    bounds.add(secondLabel.computeWorldBounds());
                }
                //  draw dimension line
                arcPoly.npoints = 0;
                arcPoly.addPoint(anchorPoint);
                arcPoly.addPoint(vertices.points[insertionIndex]);
                getMarkupBean().projectTo2D(arcPoly);
                g.drawPolyline(arcPoly, bounds, false, false);
                applyLabelTransform(g, bounds);
                label.drawShape(g);
                // and also draw the radius or diameter symbol
                if (this.isTwoSided()) {
                    secondLabel.drawShape(g);
                }
            }

            // In area mode the chord from the end point back to the start closes the region; when
            // the two coincide no chord is drawn.
            if (isAreaType() && !vertices.points[2].equals(vertices.points[0])) {
                arcPoly.npoints = 0;
                arcPoly.addPoint(vertices.points[2]);
                arcPoly.addPoint(vertices.points[0]);
                getMarkupBean().projectTo2D(arcPoly);
                g.drawPolyline(arcPoly, bounds, false, false);
            }

            // radius: arrow from the arc's middle point to the center
            if (this.isRadiusType()) {
                arcPoly.npoints = 0;
                arcPoly.addPoint(anchorPoint);
                arcPoly.addPoint(vertices.points[3]);

                getMarkupBean().projectTo2D(arcPoly);
                g.drawPolyline(arcPoly, bounds, true, false,
                    getArrowSize(g, getEntitySpec(), getLineWidth()));                
            }

            // diameter: line through the center with arrows on both ends
            if (this.isDiameterType()) {
                arcPoly.npoints = 0;
                arcPoly.addPoint(anchorPoint);
                arcPoly.addPoint(vertices.points[3]);
                // the other tip mirrors the anchor point through the center
                PAN_CtlPoint otherTip = new PAN_CtlPoint(vertices.points[3]);
                // Mirrors the anchor through the center in x and y: anchor (2,0) and center (5,1)
                // give the far tip (8,2), keeping the center's z.
                otherTip.translate(vertices.points[3].x - anchorPoint.x, vertices.points[3].y - anchorPoint.y);
                arcPoly.addPoint(otherTip);
                getMarkupBean().projectTo2D(arcPoly);
                g.drawPolyline(arcPoly, bounds, true, true,
                    getArrowSize(g, getEntitySpec(), getLineWidth()));
            }
		}
		else {
			// creating arc, we must draw the control points
			if (isElliptic == 0) {
				Color oldColor = g.getColor();
				g.setPaintMode();
				g.setColor(java.awt.Color.white);

				PAN_CtlPoint dummy = new PAN_CtlPoint();
				for (int ii = 0; ii < vertices.npoints; ii++) {
					dummy.setPoint(vertices.points[ii]);
					drawHandle(g, dummy);
				}
				g.setColor(oldColor);
			}
		}
	}

	/**
	 * Draws a square 6 device units wide, converted to world size and centered on the projected
	 * point; it is skipped when there is no clip region or the point lies outside it. The given
	 * point is projected in place.
	 */
	private void drawHandle(CGraphics2D g, PAN_CtlPoint pt) {
        if (getMarkupBean().getClipRegion() != null && getMarkupBean().getClipRegion().contains(pt)) {
            double size = 3.0;
            PAN_Rectangle handleRect = new PAN_Rectangle(-size, -size, 2.0 * size, 2.0 * size);
            getMarkupBean().deviceToWorld(handleRect);
            getMarkupBean().projectTo2D(pt);
            handleRect.translate(pt.x - handleRect.getCenterX(),
                    pt.y - handleRect.getCenterY());
            g.fillRect(handleRect.getMinX(), handleRect.getMinY(), handleRect.getWidth(), handleRect.getHeight());
        }
    }

    /**
     * Label text, position and symbol are set only for a complete arc with a label;
     * entityCreationSucceeded is reported in every case.
     */
    protected void finishCreation() {
        MeasureSelection currentMS = getMarkupBean().getSelection();
        if (currentMS != null) {
            isNewPoint(currentMS.getPoint());
        }
        if (label != null && vertices.npoints > insertionIndex) {
            updateText();

            updateLabelPosition();

            // without a symbol list, use the last selected symbol or a default one
            String[] symbolList = getSymbolList("ArcSymbolList");
            if (symbolList == null || symbolList.length == 0) {
                String currentSelection = getMarkupBean().getProfile().getString("Markup Options",
                    "ArcSelectedSymbol", null);
                if (currentSelection != null) {
                    setSelectedSymbol(currentSelection);
                }
                else if (this.isRadiusType()) {
                    setSelectedSymbol(RADIUS_SYMBOL + "");
                }
                else if (this.isDiameterType()) {
                    setSelectedSymbol(DIAMETER_SYMBOL + "");
                }
            } 
        }

        getMarkupBean().entityCreationSucceeded();
    }

    // simply repositions the text label
    private void updateLabelPosition() {
        if (label != null) {
            // Copied so the projection does not alter the stored anchor.
            PAN_CtlPoint textAnchor = new PAN_CtlPoint(vertices.points[insertionIndex]);
            getMarkupBean().projectTo2D(textAnchor);

            label.setInsertionPointValue(textAnchor);
            updateLabelProperties();
        }
    }

    /**
     * Example: a line width of 4 gives a margin of 3 and a 6 by 6 box; any width below 2 keeps the
     * minimum margin of 2.
     */
    protected final PAN_Rectangle hitRectangle(PAN_CtlPoint pt) {
        // hitting arc: caller provides a point in device space:
        double margin = Math.max(2.0, 0.5 * getLineWidth() + 1.0);   //  range around hit point
        PAN_Rectangle rect = new PAN_Rectangle(-margin, -margin, 2 * margin, 2 * margin);
        rect.translate(pt.x - rect.getCenterX(), pt.y - rect.getCenterY());
        return rect;
    }

    public boolean isEntityHit(PAN_CtlPoint devOrigin) {
        PAN_CtlPoint pt = new PAN_CtlPoint(devOrigin);
        // pt is passed as its own destination, so copying devOrigin keeps the caller's point
        // unchanged.
        PAN_Rectangle rect = hitRectangle(toPageSpace(pt, pt));

        // Refreshed first so the labels' device bounds follow the current anchor.
        updateLabelPosition();
        // hit symbol or measure and we're done!
        if (label != null && label.getDeviceBounds().intersects(rect)
                ||
            secondLabel != null && secondLabel.getDeviceBounds().intersects(rect)) {
            return true;
        }

        return this.hitsArcBody(rect);
    }

    //  caller provides region in device space
    public boolean isEntityReached(PAN_CtlRange rng) {
        rng = new PAN_CtlRange(rng);
        getMarkupBean().getPageTransform().transform(rng);
        PAN_Rectangle rect = getReachRect(rng);

        // hit symbol or measure and we're done!
        if (label != null && label.getDeviceBounds().intersects(rect)
                ||
            secondLabel != null && secondLabel.getDeviceBounds().intersects(rect)) {
            return true;
        }

        return hitsArcBody(rect);
    }

    public boolean isFireable() {
        return true;
    }

	/**
	 * On confirmation, and only when not read-only, the font, unit, units flag, label text with
	 * unit suffix and symbol are applied, and the symbol is saved in the profile for
	 * finishCreation to reuse. The return value reports the confirmation even for read-only
	 * entities.
	 */
	public final boolean showDialog() {
        MeasureDialog2 dialog = null;
        if (this.isAreaType()) {
            dialog = new MeasureDialog2(getOwnerFrame(), true, "AREA");
        }
        else if (this.isRadiusType()) {
            dialog = new MeasureDialog2(getOwnerFrame(), "RADIUS");
        }
        else if (this.isDiameterType()) {
            dialog = new MeasureDialog2(getOwnerFrame(), "DIAMETER");
        }

        dialog.setWidth(getMeasureWidth());
        dialog.setMeasureValue(getMeasuredValue());
        dialog.setLocationComponent(getMarkupBean().getGraphicsSource());
        dialog.setSelectedUnit(getUnit());
        dialog.setValue(getValueText());
        dialog.setFont(getFont());
        dialog.setSymbolChecked(hasUnits());

        // Any symbol dropdown choices?
        String[] symbolChoices = getSymbolList("ArcSymbolList");
        if (symbolChoices != null) {
            dialog.setSymbolChoices(symbolChoices);
        }

        dialog.setSymbol(getSymbolName());
        dialog.lockControls(isReadOnly());

        dialog.show();

        if (dialog.isConfirmed() && !isReadOnly()) {
            setFont(dialog.getTextFont());
            setUnit(dialog.getSelectedUnit());
            setDefaultUnit(dialog.getSelectedUnit());

            setUnitsShown(dialog.isSymbolChecked());

            String measureText = dialog.getValue();
            if (hasUnits()) {
                measureText += " " + getUnitSuffix(isAreaType());
            }
            label.setText(measureText);

            setSelectedSymbol(dialog.getSymbol());
            getMarkupBean().getProfile().addString("Markup Options", "ArcSelectedSymbol", dialog.getSymbol());
        }
        return dialog.isConfirmed();
    }

    /**
     * The local radius shadows the field. Example: majorAxis (10,0) with scale (2,2) becomes
     * (5,0), giving 5 for radius and 10 for diameter.
     */
    protected double computeMeasure() {
        // the major axis is divided by the page scale when one is set
        PAN_CtlPoint mjAxis = majorAxis;
        if (this.getScale().x != 1 || this.getScale().y != 1) {
            mjAxis = new PAN_CtlPoint(1 / this.getScale().x, 1 / this.getScale().y);
            mjAxis = new PAN_CtlPoint(majorAxis).scale(mjAxis);
        }
        double radius = mjAxis.norm();
        if (this.isRadiusType()) {
            return radius;
        }
        else if (this.isDiameterType()) {
            return 2 * radius;
        }
        else if (this.isAreaType()) {
            // A start past the end means the arc wraps through angle zero; subtracting 2π keeps
            // the sweep positive, so start 3π/2 and end π/2 become -π/2 to π/2, a sweep of π.
            double start = startAngle;
            if (start > endAngle) {
                start = start - 2 * Math.PI;
            }
            return Maths.getArcArea(radius, ratio, true,
                    Maths.angleToArcParameter(start, ratio)
                        ,
                    Maths.angleToArcParameter(endAngle, ratio)
                    , true);
        }
        return 0;
    }

	/**
	 * Returns a default point until the anchor exists, otherwise the anchor projected to 2D.
	 */
	protected PAN_CtlPoint getAnchorPoint() {
        PAN_CtlPoint anchorPoint = new PAN_CtlPoint();
        if (vertices != null && vertices.npoints > insertionIndex) {
            anchorPoint.setPoint(vertices.points[insertionIndex]);
            getMarkupBean().projectTo2D(anchorPoint);
        }
		return anchorPoint;
	}

	/**
	 * The segments and the curve are mapped to device space to match the device hit rectangle, and
	 * testing stops at the first one that touches its border.
	 */
	private boolean hitsArcBody(PAN_Rectangle hitRect) {
        // check the line from points[1] to the center, then to the label anchor, then the arc itself
        PAN_CtlPolygon arcPoly = new PAN_CtlPolygon();
        arcPoly.addPoint(vertices.points[1]);
        arcPoly.addPoint(vertices.points[3]);
        getMarkupBean().getPageTransform().transform(arcPoly);
        if (arcPoly.intersectsBorder(hitRect, false)) {
            return true;
        }
        arcPoly.npoints = 0;
        arcPoly.addPoint(vertices.points[1]);
        arcPoly.addPoint(vertices.points[4]);
        getMarkupBean().getPageTransform().transform(arcPoly);
        if (arcPoly.intersectsBorder(hitRect, false)) {
            return true;
        }

        arcPoly.npoints = 0;
        Enumeration points = getArcPoints();
        while (points.hasMoreElements()) {
            arcPoly.addPoint((PAN_CtlPoint)points.nextElement());
        }

        // transform entity control polygon to device points. 
		getMarkupBean().getPageTransform().transform(arcPoly);        

        return arcPoly.intersectsBorder(hitRect, false);
    }

    // transform a point from mi3d space to page space
    private PAN_CtlPoint toPageSpace(PAN_CtlPoint points, PAN_CtlPoint destination) {
        return getMarkupBean().getPageTransform().transform(points, destination);
    }

    // transform a point from page space to mi3d space
    private PAN_CtlPoint fromPageSpace(PAN_CtlPoint points, PAN_CtlPoint destination) {
        return getMarkupBean().getPageTransform().inverseTransform(points, destination);
    }

    // points along the arc around the center points[3], in steps of 5 degrees
    private Enumeration getArcPoints() {
        return Maths.getArcPoints(vertices.points[3], majorAxis, minorAxis,
                startAngle, endAngle, 0.08726646259971647);
    }

    public String getUDEName() {
        return "ude_arcd.dll";
    }

    /**
     * read the measure information from untyped stream
     *
     * @param ins Untyped inputstream with measure information
     */
    public void read(ConvertedInputStream ins) throws IOException {
        // readHeader must run first, since it creates the label whose insertion point readMeasure
        // copies into the anchor.
        int labelmode = readHeader(ins);
        readMeasure(ins);
        readMeasureUnit(ins, labelmode);
        // det display mode:
        if ((labelmode & 0x0010) != 0) {
            setDisplayType(ins.readShort());
        }

        if ((labelmode & 0x0020) != 0) {
            readMeasureSymbol(ins, labelmode);
        }

        // hasUnits reflects bit 0x0002 read in readHeader; when set, the unit suffix is appended
        // to the text read from the stream.
        if (hasUnits()) {
            String measureText = label.getText();
            measureText += " " + getUnitSuffix(isAreaType());
            label.setText(measureText);
        }
    }

    /**
     * write the measure information to untyped stream
     * @param outs outputstream for measure information
     */
    public void write(ConvertedOutputStream outs) throws IOException {
        // Writes in the order read expects: header, arc geometry, measure flags, display type and,
        // for two-sided labels, the symbol.
        writeMeasureHeader(outs);
        writeMeasure(outs);
        outs.writeShort(measureFlags);
        outs.writeShort(getDisplayType());
        if (this.isTwoSided()) {
            this.writeMeasureSymbol(outs);
        }
    }

    /**
     * read arcd info from untyped stream
     *
     * @param ins untyped stream with measure information
     */
    public void readMeasure(ConvertedInputStream ins) throws IOException {
        // number of points, not used
        ins.readShort();

        // Entries 0 through insertionIndex are added first, so the setPoint calls below have all
        // five slots to fill in any order.
        PAN_CtlPoint ctlPos = new PAN_CtlPoint();
        for (int ii = 0; ii <= insertionIndex; ii++) {
            vertices.addPoint(ctlPos);
        }

        // Field order matches writeMeasure: center, major axis, normal, points[1], points[0],
        // points[2].
        vertices.points[3].setPoint(ins.readPoint());
        majorAxis = ins.readPoint();
        normal = ins.readPoint();
        vertices.points[1].setPoint(ins.readPoint());
        vertices.points[0].setPoint(ins.readPoint());
        vertices.points[2].setPoint(ins.readPoint());
        // points[4] is the label anchor point
        vertices.points[4].setPoint(label.getInsertionPoint2());

        isElliptic = ins.readShort();
        ratio = ins.readDouble();

        // The stored major axis has its full length; minorAxis is rebuilt perpendicular to it in
        // the plane with length radius * ratio. Example: major (3,4,0) and ratio 0.5 give radius 5
        // and a minor axis of length 2.5.
        radius = majorAxis.norm();
        majorAxis.normalize();
        minorAxis = normal.cross(majorAxis).normalize().scale(radius * ratio);
        majorAxis.scale(radius);

        // Angles are not stored; they are recomputed with the routine that matches the arc type.
        if (isElliptic == 1) {
            computeAnglesFromThreePoints();
        }
        else {
            computeAnglesFromFourPoints();
        }
    }

    public void writeMeasure(ConvertedOutputStream outs) throws IOException {
        // write number of points, main rec
        short nPoints = 6;
        // Six point records follow: center, major axis, normal and the three arc points.
        outs.writeShort(nPoints);
        //  center first...
        outs.writePoint(vertices.points[3]);
        outs.writePoint(majorAxis);
        outs.writePoint(normal);
        outs.writePoint(vertices.points[1]);
        outs.writePoint(vertices.points[0]);
        outs.writePoint(vertices.points[2]);
        // the label anchor point is saved in the label header

        outs.writeShort(isElliptic);
        outs.writeDouble(ratio);
    }

    /**
     * Bit 0x0002 of the returned flags sets the units flag; a missing label is created before
     * properties, insertion point and text are read in the order writeMeasureHeader writes them.
     */
    protected int readHeader(ConvertedInputStream ins) throws IOException {
        int labelmode = ins.readInt();
        setUnitsShown((labelmode & 0x0002) != 0);
        if (label == null) {
            createLabel();
        }

        readProperties(ins);
        // This insertion point later becomes the anchor points[4] in readMeasure.
        label.setInsertionPointValue(ins.readPoint());

        label.setText(readString(ins));

		updateLabelProperties();

        return labelmode;
    }

    /**
     * Bit 0x0001 is always set, 0x0002 when units are shown and 0x0020 for two-sided labels.
     */
    public void writeMeasureHeader(ConvertedOutputStream outs) throws IOException {
        int labelmode = 0x0001;
        if (hasUnits()) {
            labelmode |= 0x0002;
        }
        if (this.isTwoSided()) {
            labelmode |= 0x0020;
        }
        labelmode |= 0x0010;     //  display mode, always
        
        outs.writeInt(labelmode);

        writeProperties(outs);
        // the label anchor point is saved in the label header
        outs.writePoint(vertices.points[insertionIndex]);
        writeString(outs, getValueText());
    }

    // start and end angles from points[0] and points[2] around the center points[3],
    // measured from the major axis towards the minor axis
    private boolean computeAnglesFromThreePoints() {
        if (vertices.npoints < 3 && majorAxis != null && minorAxis != null) {
            return false;
        }

        // Unit vectors from the center to the start point and to the end point.
        PAN_CtlPoint xAxis = new PAN_CtlPoint(vertices.points[0]).subtract(vertices.points[3])
            .normalize();
        PAN_CtlPoint yAxis = new PAN_CtlPoint(vertices.points[2]).subtract(vertices.points[3])
            .normalize();

        // the major axis is normalized temporarily and rescaled at the end
        majorAxis.normalize();

        // angleBetween relies on unit vectors, hence the normalized major axis. A direction on the
        // negative minor side gets 2π minus its angle, so angles run from 0 to 2π: a start along
        // minus minorAxis gives 3π/2.
        startAngle = angleBetween(xAxis, majorAxis);
        if (xAxis.dot(minorAxis) < 0) {
            startAngle = 2 * Math.PI - startAngle;
        }
        endAngle = angleBetween(yAxis, majorAxis);
        if (yAxis.dot(minorAxis) < 0) {
            endAngle = 2 * Math.PI - endAngle;
        }
        // Equal angles put the end point in the start direction; unless points[1] equals
        // points[0], this is taken as a closed curve and the end moves a full turn on.
        if (Math.abs(endAngle - startAngle) < 1.E-12 && !vertices.points[1].equals(vertices.points[0])) {
            // start and end coincide: full turn
            endAngle += 2 * Math.PI;
        }
        // Restores majorAxis to length radius after the temporary normalization.
        majorAxis.scale(radius);
        return true;
    }

    // circular arc from the points[0..2] and the center points[3]
    private boolean computeAnglesFromFourPoints() {
        // The center must already be the fourth vertex.
        if (vertices.npoints < 4) {
            return false;
        }

        // Point normalization - set center to (0,0)
		
        PAN_CtlPoint[] pCirPoints = new PAN_CtlPoint[4];
        for (int i = 0; i < 4; i++) {
            pCirPoints[i] = new PAN_CtlPoint(vertices.points[i]);
        }
        // these are used later on:
        PAN_CtlPoint pP3 = new PAN_CtlPoint(pCirPoints[2]);
        // pP3 keeps the end point before the in-place subtractions below.
        PAN_CtlPoint pCirCenter = new PAN_CtlPoint(pCirPoints[3]);
		
        for (int i = 0; i < 3; i++) {
            pCirPoints[i].subtract(pCirCenter);
        }

        //
        // Compute params
        radius = pCirPoints[0].norm();
        ratio = 1.0; // because the curve is a circle

        // The two chords from the start point span the arc plane; their order sets the turning
        // direction.
        pCirPoints[1].subtract(pCirPoints[0]);
        pCirPoints[2].subtract(pCirPoints[0]);

        //
        // Compute MajorAxis and MinorAxis
        majorAxis = new PAN_CtlPoint(pCirPoints[0]);

        // Example: center at the origin with points (1,0,0), (0,1,0), (-1,0,0): the chords
        // (-1,1,0) and (-2,0,0) cross to (0,0,2), and crossing that with (1,0,0) gives minorAxis
        // (0,1,0), pointing towards points[1].
        minorAxis = pCirPoints[1].cross(pCirPoints[2]).cross(pCirPoints[0]).normalize().scale(radius);

        // In that example the normal comes out as (0,0,1).
        normal = majorAxis.cross(minorAxis).normalize();

        pP3.subtract(pCirCenter);

        //
        // Compute end angle, !!! assuming start angle is 0 radian!
        double dCos = pP3.dot(majorAxis) / radius / radius;
        // Adjust bounds
        if (dCos < -1) {
            dCos = -1;
        }
        else if (dCos > 1) {
            dCos = 1;
        }

        // Rounding can push the cosine just outside -1..1, where Math.acos returns NaN, hence the
        // clamping above. In the example the end point (-1,0,0) gives a cosine of -1 and an end
        // angle of π.
        double endAngle = Math.acos(dCos);
        // An end point on the negative minor side lies past the half turn, so the angle is taken
        // the long way round.
        if (pP3.dot(minorAxis) < 0) {
            endAngle = 2 * Math.PI - endAngle;
        }

        //
        // Set
        startAngle = 0.0;
        // The start point defines the major axis, so the start angle is zero by construction.
        this.endAngle = endAngle;
        
        return true;
    }
    
    /**
     * Exact equals comparison against every vertex.
     */
    private boolean isNewPoint(PAN_CtlPoint point) {
        boolean isNew = true;
        for (int ii = 0; ii < vertices.npoints; ii++) {
            if (point.equals(vertices.points[ii])) {
                isNew = false;
                break;
            }
        }
        return isNew;
    }

    // angle: return value between 0 and Pi
    private double angleBetween(PAN_CtlPoint v1, PAN_CtlPoint v2) {
        double dv = new PAN_CtlPoint(v1).dot(v2);
        // Clamped because a dot product of unit vectors can leave -1..1 by rounding and make acos
        // return NaN.
        return Math.acos(dv > 1 ? 1 : dv < -1 ? -1 : dv);
    }

    /**
     * @return Returns the displayType.
     */
    public int getDisplayType() {
        return displayType;
    }
    /**
     * @param displayType The displayType to set.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    private boolean isRadiusType() {
        return displayType == 0;
    }

    private boolean isDiameterType() {
        return displayType == 1;
    }

    private boolean isAreaType() {
        return displayType == 2;
    }

    /**
     * Lets the superclass ask whether the area mode is active.
     */
    protected boolean isAreaDisplay() {
        return isAreaType();
    }

    /**
     * Filled only in area mode and when the spec asks for it.
     */
    public boolean isFilled() {
        return isAreaType() && entitySpec.isFilled();
    }

    /**
     * Computes a polygon's area by two different sums and compares them; fewer than three points,
     * or a null Vector, give 0.
     */
    private double computePolygonArea(Vector points) {
        double area = 0;

        if (points != null && points.size() >= 3) {
            try {
                // The first point is appended to the given Vector itself, closing the ring for
                // both sums.
                points.addElement(points.elementAt(0));

                Enumeration integerPoint = points.elements();
                PAN_CtlPoint dbPoint = null;
                PAN_CtlPoint nextDbPoint = null;
                if (integerPoint.hasMoreElements()) {
                    dbPoint = (PAN_CtlPoint)integerPoint.nextElement();
                }
            
                while (integerPoint.hasMoreElements()) {
                    nextDbPoint = (PAN_CtlPoint)integerPoint.nextElement();
					
                    // Each term reduces to 0.5 * (y_i * x_next - x_i * y_next); for the unit
                    // square (0,0),(1,0),(1,1),(0,1) the sum is -1.
                    area += 0.5 * (dbPoint.x * (dbPoint.y - nextDbPoint.y) +
                              dbPoint.y * (nextDbPoint.x - dbPoint.x));
                    dbPoint = nextDbPoint;
                }

                // use another move route to calculate it, to check if the all area is counted
                double area1 = area;
                area = 0;
                PAN_CtlPoint lastCtlPoint = (PAN_CtlPoint)points.elementAt(0);

                for (int ii = 1; ii < points.size(); ii++) {
                    PAN_CtlPoint curCtlPoint = (PAN_CtlPoint)points.elementAt(ii);
                    // Trapezoid sum under each edge; the same square again gives -1, so the two
                    // sums agree.
                    area += 0.5 * ((lastCtlPoint.y + curCtlPoint.y) * (curCtlPoint.x - lastCtlPoint.x));
                    lastCtlPoint = curCtlPoint;
                }

                // When the sums differ by more than 0.005 the catch below only logs it, and the
                // trapezoid result is still used.
                if (Math.abs(area1 - area) > 0.005) {
                    throw new IllegalStateException("ERROR IN COMPUTING AREA");
                }				
			
            }
            catch (Exception e) {
                Messages.error("Exception while computing area", e);
            }
						
            // Counterclockwise order gives a negative sum, so the sign is dropped.
            if (area < 0.0) {
                area = Math.abs(area);
            }

            PAN_CtlPoint scale = getScale();
            // Divided by both page scale factors: an area of 1 with scale (2,2) becomes 0.25.
            area = area / (scale.x * scale.y);
        }
        return area;
    }
    
}
