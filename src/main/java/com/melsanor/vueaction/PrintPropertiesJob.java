/*
 * A job that, when run, sends the captured print properties to the frame's getController2 for
 * printing; the frame is looked up through the owning preview-print action at that time.
 */
package com.melsanor.vueaction;

import com.melsanor.common.PrintProperties;
import com.melsanor.job.Job;

class PrintPropertiesJob extends Job {
    private final VueActionPreviewPrint owner;
    private final PrintProperties printProperties;

    PrintPropertiesJob(final VueActionPreviewPrint owner, final String name,
            final PrintProperties printProperties) {
        super(name);

        this.owner = owner;
        this.printProperties = printProperties;
    }

    @Override
    public void doWork() {
        owner.getFrame().getController2().print(printProperties);
    }
}
