/*
 * A Runnable that refreshes the owner dialog only when the dialog reports that a refresh is
 * needed.
 */
package com.melsanor.ecadaction.dialogs;

class RefreshIfNeeded implements Runnable {

    private final EntityCheckDialog owner;

    RefreshIfNeeded(final EntityCheckDialog owner) {
        this.owner = owner;
    }

    public void run() {
        if (EntityCheckDialog.needsRefresh(owner)) {
            EntityCheckDialog.refresh(owner);
        }
    }
}
