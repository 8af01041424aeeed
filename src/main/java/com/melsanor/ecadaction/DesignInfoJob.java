package com.melsanor.ecadaction;

import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;
import com.melsanor.ecadaction.dialogs.SelectionDialog;

/**
 * A Job class to defer opening the design info panes.
 */
class DesignInfoJob extends Job {

    /** Outer class needs to access this command */
    private final EcadActionFileCrossProbe ecad_action_cross_probe;

    /**
     * Creates the job with the given name
     *
     * @param name the name of the job
     */
    DesignInfoJob(EcadActionFileCrossProbe crossProbe, String name) {
        super(name);
        this.ecad_action_cross_probe = crossProbe;
    }

    /** Override the job method. */
    public void doWork() {

        // Nothing happens when the performer has no designs.
        if (!this.ecad_action_cross_probe.getPerformer().getEDADesignInfo().getDesigns().hasMoreElements()) return;

        // Get dialog here
        final SelectionDialog dlog = EcadActionFileCrossProbe.getSelectionDialog(this.ecad_action_cross_probe);

        // The dialog has already been obtained by this point. A parent frame that is missing or
        // not a cross-probe frame ends the job.
        final VueFrame current_frame = this.ecad_action_cross_probe.getFrame().getParentFrame();
        if (current_frame == null || !current_frame.isCrossProbe()) return;

        final VueBean current_vue_bean = current_frame.getActiveVueBean();
        // The pane is shown only when the active bean carries design info.
        if (current_vue_bean.getEDADesignInfo() != null) {
            dlog.showDesignInfo(current_vue_bean);
        }
    }
}
