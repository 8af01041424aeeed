package com.melsanor.geom3d.pmi;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.Transform;
import com.melsanor.geom3d.ElementContext;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.MeshSurface;
import com.melsanor.util.Messages;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shared infrastructure for PMI tree visitors.
 * <p>
 * This class (<b>AbstractPmiVisitor</b>) keeps the group render state, the
 * temporary matrix and point pools and computes the transforms applied to
 * the children of PMI groups.
 * </p>
 */
abstract public class AbstractPmiVisitor implements PmiVisitor {

	/**
	 * Rendering mode 1.
	 * <p>
	 * Group transforms are computed relative to the base matrix built from
	 * the PMI settings.
	 * </p>
	 */
	protected static final int MODE_ONE = 1;

	/**
	 * Rendering mode 2.
	 * <p>
	 * The inverse of the {@link ElementContext} matrix is kept.
	 * </p>
	 */
	protected static final int MODE_TWO = 2;

	/**
	 * Rendering mode 3.
	 * <p>
	 * Like {@link #MODE_ONE}, with a small depth offset for zoomable groups.
	 * </p>
	 */
	protected static final int MODE_THREE = 3;

	/**
	 * Rendering mode 4.
	 * <p>
	 * No group matrices are kept; used for measuring ranges.
	 * </p>
	 */
	protected static final int MODE_FOUR = 4;

	/**
	 * Holds one of the MODE_* values. It decides whether baseMatrix, inverseMatrix or neither is
	 * kept after init.
	 */
	private int mode;
	private Enumeration childElements;

	// group state information
	private RenderMode groupState;
	/**
	 * Every visitor starts from this single shared instance, and popVisitState brings it back as
	 * the outermost state.
	 */
	private final static RenderMode DEFAULT_GROUP_STATE = new RenderMode(1);

	private MeshSurface pmiSettings;
	private ElementContext pmiContext;

	/**
	 * Holds one TransformHit per successful pushVisitState, so pops must match those pushes in
	 * reverse order.
	 */
	private final ResultStack stateStack;

	/**
	 * Temporaries come from these pools by index. Each user records getState() first and restores
	 * it afterwards, so objects are released in last-in, first-out order.
	 */
	private final HMatrixPool matrixPool;
	private final CtlPointPool pointPool;
	private HMatrix baseMatrix;
	private HMatrix inverseMatrix;

	private double scaleFactor;
	private boolean transformEnabled;

	/**
	 * Constructor: create a new PmiVisitor.
	 * @param theChildrenEnumeration an enumeration containing all children 
	 *    elements.
	 * @param pmiSettings a {@link MeshSurface} containing the PMI settings.
	 * @param transformEnabled whether group transforms are computed.
	 * @param pmiContext the {@link ElementContext} for this object.
	 * @param mode the rendering mode for this visit. This mode may be a value
	 *    between {@link #MODE_ONE} and {@link #MODE_FOUR}.
	 */
	protected AbstractPmiVisitor(Enumeration theChildrenEnumeration, 
			MeshSurface pmiSettings, boolean transformEnabled, 
			ElementContext pmiContext, int mode) {
		super();

		groupState = DEFAULT_GROUP_STATE;
		this.transformEnabled = transformEnabled;

		stateStack = new ResultStack(this);

		pointPool = new CtlPointPool();
		matrixPool = new HMatrixPool();
		baseMatrix = null;
		inverseMatrix = null;

		// Runs last because init reads the pools and the matrix fields set above.
		init(theChildrenEnumeration, pmiSettings, pmiContext, mode);
	}

