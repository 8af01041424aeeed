/*
 * Animates the 3D camera from a start view to a stored view state. On each pass, doWork takes the
 * fraction t of 600 ms elapsed since startTime. It interpolates position, target, up direction and
 * view extents through the tree's point interpolation, and blends the model transform. Passes are
 * about 20 ms apart, and the loop ends when t reaches 1, the job is cancelled, or the sleep is
 * interrupted.
 */
package com.melsanor.mrkaction;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.job.Job;

/** Moves the 3D camera from the current view to a stored view state over about 600 ms. */
class ViewStateAnimationJob extends Job {
    private final MrkActionMarkupTree tree;
    private final long startTime;
    private final PAN_CtlPoint pos0, pos1, target0, target1, up0, up1;
    private final VueCamera camera;
    private final PAN_CtlRange extents0, extents1;
    private final HMatrix align, xform;

    /** align turns the current model transform xform into the stored one. */
    ViewStateAnimationJob(MrkActionMarkupTree tree, String name, long startTime, PAN_CtlPoint pos0,
            PAN_CtlPoint pos1, PAN_CtlPoint target0, PAN_CtlPoint target1, PAN_CtlPoint up0, PAN_CtlPoint up1,
            VueCamera camera, PAN_CtlRange extents0, PAN_CtlRange extents1, HMatrix align, HMatrix xform) {
        super(name);
        this.tree = tree;
        this.startTime = startTime;
        this.pos0 = pos0;
        this.pos1 = pos1;
        this.target0 = target0;
        this.target1 = target1;
        this.up0 = up0;
        this.up1 = up1;
        this.camera = camera;
        this.extents0 = extents0;
        this.extents1 = extents1;
        this.align = align;
        this.xform = xform;
    }

    private PAN_CtlPoint at(PAN_CtlPoint p0, PAN_CtlPoint p1, double t) {
        return MrkActionMarkupTree.interpolatePointOf(tree, p0, p1, t);
    }

    public void doWork() {
        double t;
        do {
            // Clamped to 1, so a late pass still lands exactly on the end view; for example, 300
            // ms after startTime gives t = 0.5.
            t = Math.min(1.0, (System.currentTimeMillis() - startTime) / 600.0);
            camera.setCameraPosition(at(pos0, pos1, t), false);
            camera.setCameraTargetPosition(at(target0, target1, t), false);
            camera.setCameraUpDirection(at(up0, up1, t), false);
            MrkActionMarkupTree.getVue3DControllerOf(tree).setViewExtents(
                    new PAN_CtlRange(at(extents0.min, extents1.min, t), at(extents0.max, extents1.max, t)));
            // Blends align with the identity matrix by t, then applies the result to the current
            // transform xform.
            camera.setModelTransform(align.slerp(t, new HMatrix()).mult(xform), true);
            if (t < 1.0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt stops the animation where it stands, without moving to the end
                    // view.
                    return;
                }
            }
        } while (t < 1.0 && !isCanceled());
    }
}
