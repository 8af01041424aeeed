/*
 * A job that refreshes the markup action from its current markup list. It enables or disables the
 * action, records whether markups are being updated, and, on the first run after a file open,
 * selects master markups if the active view has none loaded.
 */
package com.melsanor.vueaction;

import com.melsanor.core.Property;
import com.melsanor.job.Job;
import com.melsanor.vueframe.AbstractInternalFrame;
import com.melsanor.vueframe.MarkupUtil;
import com.melsanor.vueframe.VueInternalFrame;

class FileMarkupRefreshJob extends Job {
    private final VueActionFileMarkup owner;

    FileMarkupRefreshJob(final VueActionFileMarkup owner, final String name) {
        super(name);

        this.owner = owner;
    }

    @Override
    public void doWork() {
        final Property[] properties = owner.getMarkups();
        // Enabled only when markup is allowed and either at least one markup property exists or
        // markup is available for the markup property; a null or empty array falls back to the
        // availability check.
        owner.setEnabled(VueActionFileMarkup.isMarkupAllowedFor(owner)
                && ((properties != null && properties.length > 0) || MarkupUtil
                        .isMarkupAvailable(owner.getMarkupProperty())));
        VueActionFileMarkup.setMarkupUpdating(owner, (properties != null));
        if (VueActionFileMarkup.isFileOpenedFlag(owner)) {
            // The flag is cleared before the selection, so master markups are selected at most
            // once each time the flag is set.
            VueActionFileMarkup.setFileOpenedFlag(owner, false);
            final AbstractInternalFrame internalFrame = owner
                    .getFrame().getActiveView();
            if ((internalFrame instanceof VueInternalFrame)
                    && !((VueInternalFrame) internalFrame).isMarkupLoaded()) {
                VueActionFileMarkup.selectMasterMarkupsFor(owner, properties);
            }
        }
    }
}
