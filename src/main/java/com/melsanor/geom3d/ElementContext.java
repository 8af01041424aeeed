package com.melsanor.geom3d;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.Transform;
import com.melsanor.geom3d.pmi.PrimitiveFactory;

import java.awt.Rectangle;

/**
 * Collects transformations and other objects used when adding elements.
 */
public final class ElementContext {

    private int index;
    private HMatrix matrix;
    private final HMatrix originalMatrix;
    private final PAN_CtlRange range;
    private final boolean enabled;
    private final Rectangle rectangle;
    private final PAN_CtlPoint point;
    private final Transform transform;
    private final PrimitiveFactory pmi = new PrimitiveFactory();

    /**
     * Creates a new context object.
     */
    private ElementContext(int i, PAN_CtlRange range, Rectangle rect,
            HMatrix matrix, HMatrix oldMatrix, boolean enabled,
            PAN_CtlPoint point, Transform trans) {

        this.index = i;
        this.range = range;
        this.rectangle = rect;
        this.matrix = matrix;
        this.originalMatrix = oldMatrix;
        this.enabled = enabled;
        this.transform = trans;
        // The point is copied at construction, so later changes to the caller's point do not reach
        // this context. createMatrixPair and createIndexed pass null here, so the copy constructor
        // must accept null.
        this.point = new PAN_CtlPoint(point);
    }

    /**
     * Builds a context that carries both a working matrix and the original one; point and
     * transform stay unset.
     */
    public static ElementContext createMatrixPair(int i, PAN_CtlRange range,
            Rectangle rect, HMatrix matrix, HMatrix oldMatrix, boolean enabled) {
        return new ElementContext(i, range, rect, matrix, oldMatrix, enabled,
                null, null);
    }

    /**
     * Builds a context with no working matrix; setMatrix creates one on first non-null use.
     */
    public static ElementContext createTransformed(int i, PAN_CtlRange range,
            Rectangle rect, HMatrix oldMatrix, boolean enabled,
            PAN_CtlPoint point, Transform trans) {
        return new ElementContext(i, range, rect, null, oldMatrix, enabled,
                point, trans);
    }

    /**
     * Builds a context that carries only an index; every reference field is null and enabled is
     * false.
     */
    public static ElementContext createIndexed(int index) {
        return new ElementContext(index, null, null, null, null, false, null,
                null);
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * @return the matrix
     */
    public HMatrix getMatrix() {
        return this.matrix;
    }

    /**
     * Sets the matrix. If the new matrix given is null, the context's matrix
     * (if any) will be reset to the identity matrix. If the context's matrix is
     * null, it will be lazily created as a copy of the matrix argument.
     */
    public void setMatrix(HMatrix newMatrix) {
        // A null argument keeps any existing matrix object and resets it to identity, so callers
        // holding it see the reset.
        if (newMatrix == null) {
            if (matrix != null) {
                matrix.loadIdentity();
            }
        } else if (matrix == null) {
            // The argument is copied, never stored, so the caller can go on changing its own
            // matrix.
            matrix = new HMatrix(newMatrix);
        } else {
            matrix.setMatrix(newMatrix);
        }
    }

    /**
     * @return the originalMatrix
     */
    public HMatrix getOriginalMatrix() {
        return this.originalMatrix;
    }

    /**
     * @return the range
     */
    public PAN_CtlRange getRange() {
        return this.range;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * @return the rectangle
     */
    public Rectangle getRectangle() {
        return this.rectangle;
    }

    /**
     * Fills the given point with the context's point.
     * 
     * @return the point given
     */
    public PAN_CtlPoint getPoint(PAN_CtlPoint point) {
        // The argument must not be null; the stored point is copied into it so callers cannot
        // change the context's copy.
        point.setPoint(this.point);
        return point;
    }

    /**
     * @return the transform
     */
    public final Transform getTransform() {
        return this.transform;
    }

    /**
     * @return the pmi
     */
    public PrimitiveFactory getPmi() {
        return this.pmi;
    }

}
