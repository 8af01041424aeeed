/*
 * A job that opens the given markup files through the frame's getController2, then tells the
 * owner's markup bean, if there is one, to run selectionNotify. Debug messages at level 20 mark
 * each step.
 */
package com.melsanor.vueaction;

import com.melsanor.core.Property;
import com.melsanor.job.Job;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.util.Messages;

class OpenMarkupsJob extends Job {
    private final VueActionFileMarkup owner;
    private final Property[] properties;
    private final Property markupProperty;

    /**
     * No name is passed here, unlike in the other jobs, so the Job base's no-argument constructor
     * runs.
     */
    OpenMarkupsJob(final VueActionFileMarkup owner, final Property[] properties,
            final Property markupProperty) {
        this.owner = owner;
        this.properties = properties;
        this.markupProperty = markupProperty;
    }

    @Override
    public void doWork() {
        try {
            Messages.debugMsg(20, "Opening markups");
            owner.getFrame().getController2().openMarkupFiles(
                    properties, markupProperty, true);
            final MarkupBean markupBean = owner.getMarkupBean();
            if (markupBean != null) {
                Messages.debugMsg(20, "Selection notify...");
                markupBean.selectionNotify();
                Messages.debugMsg(20, "Selection notify done");
            }
        } catch (final Throwable t) {
            Messages.msg("Failed to open markups ", t);
        }
    }
}
