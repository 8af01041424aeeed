/*
 * A job that clears the owner's selection state and rebuilds its items, then restores a selection.
 * If items are selected, only the first one is re-applied. Otherwise an ECAD page has its selector
 * and highlight set to null, and any other bean is passed to selectBean with null arguments.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.job.Job;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;

class RefreshSelectionJob extends Job {

    private final SelectionDialog owner;
    private final VueBean bean;

    RefreshSelectionJob(SelectionDialog owner, String name, VueBean bean) {
        super(name);
        this.owner = owner;
        this.bean = bean;
    }

    public void doWork() {
        SelectionDialog.resetSelectionState(owner);
        SelectionDialog.resetItems(owner);
        if (SelectionDialog.getSelectedItems(owner).size() > 0) {
            SelectionDialog.updateItemSelection(owner, (SelectionItem) SelectionDialog.getSelectedItems(owner).elementAt(0), false);
        } else if (bean.isEcadPage()) {
            Vue2DController vc = bean.getController().get2DController();
            // A null selection is set under the local_select name, together with a null highlight.
            vc.getSelector().set(null, "local_select");
            vc.getHighlight().set(null);
        } else {
            SelectionDialog.selectBean(owner, bean, null, null);
        }
    }
}