	/**
	 * Constructor: create a new deferred PmiVisitor.
	 * <p>
	 * The initialization of this visit must be postponed and
	 * will be done by calling {@link #init(Enumeration, MeshSurface,
	 * ElementContext, int)}.
	 * </p>
	 * @param transformEnabled whether group transforms are computed.
	 */
	protected AbstractPmiVisitor(boolean transformEnabled) {
		super();

		pmiSettings = null;
		pmiContext = null;

		groupState = DEFAULT_GROUP_STATE;
		this.transformEnabled = transformEnabled;

		stateStack = new ResultStack(this);
		childElements = null;

		pointPool = new CtlPointPool();
		matrixPool = new HMatrixPool();

		// Mode defaults to MODE_ONE, but baseMatrix stays null until init is called, so no group
		// transform may be computed before then.
		mode = MODE_ONE;
		baseMatrix = null;
		inverseMatrix = null;
	}

	/**
	 * Initializes this AbstractPmiVisitor.
	 * @param theChildrenEnumeration an enumeration containing all children 
	 *    elements.
	 * @param pmiSettings a {@link MeshSurface} containing the PMI settings.
	 * @param pmiContext the {@link ElementContext} for this object.
	 * @param mode the rendering mode for this visit. This mode may be a value
	 *    between {@link #MODE_ONE} and {@link #MODE_FOUR}.
	 */
	protected final void init(Enumeration theChildrenEnumeration, 
			MeshSurface pmiSettings, ElementContext pmiContext, int mode) {
		// Can be called again on the same visitor. The existing base and inverse matrices are
		// reused instead of being reallocated.
		this.pmiSettings = pmiSettings;
		this.pmiContext = pmiContext;
		this.mode = mode;
		childElements = theChildrenEnumeration;

		// refresh the base matrix for groups
		switch(mode) {
			case MODE_ONE:
			case MODE_THREE:
				// The matrix built from the PMI settings is kept inverted. computeZoomTransform
				// copies it and moves it to the reference point.
				baseMatrix = buildBaseMatrix(baseMatrix).invert();
				inverseMatrix = null;
				break;
			case MODE_TWO:
				baseMatrix = null;
				if (inverseMatrix == null) {
					// This needs a non-null pmiContext with a matrix. MODE_FOUR is the only mode
					// here that tolerates a null context.
					inverseMatrix = new HMatrix(pmiContext.getMatrix());
				} else {
					inverseMatrix.setMatrix(pmiContext.getMatrix());
				}
				inverseMatrix.invert();
				break;
			case MODE_FOUR:
				baseMatrix = null;
				inverseMatrix = null;
				break;
			default:
				Messages.error("Wrong mode in for AbstractPMIVisitor");
				break;
		}
	}

	/**
	 * Returns the {@link MeshSurface} containing the PMI settings.
	 * @return the {@link MeshSurface} containing the PMI settings.
	 */
	protected final MeshSurface getPmiSettings() {
		return pmiSettings;
	}

	/**
	 * Returns the state associated with this group at the current level.
	 * @return the state associated with this group at the current level.
	 */
	protected final RenderMode getGroupState() {
		return groupState;
	}

	/**
	 * Sets the state associated with this group at the current level.
	 */
	protected final void setGroupState(RenderMode state) {
		groupState = state;
	}

	/**
	 * Builds a frame whose axes are the max point, the centroid and their cross product, with the
	 * min point as translation when present. It reuses base when one is given. If either axis
	 * point is missing, it returns identity.
	 */
	private HMatrix buildBaseMatrix(HMatrix base) {
		// init the local matrix
		if (base == null) {
			base = new HMatrix();
		}

		PAN_CtlPoint aCorner = pmiSettings.getMaxPoint();
		PAN_CtlPoint aDiagonal = pmiSettings.getCentroid();
		if (aCorner == null || aDiagonal == null) {
			base.loadIdentity();
			return base;
		}

		PAN_CtlPoint aVector = aCorner.cross(aDiagonal);
		HMatrix localMatrix = base;
		localMatrix.setMatrix(aCorner, aDiagonal, aVector);
	
		// optional translation part
		PAN_CtlPoint so = pmiSettings.getMinPoint();
		if (so != null) {
			localMatrix.setElement(0, 3, so.x);
			localMatrix.setElement(1, 3, so.y);
			localMatrix.setElement(2, 3, so.z);
		}
		return localMatrix;
	}

