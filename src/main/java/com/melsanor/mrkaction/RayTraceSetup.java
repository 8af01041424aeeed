package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupRayTrace;
import com.melsanor.vuebean.Vue3DController;

/** The ray trace helper the measured creation actions leave with the markup bean ("RayTrace"). */
class RayTraceSetup implements MarkupRayTrace {
    private final MeasuredCreationAction action;

    RayTraceSetup(MeasuredCreationAction action) {
        this.action = action;
    }

    /** The 3D controller of the view rays are traced in. */
    Vue3DController getController() {
        // The controller is looked up on every call rather than stored, so it follows the action's
        // current view.
        return MeasuredCreationAction.get3DControllerOf(action);
    }
}
