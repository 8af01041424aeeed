package com.melsanor.core;

import java.util.Arrays;

/** What a 3D view shows: besides page and extents, the camera, the model transform and modifiers. */
public class ViewState3D extends ViewState {
    private static final long serialVersionUID = 1L;

    private final HMatrix m_modelTransform;
    private final PAN_CtlPoint m_cameraPosition;
    private final PAN_CtlPoint m_cameraTarget;
    private final PAN_CtlPoint m_cameraUp;
    private final PAN_CtlPoint m_rotationAxis;
    private final NodeModifier[] m_modifiers;

    /**
     * rotationAxis is the axis of the rotation that led to this state (null when the state is
     * not reached by a rotation); modifiers may be null.
     */
    public ViewState3D(int page, PAN_CtlRange viewExtents, HMatrix modelTransform,
            PAN_CtlPoint cameraPosition, PAN_CtlPoint cameraTarget, PAN_CtlPoint cameraUp,
            PAN_CtlPoint rotationAxis, NodeModifier[] modifiers) {
        super(page, viewExtents);
        // Transform and camera points are copied, so the caller may reuse its objects. The
        // modifiers array is kept as given.
        m_modelTransform = new HMatrix(modelTransform);
        m_cameraPosition = new PAN_CtlPoint(cameraPosition);
        m_cameraTarget = new PAN_CtlPoint(cameraTarget);
        m_cameraUp = new PAN_CtlPoint(cameraUp);
        m_rotationAxis = rotationAxis == null ? null : new PAN_CtlPoint(rotationAxis);
        m_modifiers = modifiers;
    }

    public HMatrix getModelTransform() {
        return m_modelTransform;
    }

    public PAN_CtlPoint getCameraPosition() {
        return m_cameraPosition;
    }

    public PAN_CtlPoint getCameraTargetPosition() {
        return m_cameraTarget;
    }

    public PAN_CtlPoint getCameraUpDirection() {
        return m_cameraUp;
    }

    /** The rotation axis, or null. */
    public PAN_CtlPoint getRotationAxis() {
        return m_rotationAxis;
    }

    /** The node modifiers (visibility, colours...) of the state, or null. */
    public NodeModifier[] getModifiers() {
        return m_modifiers;
    }

    public boolean equals(Object o) {
        // The base check demands the exact same class, so the cast below cannot fail.
        if (!super.equals(o)) return false;
        ViewState3D v = (ViewState3D) o;
        // Arrays.equals compares the modifiers element by element; two null arrays are equal.
        return m_modelTransform.equals(v.m_modelTransform) && m_cameraPosition.equals(v.m_cameraPosition)
            && m_cameraTarget.equals(v.m_cameraTarget) && m_cameraUp.equals(v.m_cameraUp)
            && same(m_rotationAxis, v.m_rotationAxis) && Arrays.equals(m_modifiers, v.m_modifiers);
    }

    public int hashCode() {
        // Uses only page, extents and transform, all of which equals compares, so equal states
        // share a hash.
        return super.hashCode() * 31 + m_modelTransform.hashCode();
    }
}