	/**
	 * Prepares the rendering state to display the children of a group.
	 * @param point the reference point of the group.
	 * @param newState the render state of the group.
	 * @param groupMatrix receives the group transform.
	 * @param x receives the x direction of the view.
	 * @param y receives the y direction of the view.
	 * @return <CODE>true</CODE> if the render mode changes and
	 * <CODE>groupMatrix</CODE> has been set.
	 */
	private boolean applyGroupTransform(PAN_CtlPoint point, RenderMode newState,
			HMatrix groupMatrix, PAN_CtlPoint x, PAN_CtlPoint y) {
		// Reset on every call, so pushVisitState reads 1.0 whenever no fixed-size part is
		// computed.
		scaleFactor = 1.0D;

		boolean isStationary = (mode == MODE_ONE || mode == MODE_THREE);
		boolean viewTransform = !isStationary;

		boolean isZoomable = false;
		boolean isFixedSize = false;
		
		int currentState = groupState.getRenderMode();
		int oldState = newState.getRenderMode();
		// A group drawn in the same mode as its parent needs no transform of its own.
		if (oldState == currentState) {
			return false;
		}
		boolean oldTextured = newState.isTexturedOrShaded();
		boolean oldOutlined = newState.isOutlineOrShaded();

		// The switch is on the parent's mode. Under parent mode 2, a child is only accepted when
		// it is both textured and outlined.
		switch (currentState) {
			case 1:
				isZoomable = oldTextured;
				isFixedSize = oldOutlined;
				break;
			case 2:
				if (oldTextured && oldOutlined) {
					isZoomable = true;
				} else {
					Messages.error("Error in PMIRenderVisitor.getGroupTransform"
							+ "Can only support nested groups with 2D non zoomable"
							+ " modes");
				}
				break;
			case 4:
				if (oldTextured && oldOutlined) {
					isFixedSize = true;
				}
				break;
			case 8:
				Messages.error("Can only support nested groups with 2D non"
						+ " zoomable modes"
						+ "we should have returned earlier since the rendermode can't change");
				break;
		}

		HMatrixPool pool = matrixPool;
		// Only the temporaries acquired below are released in the finally block. groupMatrix was
		// acquired by the caller before this point, so it survives the restore.
		int state = pool.getState();

		try {
			HMatrix tmp1 = null;
			if (isZoomable) {
				if (isStationary) {
					tmp1 = computeZoomTransform(point, pool.acquire());
				} else {
					tmp1 = computeViewTransform(point, x, y, pool.acquire());
				}
			}
			HMatrix tmp2 = null;
			if (isFixedSize) {
				tmp2 = computeFixedSizeTransform(point, newState.getRatio(), 
					pool.acquire());
				scaleFactor = tmp2.getScale();
				if (viewTransform) {
					tmp2.invert();
				}
			}
			if (tmp1 != null && tmp2 != null) {
				// The multiplication order depends on the mode. In stationary modes the zoom
				// matrix is applied after the fixed-size one; otherwise the inverted fixed-size
				// matrix is applied last.
				if (isStationary) {
					tmp1.mult(tmp2, groupMatrix);
				} else {
					tmp2.mult(tmp1, groupMatrix);
				}
			} else if (tmp1 != null) {
				groupMatrix.setMatrix(tmp1);
			} else if (tmp2 != null) {
				groupMatrix.setMatrix(tmp2);
			} else {
				return false;
			}
		} finally {
			pool.restoreState(state);
		}
		return true;
	}

