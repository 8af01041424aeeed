package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.job.Job;

/**
 * A <code>Job</code> which asks the 2D controller to simplify the model.
 */
class SimplifyModelJob extends Job {
    /**
     * Only this action's performer is used, to reach its 2D controller.
     */
    private final VueActionEditSearch editSearch;

    /**
     * Create a new <code>Job</code> that will communicate a request to
     * simplify the model to the graphics engine.
     * @param editSearch the action whose performer is simplified
     * @param name job name
     */
    SimplifyModelJob(final VueActionEditSearch editSearch, final String name) {
        super(name);

        this.editSearch = editSearch;
    }

    @Override
    public void doWork() {
        // The request's argument values are fixed; the third argument is null.
        final PAN_CtlReleaseData data = new PAN_CtlReleaseData(
                2,
                2, null);
        // Fails with NullPointerException if there is no 2D controller, since the chain has no
        // null checks.
        editSearch
                .getPerformer()
                .getController()
                .get2DController()
                .simplifyModel(data);
    }

}
