package com.melsanor.geom3d.pmi;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.MeshSurface;

import java.util.Enumeration;

/**
 * Collects PMI bounds in two parts: a base range for top-level items and a nested range shared by
 * all groups. It runs in MODE_FOUR with no element context.
 */
public class PmiRangeVisitor extends AbstractPmiVisitor {

	private boolean dirty;
	private final int renderMode;
	private PAN_CtlRange baseRange = null;
	private PAN_CtlRange nestedRange = null;

	private final boolean forceVisit;
	private final boolean defaultVisit;

	private boolean inNestedGroup;

	private PAN_CtlRange currentRange;

	// PMI content flags
	private boolean hasZoomableItems = false;
	private boolean hasFixedItems = false;
	private boolean hasLockedItems = false;

	final PAN_CtlPoint tmpPoint = new PAN_CtlPoint();

	protected PmiRangeVisitor(Enumeration theChildrenEnumeration, MeshSurface pmiSettings, boolean transformEnabled, int renderMode, PAN_CtlRange initialRange, boolean forceVisit) {
		super(theChildrenEnumeration, pmiSettings, transformEnabled, null, MODE_FOUR);

		dirty = false;
		this.renderMode = renderMode;
		this.inNestedGroup = false;
		this.forceVisit = forceVisit;
		// Without an initial range, top-level points are collected (defaultVisit). With one, the
		// given range is extended in place only by group anchors.
		if (initialRange == null) {
			defaultVisit = true;
		} else {
			baseRange = initialRange;
			defaultVisit = false;
		}
		currentRange = baseRange;
	}

	protected double getMinScale() {
		return 1.0D;
	}

	protected void setMinScale(double aScale) {
		//do nothing
	}

	public void visit(PmiSegment theSegment) {
		includePrimitive(theSegment);
	}

	public void visit(LinePrimitive theLine) {
		includePrimitive(theLine);
	}

	public void visit(SplineCurvePrimitive theCurve) {
		includePrimitive(theCurve);
	}

	public void visit(ArcPrimitive theArc) {
		includePrimitive(theArc);
	}

	public void visit(TextPrimitive theText) {
		recordFlags(theText);
		includeGroupPoints(theText);
	}

	public void visit(PmiRegion theRegion) {
		includePrimitive(theRegion);
		dirty = true;
	}

	public void visit(MeshPrimitive theMesh) {
		includePrimitive(theMesh);
		dirty = true;
	}

	public void visit(MultiPrimitive theGroup) {
		// save our state
		boolean oldGroupState = inNestedGroup;
		PAN_CtlRange oldRange = currentRange;
		RenderMode oldRenderMode = getGroupState();

		// switch the group state
		this.inNestedGroup = true;
		// All groups extend the same nested range. The previous range, mode and nesting flag are
		// restored in finally, even on exceptions.
		currentRange = nestedRange;

		try {
			int childCount = theGroup.getIndex();
			if (childCount > 0) {
				RenderMode newRenderMode;

				// A subgroup with no custom table inherits its parent's mode instead of resolving
				// its own.
				if (oldGroupState && oldRenderMode != null && this.getGroupTable(theGroup) == null) {
					// if this is a subgroup without custom characteristics
					// we keep the parent state
					newRenderMode = oldRenderMode;
				} else {
					// retrieve the rendering mode of this group
					newRenderMode = resolveGroupState(theGroup, renderMode);
				}
				setGroupState(newRenderMode);
				if (newRenderMode.isOutlineOrShaded()) {
					dirty = true;
				}

				// such groups contribute their anchor point
				if (newRenderMode.isTexturedOrShaded()
					|| newRenderMode.isOutlineOrShaded()) {
					PAN_CtlPoint theReferencePoint = theGroup.getPoint();
					if (theReferencePoint != null) {
						this.extendRange(theReferencePoint);
					}
				}

				visitChildren(theGroup);
			}
		} finally {
			// restore the graphic state
			setGroupState(oldRenderMode);
			currentRange = oldRange;
			inNestedGroup = oldGroupState;
		}
	}

	public void visit(PmiLabel theLabel) {
		includePrimitive(theLabel);
	}

	public void visit(CylinderPrimitive thePrimitive) {
		includePrimitive(thePrimitive);
	}

	public void visit(ConePrimitive thePrimitive) {
		includePrimitive(thePrimitive);
	}

	public void visit(PmiDimension thePDimension) {
		includePrimitive(thePDimension);
	}

	public void visit(TypedPrimitive typedPrimitive) {
		//do nothing
	}

	private void includePrimitive(Primitive thePrimitive) {
		recordFlags(thePrimitive);
		includePoints(thePrimitive);
	}

