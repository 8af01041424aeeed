/*
 * A job that selects, in the owner dialog, the single SelectionItem given at construction when
 * doWork runs.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.job.Job;

class SelectItemJob extends Job {
    
    private final SelectionDialog owner;
    private final SelectionItem item;
    SelectItemJob(SelectionDialog owner, String name, SelectionItem item) {
        super(name);
        this.owner = owner;
        this.item = item;
    }
    
    public void doWork() {
        SelectionDialog.selectItem(owner, item);
    }
}