	private HMatrix computeViewTransform(PAN_CtlPoint point, PAN_CtlPoint x, PAN_CtlPoint y, HMatrix result) {
		ElementContext viewElement = pmiContext;

		HMatrixPool matrixPool = this.matrixPool;
		CtlPointPool ctlPointPool = this.pointPool;

		int hmatrixState = matrixPool.getState();
		int ctlState = ctlPointPool.getState();

		try {
			if (x == null) {
				x = ctlPointPool.acquire();
			}
			if (y == null) {
				y = ctlPointPool.acquire();
			}
			// compute the x vector
			PAN_CtlPoint tmpPoint = ctlPointPool.acquire();
			// x is set to the context point at depth 0 mapped through the view transform. y is set
			// to the unit direction from depth 0 to depth 1.
			viewElement.getPoint(tmpPoint);
			tmpPoint.z = 0.0D;

			// get the view matrix
			Transform transform = viewElement.getTransform();
			transform.transform(tmpPoint, x);

			tmpPoint.z = 1.0D;
			transform.transform(tmpPoint, y);

			y.subtract(x).normalize();

			HMatrix viewMatrix = viewElement.getOriginalMatrix();
			HMatrix localMatrix = viewElement.getMatrix();
			if (localMatrix != null) {
				viewMatrix = viewMatrix.mult(localMatrix, matrixPool.acquire());
			}

			// bring both directions into local coordinates
			if (localMatrix != null) {
				HMatrix tMatrix = new HMatrix(localMatrix);
				tMatrix.invert();
				tMatrix.transform(x, x);
				tMatrix.transformRelative(y, y);
				y.normalize();
			}

			tmpPoint = ctlPointPool.acquire();
			tmpPoint.setPoint(-point.x, -point.y, -point.z);
			HMatrix stationaryMatrix = matrixPool.acquireIdentity();
			stationaryMatrix.translate(tmpPoint, true);

			// compute the stationary point
			PAN_CtlPoint viewPoint = viewMatrix.transform(point, ctlPointPool.acquire());
			viewPoint = stationaryMatrix.transform(viewPoint, viewPoint);

			stationaryMatrix = new HMatrix();
			stationaryMatrix.translate(viewPoint, true);
			stationaryMatrix.invert();

			// The result is the view matrix followed by the inverse translation to the reference
			// point's view position.
			result.loadIdentity();
			stationaryMatrix.mult(viewMatrix, result);
		} finally {
			ctlPointPool.restoreState(ctlState);
			matrixPool.restoreState(hmatrixState);
		}

		return result;
	}

	private HMatrix computeZoomTransform(PAN_CtlPoint point, HMatrix result) {
		// acquire the temporary objects
		HMatrixPool matrixPool = this.matrixPool;
		CtlPointPool ctlPointPool = this.pointPool;

		int hmatrixState = matrixPool.getState();
		int ctlState = ctlPointPool.getState();

		try {
			ElementContext viewElement = pmiContext;

			PAN_CtlPoint tmpPoint = ctlPointPool.acquire();
			tmpPoint.setPoint(-point.x, -point.y, -point.z);
			// compute the stationary matrix
			HMatrix stationaryMatrix = matrixPool.acquireIdentity();
			stationaryMatrix.translate(tmpPoint, true);

			// base matrix moved to the reference point
			HMatrix viewMatrix = matrixPool.acquire();
			viewMatrix.setMatrix(baseMatrix);
			viewMatrix.translate(point, true);

			HMatrix tmp1 = viewElement.getOriginalMatrix();
			HMatrix tmp2 = viewElement.getMatrix();
			if (tmp2 != null) {
				tmp1 = tmp1.mult(tmp2, matrixPool.acquire());
			}

			// compute the scaling
			PAN_CtlRange ctlRange = viewElement.getRange();
			// This first pass only records the point's view-space depth. The returned point is
			// discarded.
			PAN_CtlPoint transformedPoint = tmp1.transform(point, null);
			double pointZ = transformedPoint.z;
			transformedPoint = tmp1.transform(point, ctlPointPool.acquire());
			transformedPoint = stationaryMatrix.transform(transformedPoint, 
				transformedPoint);
			double scale = tmp1.getScale();

			if (viewElement.isEnabled()) {
				// When the point lies nearer than the range's min depth, it is pushed 0.01 past
				// that limit. x and y are then rescaled by k so the projection stays put. Example:
				// depth 2 clamped to 1.01 gives k = 0.505.
				if (-pointZ < ctlRange.getMinZ()) {
					pointZ = -ctlRange.getMinZ() - 0.01D;
				}

				transformedPoint = tmp1.transform(point, ctlPointPool.acquire());
				double k = pointZ / transformedPoint.z;
				transformedPoint.x *= k;
				transformedPoint.y *= k;
				transformedPoint = transformedPoint.translate(tmpPoint);
				scale *= k;
			}
			if (mode == MODE_THREE) {
				// Lifts zoomable groups slightly in depth in MODE_THREE only.
				pointZ += 0.005D;
			}

			// rescale the axis
			HMatrix scalingMatrix = matrixPool.acquireIdentity();
			PAN_CtlPoint offset = ctlPointPool.acquire();
			offset.setPoint(point);
			// Scales about the point. With scale 2 and point (1,0,0), the offset is (-1,0,0), and
			// 2·1 − 1 = 1 keeps the point fixed.
			offset.scale(1.0 - scale);
			scalingMatrix.scale(scale, false);
			scalingMatrix.translate(offset, true);

			HMatrix inverted = result;
			inverted.setMatrix(tmp1);
			inverted.invert();
			tmp2 = matrixPool.acquireIdentity();

			transformedPoint.z = pointZ;
			// translate to the point and flatten the z column
			tmp2.translate(transformedPoint, true);
			// Zeroing the z column flattens the group onto the plane at pointZ.
			tmp2.setElement(0, 2, 0.0D);
			tmp2.setElement(1, 2, 0.0D);
			tmp2.setElement(2, 2, 0.0D);

			HMatrix tmp3 = matrixPool.acquire();
			HMatrix tmp4 = matrixPool.acquire();
			tmp3 = viewMatrix.mult(stationaryMatrix, tmp3);
			tmp4 = scalingMatrix.mult(tmp3, tmp4);
			result.setMatrix(inverted.mult(tmp2.mult(tmp4, tmp3), tmp4));
		} finally {
			ctlPointPool.restoreState(ctlState);
			matrixPool.restoreState(hmatrixState);
		}

		return result;
	}

