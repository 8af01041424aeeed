/*
 * Background job that loads entity attributes through the search dialog's 3D controller and stores
 * them on the dialog. Only then does it enable the dialog, bring it to the front and rerun the
 * search, so the refresh uses the newly loaded attributes.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.job.Job;


class SearchDialogLoadJob extends Job
{
    private final SMVueSearchDialog dialog;
    
    SearchDialogLoadJob(final SMVueSearchDialog dialog, final String name) {
        super(name);
        this.dialog = dialog;
    }
    
    @Override
    public void doWork() {
        this.dialog.entityAttributes = SMVueSearchDialog.getVueBean(this.dialog).getController().get3DController().ensureEntityAttributes(null);
        this.dialog.setEnabled(true);
        this.dialog.toFront();
        this.dialog.refreshSearch();
    }
}
