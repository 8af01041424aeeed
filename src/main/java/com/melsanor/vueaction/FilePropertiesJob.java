/*
 * A job that, when run, reads all properties from the owning file-properties action and hands the
 * array to the dialog given at construction, so the lookup happens when the job runs.
 */
package com.melsanor.vueaction;

import com.melsanor.core.Property;
import com.melsanor.job.Job;
import com.melsanor.vueaction.dialogs.PropertiesDialog;

class FilePropertiesJob extends Job {
    private final VueActionFileProperties owner;

    private final PropertiesDialog dialog;

    FilePropertiesJob(final VueActionFileProperties owner, final String name,
            final PropertiesDialog dialog) {
        super(name);

        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void doWork() {
        final Property[] bounds = owner.getAllProperties();
        dialog.setProperties(bounds);
    }

}
