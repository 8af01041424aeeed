/*
 * Animates a remote view change as a turn about a given axis, split into ten steps that a
 * job-queue thread performs. applyRemoteViewState holds the shared lock while it sets the view
 * extents, swings the model back by the full angle between where the current and target transforms
 * send a probe direction, stores a tenth of that angle and wakes the run loop. run then applies
 * one step every 50 ms. When the count runs out, run commits the pending ViewState3D and waits on
 * the lock. A state with no rotation axis is committed at once without animation.
 */
package com.melsanor.collaboration;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.ViewState3D;
import com.melsanor.job.Job;
import com.melsanor.job.RunnableJob;
import com.melsanor.util.Messages;

// Rotates the camera in steps while a rotation is pending, otherwise waits on the lock
class RotationAnimator
    extends java.lang.Object
    implements java.lang.Runnable
{
    private final ModelUpdater updater;
    /**
     * Guards pendingState, stepsRemaining, angle and axis between the caller of
     * applyRemoteViewState and the run loop, and it is also the monitor that run waits on when
     * idle.
     */
    private Object lock;
    /**
     * The rotation centre given to rotateMatrix and camera.rotate; only the constructor assigns
     * it.
     */
    private PAN_CtlPoint pivot;
    private PAN_CtlPoint axis;
    private double angle;       // Angle per interval, in degrees
    private int stepsRemaining; // We will be done when this reaches 0
    private Job job;            // The job it is running in
    private ViewState3D pendingState;   // Apply when we are done animating

    private RotationAnimator(ModelUpdater updater)
    {
        this.updater = updater;
        lock = new Object();
        pivot = new PAN_CtlPoint();
        axis = new PAN_CtlPoint();
        angle = 0.0d;
        stepsRemaining= 0;
        job = null;
        this.pendingState = null;
    }

    void applyRemoteViewState(ViewState3D remoteState)
    {
        synchronized(lock) {
            try {
                // The state is stored first, so it is committed either right here or by run once
                // the steps are used up.
                pendingState = remoteState;
                if(remoteState.getRotationAxis() == null) {
                    stepsRemaining = 0;
                    commitPendingState();
                    return;
                }

                ModelUpdater.accessController3D(updater).setViewExtents(remoteState.getViewExtents());

                axis.setPoint(remoteState.getRotationAxis());
                HMatrix currentState = ModelUpdater.accessController3D(updater).getCamera().getModelTransform(null); // Current model orientation/location matrix
                HMatrix targetState = remoteState.getModelTransform(); // Target View orientation/location
                // A direction with the axis's x and y turned a quarter turn, and z kept, goes
                // through the view transform and then through both model transforms so they can be
                // compared.
                PAN_CtlPoint glbAxis = new PAN_CtlPoint(-axis.y, axis.x, axis.z);

                glbAxis = ModelUpdater.accessController3D(updater).getCamera().getViewTransform(null).transform(glbAxis, glbAxis); // The axis through the view transform
                PAN_CtlPoint currentH = currentState.transform(glbAxis, null).normalize(); // The current axis direction
                PAN_CtlPoint targetH = targetState.transform(glbAxis, null).normalize(); // The target axis direction
                // The dot product of the two unit directions is the cosine of the angle between
                // them. acos yields 0 to 180 degrees, so the direction of the turn comes only from
                // the axis. Example: a dot product of 0 gives 90 degrees.
                angle = new PAN_CtlPoint(currentH).dot(targetH);
                angle = (angle > 1.0d) ? 1.0d : (angle < -1.0d) ? -1.0d : angle;      // Clamp so acos does not give NaN
                angle = Math.acos(angle) * 180.0d / Math.PI;
                // The model jumps to the target turned back by the whole angle, so ten forward
                // steps of angle/10 about the same axis bring it to the target. Example: 90
                // degrees becomes ten steps of 9.
                HMatrix rotatedBack = rotateMatrix(targetState, pivot, axis, -angle); // The target rotated back by the angle
                ModelUpdater.accessController3D(updater).getCamera().setModelTransform(rotatedBack, true);
                angle = angle / 10;
                stepsRemaining = 10;
                // Wakes run if it is waiting. If run is mid-animation, it simply continues with
                // the new angle and a fresh count of ten.
                lock.notify();
            } catch(Exception ex) {
                Messages.error("Exception while applying rotation...", ex);
                // With no steps left, run's next pass commits the pending state as it is.
                stepsRemaining = 0;
            }
        }
    }

    void commitPendingState()
    {
        // Applies the stored state once and clears it, so repeated calls do nothing. Both callers
        // in this class hold the lock.
        if(pendingState != null) {
            ModelUpdater.accessController3D(updater).setViewState(pendingState);
            pendingState = null;
        }
    }

    void start()
    {
        // The job runs this object's run method on the collaboration bean's job queue.
        job = new RunnableJob("CLB_ModelUpdaterRotation", this, 1);
        updater.getCollaborationBean().getJobQueue().add(job);
    }

    void stop()
    {
        // Cancelling clears the job reference, and run itself exits only on InterruptedException.
        if (job != null) {
            job.cancel();
            job = null;
        }
    }

    HMatrix rotateMatrix(HMatrix startMatrix, PAN_CtlPoint startPos, PAN_CtlPoint rotAxis, double degrees)
    {
        rotAxis.normalize();
        double ax = rotAxis.getX();
        double ay = rotAxis.getY();
        double az = rotAxis.getZ();
        double c = Math.cos(degrees * Math.PI / 180.0d);
        double s = Math.sin(degrees * Math.PI / 180.0d);

        // The rows form the axis-angle rotation matrix for the unit axis. Example: axis (0,0,1) at
        // 90 degrees gives rows (0,-1,0), (1,0,0) and (0,0,1), which turn x into y.
        double omc = 1.0d - c;
        PAN_CtlPoint row0 = new PAN_CtlPoint(omc * ax * ax + c, omc * ax * ay - s * az, omc * ax * az + s * ay);
        PAN_CtlPoint row1 = new PAN_CtlPoint(omc * ay * ax + s * az, omc * ay * ay + c, omc * ay * az - s * ax);
        PAN_CtlPoint row2 = new PAN_CtlPoint(omc * az * ax - s * ay, omc * az * ay + s * ax, omc * az * az + c);
        PAN_CtlPoint pos = new PAN_CtlPoint(row0.dot(startPos), row1.dot(startPos), row2.dot(startPos));
        // The translation is startPos minus R times startPos, which keeps startPos fixed, so the
        // rotation is about that point rather than the origin. Example: with the 90-degree z turn
        // and startPos (1,0,0), R·p is (0,1,0), and the translation (1,-1,0) maps p back to
        // itself.
        pos = pos.scale(-1.0d).translate(startPos);
        HMatrix rotMat = new HMatrix(new double[]{row0.x, row0.y, row0.z, pos.x,
                                                  row1.x, row1.y, row1.z, pos.y,
                                                  row2.x, row2.y, row2.z, pos.z,
                                                  0.0d, 0.0d, 0.0d, 1.0d});

        // Pre-multiplying applies the rotation after startMatrix's own transform.
        return rotMat.mult(startMatrix);
    }

    public void run()
    {
        try {
            while (true) {
                // Sleeping before taking the lock spaces the steps 50 ms apart and leaves the lock
                // free in between.
                Thread.sleep(50);
                synchronized (lock) {
                    // The decrement happens after the test, so a count of 10 gives ten rotations.
                    // The counter then drops below zero, and the loop commits the pending state
                    // and waits for notify.
                    if (stepsRemaining-- > 0) {
                        ModelUpdater.accessController3D(updater).getCamera().rotate(pivot, axis, angle, true); // Rotate by one step
                    } else {
                        commitPendingState();
                        lock.wait();
                    }
                }
            }
        }
        catch(InterruptedException ex) {
            // Just drop out
        }
    }
}