	private HMatrix computeFixedSizeTransform(PAN_CtlPoint point, double ratio, HMatrix result) {
		ElementContext viewElement = pmiContext;

		// compute the scale
		double diagonal = viewElement.getRectangle().height;
		PAN_CtlRange ctlRange = viewElement.getRange();

		double anotherScale;
		// The scale is range height divided by (ratio × viewport height). Example: 100 / (0.5 ×
		// 400) = 0.5.
		anotherScale = ctlRange.getHeight() / (ratio * diagonal);

		HMatrix scalingRatio = viewElement.getMatrix();
		if (scalingRatio != null) {
			double scalingFactor = scalingRatio.getScale();
			// The local matrix scale is divided out only when it is not about zero, which avoids
			// dividing by zero.
			if (Math.abs(scalingFactor) > 1.0E-9D) {
				anotherScale /= scalingFactor;
			}
		}

		if (anotherScale <= 0D) {
			Messages.error("Wrong scale in PMIRenderVisiror.getFixedSizeTransformation");
		}

		// The subclass keeps the largest scale seen so far.
		if (anotherScale > this.getMinScale()) {
			this.setMinScale(anotherScale);
		}

		// Same scale-about-point offset as in computeZoomTransform, so the reference point stays
		// fixed.
		int ctlState = pointPool.getState();
		PAN_CtlPoint offset = pointPool.acquire();
		offset.setPoint(point);
		offset.scale(1.0 - anotherScale);
		result.loadIdentity();
		result.scale(anotherScale, false);
		result.translate(offset, true);
		pointPool.restoreState(ctlState);

		// return the new transform
		return result;
	}

	protected abstract double getMinScale();

	protected abstract void setMinScale(double paramDouble);