	private void includePoints(Primitive thePrimitive) {
		int childCount = thePrimitive.getPointCount();
		// it is useless to add unrendered items
		if (thePrimitive.getPointCount() > 0 && shouldDescend()) {
			PAN_CtlPoint[] pointList = thePrimitive.getPoints();
			for (int i = 0; i < childCount && i < pointList.length; i++) {
				if (pointList[i] != null) {
					extendRange(pointList[i]);
				}
			}
		}
	}

	private void includeGroupPoints(TextPrimitive theGroup) {
		int i;
		if (!shouldDescend()) {
			return;
		}
		PAN_CtlPoint[] allPoints = theGroup.getAllPoints();

		HMatrix someMatrix = theGroup.getTransform();
		if (someMatrix != null) {
			for (i = 0; i < allPoints.length; i++) {
				// tmpPoint is overwritten for every point, so it holds only the last transformed
				// point.
				someMatrix.transform(allPoints[i], tmpPoint);
				extendRange(tmpPoint);
			}
		} else {
			for (i = 0; i < allPoints.length; i++) {
				extendRange(allPoints[i]);
			}
		}
	}

	private void extendRange(PAN_CtlPoint aPoint) {
		// no range has yet been affected
		if (currentRange == null) {
			// The first point creates the range and stores it as the base or nested range,
			// depending on the nesting level.
			currentRange = new PAN_CtlRange(aPoint, aPoint);
			if (inNestedGroup) {
				nestedRange = currentRange;
			} else {
				baseRange = currentRange;
			}
		} else {
			currentRange.add(aPoint);
		}
	}

	private boolean shouldDescend() {
		if (inNestedGroup) {
			if (forceVisit) {
				return true;
			}
			RenderMode theRenderMode = this.getGroupState();
			return !theRenderMode.isTexturedOrShaded()
				&& !theRenderMode.isOutlineOrShaded();
		}
		return defaultVisit;
	}

	/**
	 * Returns true if the range needs an update.
	 * <p>
	 * As soon as a {@link MeshPrimitive}, a {@link PmiRegion} or a 
	 * composite that contains a {@link MeshPrimitive} or a 
	 * {@link PmiRegion} is encountered, this method will always return 
	 * <CODE>true</CODE>.
	 * </p>
	 */
	public final boolean isDirty() {
		// An empty nested range also marks the result as needing an update.
		if (nestedRange != null && nestedRange.isEmpty()) {
			dirty = true;
		}
		return dirty;
	}

	/**
	 * Copies the base range previously computed into a {@link PAN_CtlRange}.
	 * @param destRange a {@link PAN_CtlRange}, or <CODE>null</CODE>.
	 * @return the base {@link PAN_CtlRange}.
	 * @see #getCombinedRange(PAN_CtlRange)
	 */
	public final PAN_CtlRange getBaseRange(PAN_CtlRange destRange) {
		return copyRange(baseRange, destRange);
	}

	/**
	 * Copies the base range previously computed into a {@link PAN_CtlRange}
	 * and adds the nested range.
	 * @param destRange a {@link PAN_CtlRange}, or <CODE>null</CODE>.
	 * @return the computed {@link PAN_CtlRange}.
	 * @see #getBaseRange(PAN_CtlRange)
	 */
	public final PAN_CtlRange getCombinedRange(PAN_CtlRange destRange) {
		PAN_CtlRange resultRange = copyRange(baseRange, destRange);
		return unionRange(nestedRange, resultRange);
	}

	private PAN_CtlRange copyRange(PAN_CtlRange src, PAN_CtlRange dest) {
		if (src == null) {
			return null;
		}
		if (dest == null) {
			dest = new PAN_CtlRange(src);
		} else {
			dest.setRange(src);
		}
		return dest;
	}

	private PAN_CtlRange unionRange(PAN_CtlRange src, PAN_CtlRange dest) {
		if (src == null) {
			return dest;
		}
		if (dest == null) {
			dest = new PAN_CtlRange(src);
		} else {
			dest.add(src);
		}
		return dest;
	}

	public final boolean hasZoomable() {
		return hasZoomableItems;
	}

	public final boolean hasFixed() {
		return hasFixedItems;
	}

	public final boolean hasLocked() {
		return hasLockedItems;
	}

	private void recordFlags(Primitive aPrimitive) {
		RenderMode theRenderMode = getGroupState();
		boolean isGroupLocked = theRenderMode.isTexturedOrShaded();
		boolean isZoomable = aPrimitive.isSolid() 
			&& !isGroupLocked && !theRenderMode.isOutlineOrShaded();
		// Every primitive falls into at least one flag: locked, zoomable (dense and in a plain
		// group), or fixed.
		boolean isFixedSizeable = !isZoomable && !isGroupLocked;

		if (isZoomable) {
			hasZoomableItems = true;
		}
		if (isGroupLocked) {
			hasLockedItems = true;
		}
		if (isFixedSizeable) {
			hasFixedItems = true;
		}
	}
}
