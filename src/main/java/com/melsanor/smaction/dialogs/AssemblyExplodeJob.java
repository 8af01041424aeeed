/*
 * Background job that animates the assembly explode level from one value to another. It writes
 * each intermediate value to the dialog's level field, refreshes the view and applies the level,
 * then pauses before the next step. Afterwards the animate button is enabled again and the
 * dialog's animating flag is cleared.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.job.Job;


class AssemblyExplodeJob extends Job
{
    private final double startValue;
    private final double endValue;
    private final AssemblyExplodeDialog dialog;
    
    AssemblyExplodeJob(final AssemblyExplodeDialog assemblyExplodeDialog, final String name, final double aStartValue, final double anEndValue) {
        super(name);
        this.dialog = assemblyExplodeDialog;
        this.startValue = aStartValue;
        this.endValue = anEndValue;
    }
    
    @Override
    public void doWork() {
        // Animate from endValue towards startValue in steps of 0.05
        final double delta = this.startValue - this.endValue;
        // The sign of the step follows the direction of travel, so the step count below is always
        // non-negative.
        final double step = (delta >= 0.0) ? 0.05 : -0.05;
        // Example: start 1.0 and end 0.0 give delta 1.0 and 20 steps; equal values give 0 steps
        // and the loop is skipped.
        for (int steps = (int)Math.ceil(delta / step), i = 1; i <= steps; ++i) {
            double endValue = this.endValue + i * step;
            // The last step is set exactly to the target so that accumulated floating-point error
            // can't leave the level short of it.
            if (i == steps) {
                endValue = this.startValue;
            }
            AssemblyExplodeDialog.getExplodeLevelField(this.dialog).setRealValue(endValue);
            AssemblyExplodeDialog.refreshView(this.dialog);
            AssemblyExplodeDialog.applyExplodeLevel(this.dialog, endValue);
            // Each frame lasts about 50 ms; an interrupt only cuts the current pause short and
            // does not stop the animation.
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
            if (endValue == this.startValue) {
                break;
            }
        }
        // The button and flag are reset after the loop, however many steps ran.
        AssemblyExplodeDialog.getAnimateButton(this.dialog).setEnabled(true);
        AssemblyExplodeDialog.setAnimating(this.dialog, false);
    }
}
