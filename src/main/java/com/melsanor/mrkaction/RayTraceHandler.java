package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupRayTrace;
import com.melsanor.vuebean.Vue3DController;

/** The ray trace helper of the 3D measure action, left with the markup bean ("RayTrace"). */
class RayTraceHandler implements MarkupRayTrace {
    private final MrkAction3DMeasure action;
    private final Vue3DController controller;

    /** controller: the 3D view rays are traced in; null for the action's active view. */
    RayTraceHandler(MrkAction3DMeasure action, Vue3DController controller) {
        this.action = action;
        this.controller = controller;
    }

    Vue3DController getController() {
        // A null controller is resolved on every call, so tracing follows the action's active view
        // as it changes.
        return controller != null ? controller : MrkAction3DMeasure.getVue3DControllerFor(action);
    }
}
