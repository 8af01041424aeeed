/*
 * Moves a set of entities toward a target transform as a timed animation, one step per timer
 * event. Each tick turns the time since startTime into a fraction from 0 to 1 and passes it to
 * slerp on targetMatrix. The dialog turns that result into each entity's user transform, and the
 * per-entity post matrix is applied after it. Once the fraction reaches 1, the dialog's shared
 * animationTimer is stopped and cleared.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.HMatrix;
import com.melsanor.jvue3d.VueEntity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


class AlignmentAnimationListener implements ActionListener
{
    private final long startTime;
    private final VueEntity[] entities;
    private final HMatrix targetMatrix;
    private final HMatrix[] postMatrices;
    private final PartAlignmentDialog dialog;
    
    AlignmentAnimationListener(final PartAlignmentDialog dialog, final long startTime, final VueEntity[] entities, final HMatrix targetMatrix, final HMatrix[] postMatrices) {
        this.dialog = dialog;
        this.startTime = startTime;
        this.entities = entities;
        this.targetMatrix = targetMatrix;
        this.postMatrices = postMatrices;
    }
    
    public void actionPerformed(final ActionEvent actionEvent) {
        // The scale of 0.002 per millisecond makes the animation last 500 ms; for example, 250 ms
        // elapsed gives a fraction of 0.5.
        double fraction = 0.002 * (System.currentTimeMillis() - this.startTime);
        // A tick in the same millisecond as the start would give 0, so a small fraction is used to
        // make the first frame still move.
        if (fraction == 0.0) {
            fraction = 0.04;
        }
        if (fraction > 1.0) {
            fraction = 1.0;
        }
        for (int i = 0; i < this.entities.length; ++i) {
            // Each entity gets a fresh matrix, so one entity's result never leaks into the next.
            final HMatrix hMatrix = new HMatrix();
            this.targetMatrix.slerp(fraction, hMatrix);
            HMatrix hMatrix2 = PartAlignmentDialog.computeUserTransform(this.dialog, this.entities[i], hMatrix);
            // Post matrices are optional per entity; a null entry leaves the user transform as
            // computed.
            if (this.postMatrices[i] != null) {
                hMatrix2 = hMatrix2.mult(this.postMatrices[i]);
            }
            this.entities[i].getEntityTransform().setUserTransform(hMatrix2);
        }
        // The final frame has already been applied before the timer is stopped, so the entities
        // end exactly on the target; the null check handles a timer that was already cleared.
        if (fraction >= 1.0 && this.dialog.animationTimer != null) {
            this.dialog.animationTimer.stop();
            this.dialog.animationTimer = null;
        }
    }
}