	/**
	 * A group without a custom table gets RenderMode(1). Context 1 prefers mode 1, then 2. Context
	 * 2 prefers mode 8, then 4. Other contexts keep the table's mode.
	 */
	protected RenderMode resolveGroupState(MultiPrimitive group, int contextMode) {
		Hashtable table = getGroupTable(group);
		RenderMode result = null;

		if (table == null) {
			result = new RenderMode(1);
		} else {
			result = new RenderMode(table);
		}

		// pick the preferred allowed render mode for the context
		switch (contextMode) {
			case 1:
				if (result.isAllowed(1)) {
					result.setRenderMode(1);
				} else if (result.isAllowed(2)) {
					result.setRenderMode(2);
				}
				break;
			case 2:
				if (result.isAllowed(8)) {
					result.setRenderMode(8);
				} else if (result.isAllowed(4)) {
					result.setRenderMode(4);
				}
				break;
			default:
				break;
		}

		return result;
	}

	protected Hashtable getGroupTable(MultiPrimitive group) {
		Hashtable results = null;

		// retrieve the custom informations object
		Object someData = pmiSettings.lookup(
			GeomEntity.CUSTOM_ATTRIBUTE_KEY, group.getKey());
		if (someData != null) {
			// The custom attribute must be a Hashtable, otherwise the cast throws
			// ClassCastException.
			results = (Hashtable)someData;
		}

		return results;
	}

	public TransformHit pushVisit(MultiPrimitive theGroup) {
		return this.pushVisitState(theGroup, null, null);
	}

	public TransformHit pushVisitState(MultiPrimitive theGroup, PAN_CtlPoint x, PAN_CtlPoint y) {
		// Returns null without pushing, so a caller that got null must not call popVisitState.
		if (theGroup.getIndex() <= 0 || childElements == null) {
			// theGroup is empty
			return null;
		}
		RenderMode oldState = this.getGroupState();

		// save the current state and replace the transform
		TransformHit transformHit;
		HMatrixPool matrixPool = this.matrixPool;
		CtlPointPool ctlPointPool = this.pointPool;
		int hmatrixState = matrixPool.getState();
		int ctlState = ctlPointPool.getState();
		HMatrix groupMatrix = null;
		double scale = 1.0D;

		if (transformEnabled && theGroup.isVisible()) {
			// pmiContext is dereferenced here, so a null context only works when transforms are
			// disabled or the group needs none.
			RenderMode newState = resolveGroupState(theGroup, pmiContext.getIndex());

			if (newState != null) {
				groupMatrix = matrixPool.acquire();

				PAN_CtlPoint theReferencePoint = newState.getReferencePoint();

				// use the group anchor if no reference point is available
				if (theReferencePoint == null) {
					theReferencePoint = theGroup.getPoint();
				}

				boolean needsTransform = applyGroupTransform(theReferencePoint, 
					newState, groupMatrix, x, y);
				scale = scaleFactor;

				// The group state changes even when no matrix results. popVisitState restores it
				// from the hit.
				this.setGroupState(newState);
				if (!needsTransform) {
					groupMatrix = null;
				}
			}
		}
		// The pool indices saved here are restored on pop, so groupMatrix stays valid until the
		// matching popVisitState.
		transformHit = new TransformHit(this, oldState, groupMatrix, scale, 
			hmatrixState, ctlState, null);
		stateStack.push(transformHit);
		return transformHit;
	}

	public void popVisitState() {
		// Restores the pools and group state recorded by the most recent pushVisitState.
		TransformHit transformHit = stateStack.pop();
		matrixPool.restoreState(TransformHit.startIndexOf(transformHit));
		pointPool.restoreState(TransformHit.endIndexOf(transformHit));
		groupState = TransformHit.ownerOf(transformHit);
	}

	protected void visitChildren(MultiPrimitive theGroup) {
		PmiVisitor thisVisitor = this;
		// All groups draw from one shared enumeration, so a group's children must follow it
		// consecutively. The loop stops early if the enumeration runs out.
		Enumeration children = childElements;
		int childCount = theGroup.getIndex();
		if (childCount > 0) {
			// visit the children
			for (int i = 0; i < childCount && children.hasMoreElements(); i++) {
				Primitive child = (Primitive)(children.nextElement());
				child.accept(thisVisitor);
			}
		}
	}
}
