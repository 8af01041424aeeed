/*
 * Loads a NURBS curve from a stream and samples it into a polyline, whose samples serve as this
 * primitive's points. It also derives the arc length and three curve points from the curve, but
 * only when one of them is first requested. load builds the NurbsCurve, fills controlPolygon and
 * clears dirty. The first call to getArcLength or to a point getter runs computeSamples, which
 * sets dirty and drops the curve, so the NURBS data is evaluated at most once per load. Visitors
 * such as PmiRangeVisitor use only the sampled points and the isSolid density test.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.geom3d.nurbs.NurbsCurve;
import com.melsanor.geom3d.nurbs.NurbsSampler;
import com.melsanor.geom3d.nurbs.NurbsWorkspace;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.Messages;

import java.io.IOException;

public class SplineCurvePrimitive extends Primitive {
	// high bit of the flags word: weights follow the control points
	private static final int UNSET_INDEX = Integer.MIN_VALUE;
	private static final double TOLERANCE = 1e-4;

	// above this many sampled points the curve counts as dense
	private static final int LARGE_POINT_COUNT = 20;

	// true when the samples below need no computation
	private boolean dirty = true;
	private final PAN_CtlPoint anchorPoint = new PAN_CtlPoint();
	private final PAN_CtlPoint directionPoint = new PAN_CtlPoint();
	private final PAN_CtlPoint normalPoint = new PAN_CtlPoint();
	private final PAN_CtlPoint curvePoint = new PAN_CtlPoint();
	private double arcLength = 0;
	// sampled curve
	private final PAN_CtlPolygon controlPolygon = new PAN_CtlPolygon(0);
	private double startParam = -1;
	private double endParam = -1;
	// nurbs data
	private NurbsCurve nurbsCurve = null;

	public SplineCurvePrimitive() {
	}

	public SplineCurvePrimitive(SplineCurvePrimitive theSpline) {
		super(theSpline);
		controlPolygon.setPolygon(theSpline.controlPolygon);
		arcLength = theSpline.arcLength;
		anchorPoint.setPoint(theSpline.anchorPoint);
		directionPoint.setPoint(theSpline.directionPoint);
		curvePoint.setPoint(theSpline.curvePoint);
		normalPoint.setPoint(theSpline.normalPoint);
		startParam = theSpline.startParam;
		endParam = theSpline.endParam;
		// The NurbsCurve instance is shared with the source and dirty is copied, so a copy made
		// before sampling computes its own cached values from that shared curve.
		nurbsCurve = theSpline.nurbsCurve;
		dirty = theSpline.dirty;
	}

	public Primitive copy() {
		return new SplineCurvePrimitive(this);
	}

	public int getPointCount() {
		return controlPolygon.npoints;
	}

	public int getDimension() {
		return 1;
	}

	public int[] getIndices() {
		int[] theResult = new int[] { 0 };
		return theResult;
	}

	public PAN_CtlPoint[] getPoints() {
		return controlPolygon.points;
	}

	/**
	 * Reads sample 0, so it needs a successful load that produced at least one sample.
	 */
	public PAN_CtlPoint getStartPoint(PAN_CtlPoint theResult) {
		theResult.setPoint(controlPolygon.points[0]);
		return theResult;
	}

	/**
	 * Reads the last sample (index npoints - 1), so it has the same need for at least one sample.
	 */
	public PAN_CtlPoint getEndPoint(PAN_CtlPoint theResult) {
		theResult.setPoint(controlPolygon.points[controlPolygon.npoints - 1]);
		return theResult;
	}

	public PAN_CtlPoint getAnchorPoint(PAN_CtlPoint theResult) {
		if (!dirty) {
			computeSamples();
		}
		theResult.setPoint(anchorPoint);
		return theResult;
	}

	public PAN_CtlPoint getDirectionPoint(PAN_CtlPoint theResult) {
		if (!dirty) {
			computeSamples();
		}
		theResult.setPoint(directionPoint);
		return theResult;
	}

	public PAN_CtlPoint getCurvePoint(PAN_CtlPoint theResult) {
		if (!dirty) {
			computeSamples();
		}
		theResult.setPoint(curvePoint);
		return theResult;
	}

	public PAN_CtlPoint getNormalPoint(PAN_CtlPoint theResult) {
		if (!dirty) {
			computeSamples();
		}
		theResult.setPoint(normalPoint);
		return theResult;
	}

	private boolean isClosed() {
		return controlPolygon.points[0].equals(controlPolygon.points[controlPolygon.npoints - 1]);
	}

	public boolean load(ConvertedInputStream theStream) throws IOException {
		super.load(theStream);

		// Only the high bit of the flags word is tested; the other bits are read and ignored.
		boolean hasWeights = (theStream.readInt() & UNSET_INDEX) != 0;

		byte theDegree = theStream.readByte();

		int controlPoints;
		controlPoints = theStream.readInt();
		// A negative count returns false before anything is allocated or reset, leaving the
		// previous curve and samples in place.
		if (controlPoints < 0) {
			Messages.error("Invalid spline!");
			return false;
		}
		PAN_CtlPoint[] controlPoint = readPoints(theStream, controlPoints);
		double[] controlWeight = null;
		if (hasWeights) {
			controlWeight = readDoubles(theStream, controlPoints);
		}
		int knotCount = theStream.readInt();
		if (knotCount < 0) {
			Messages.error("Invalid spline!");
			return false;
		}

		double[] knotValues = readDoubles(theStream, knotCount);

		// reset the sampled curve
		controlPolygon.npoints = 0;
		// Because the samples are cleared and dirty is set before the curve is built, a failure
		// below leaves an empty polygon and getters that skip computeSamples.
		dirty = true;
		try {
			nurbsCurve = new NurbsCurve(controlPoint, knotValues, controlWeight);
		} catch (IllegalArgumentException theException) {
			Messages.error("Invalid spline! ", theException);
			return false;
		}

		// The sampled parameter span runs from knot degree-1 to knot length-degree; for degree 3
		// and 10 knots that is knotValues[2] through knotValues[7].
		int theStartFrom = theDegree - 1;
		int theEndAt = knotValues.length - theDegree;

		// The indices are checked only after the curve is built, so a bad degree still replaces
		// nurbsCurve but returns false with no samples.
		if (theStartFrom < 0 
			|| theStartFrom >= knotValues.length || theEndAt < 0 
			|| theEndAt >= knotValues.length) {
			Messages.error("Invalid spline!");
			return false;
		} else {
			NurbsWorkspace workspace = new NurbsWorkspace();
			NurbsSampler.sample(nurbsCurve, controlPolygon, 
				knotValues[theDegree - 1], 
				knotValues[knotValues.length - theDegree], 
				1, 1e-4, workspace);

			// The span endpoints are kept so that computeSamples can evaluate the curve at them.
			startParam = knotValues[theStartFrom];
			endParam = knotValues[theEndAt];
			dirty = false;

			return true;
		}
	}

	public double getArcLength() {
		if (!dirty) {
			computeSamples();
		}
		return arcLength;
	}

	// grows the array while reading so that storage follows the data actually present
	private static PAN_CtlPoint[] readPoints(ConvertedInputStream theStream, int count) throws IOException {
		// Capacity starts at min(count, 1024) and doubles up to count; for count 3000 the array
		// sizes are 1024, 2048, then 3000. The long arithmetic keeps the doubled size from
		// overflowing int.
		PAN_CtlPoint[] values = new PAN_CtlPoint[Math.min(count, 1024)];
		for (int i = 0; i < count; i++) {
			if (i == values.length) {
				PAN_CtlPoint[] larger = new PAN_CtlPoint[(int) Math.min((long) count, values.length * 2L)];
				System.arraycopy(values, 0, larger, 0, values.length);
				values = larger;
			}
			values[i] = theStream.readPoint();
		}
		return values;
	}

	// grows the array while reading so that storage follows the data actually present
	private static double[] readDoubles(ConvertedInputStream theStream, int count) throws IOException {
		double[] values = new double[Math.min(count, 1024)];
		for (int i = 0; i < count; i++) {
			if (i == values.length) {
				double[] larger = new double[(int) Math.min((long) count, values.length * 2L)];
				System.arraycopy(values, 0, larger, 0, values.length);
				values = larger;
			}
			values[i] = theStream.readDouble();
		}
		return values;
	}

	public void accept(PmiVisitor theVisitor) {
		theVisitor.visit(this);
	}

	/**
	 * More than 20 sampled points marks the curve as solid; PmiRangeVisitor.recordFlags then
	 * counts it as zoomable when its group is neither textured nor outlined.
	 */
	public boolean isSolid() {
		if (controlPolygon != null) {
			return controlPolygon.npoints > LARGE_POINT_COUNT;
		}
		return false;
	}

	// evaluates the arc length and the sample points, then releases the curve
	private void computeSamples() {
		// Setting dirty here and nulling nurbsCurve at the end make this a one-shot step: later
		// getter calls see dirty as true and return the cached values.
		dirty = true;

		NurbsWorkspace pool = new NurbsWorkspace();
		arcLength = nurbsCurve.getLength(pool);
		// The anchor is the point halfway along the arc length.
		double midParam = nurbsCurve.pointAtLength(anchorPoint, pool, arcLength / 2);
		PAN_CtlPoint scratch = new PAN_CtlPoint();
		// directionPoint, curvePoint and normalPoint receive the second output of evaluate at the
		// start, arc-length midpoint and end parameters; scratch takes the first output and is
		// discarded.
		nurbsCurve.evaluate(startParam, scratch, directionPoint, pool);
		nurbsCurve.evaluate(midParam, scratch, curvePoint, pool);
		nurbsCurve.evaluate(endParam, scratch, normalPoint, pool);

		nurbsCurve = null;
	}

	public int getPrimitiveType() {
		return 3;
	}

}
