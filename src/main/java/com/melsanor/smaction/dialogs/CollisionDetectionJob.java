/*
 * Background job that runs a 3D collision search for the collision detection dialog. It first puts
 * the dialog into its running state: it sets the status text, enables the first button and
 * disables the other two. It then passes two sets of entity headers, a distance and two flags to
 * the model controller. Results go to the dialog's collision listener, and progress goes to the
 * supplied progress listener.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.job.Job;
import com.melsanor.job.TaskProgressListener;


class CollisionDetectionJob extends Job
{
    /**
     * One group of entity headers to test; the other is held in secondHeaders.
     */
    private final PAN_CtlEntityHeader[] firstHeaders;
    private final PAN_CtlEntityHeader[] secondHeaders;
    private final double distance;
    private final boolean includeSelf;
    private final boolean firstOnly;
    private final TaskProgressListener progressListener;
    private final SMVueCollisionDetection collisionDetection;
    
    CollisionDetectionJob(final SMVueCollisionDetection collisionDetection, final String name, final PAN_CtlEntityHeader[] firstHeaders, final PAN_CtlEntityHeader[] secondHeaders, final double distance, final boolean includeSelf, final boolean firstOnly, final TaskProgressListener progressListener) {
        super(name);
        this.collisionDetection = collisionDetection;
        this.firstHeaders = firstHeaders;
        this.secondHeaders = secondHeaders;
        this.distance = distance;
        this.includeSelf = includeSelf;
        this.firstOnly = firstOnly;
        this.progressListener = progressListener;
    }
    
    @Override
    public void doWork() {
        // The dialog is updated before the search starts, so its controls already show the running
        // state.
        SMVueCollisionDetection.getStatusLabel(this.collisionDetection, 0).setText(SMVueCollisionDetection.getStatusText(this.collisionDetection));
        SMVueCollisionDetection.getDialogButton(this.collisionDetection, 0).setEnabled(true);
        SMVueCollisionDetection.getDialogButton(this.collisionDetection, 1).setEnabled(false);
        SMVueCollisionDetection.getDialogButton(this.collisionDetection, 2).setEnabled(false);
        // All search settings are passed through unchanged; any interpretation of distance and the
        // flags happens in the controller.
        SMVueCollisionDetection.getModelController(this.collisionDetection).get3DCollisions(this.firstHeaders, this.secondHeaders, this.distance, this.includeSelf, this.firstOnly, SMVueCollisionDetection.getCollisionListener(this.collisionDetection), this.progressListener);
    }
}
