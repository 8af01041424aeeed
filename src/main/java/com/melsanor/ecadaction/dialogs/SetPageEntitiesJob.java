/*
 * A job that switches the bean of the page group dialog's owning container dialog to the stored
 * page. Only after that does it apply the stored entities through the page group dialog.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.job.Job;

import java.util.Vector;

class SetPageEntitiesJob extends Job {

    private final PageGroupDialog owner;
    private final int page;
    private final Vector entities;

    SetPageEntitiesJob(final PageGroupDialog owner, final String name, final int page, final Vector entities) {
        super(name);
        this.owner = owner;
        this.page = page;
        this.entities = entities;
    }

    public void doWork() {
        ContainerDialog.getBean(PageGroupDialog.getOwner(owner)).setPage(page);
        PageGroupDialog.applySelection(owner, entities);
    }
}
