/*
 * A Runnable that shows the owner dialog's ERROR_ENTITYINVISIBLE error when run.
 */
package com.melsanor.ecadaction.dialogs;

class ShowInvisibleError implements Runnable {

    private final EntityCheckDialog owner;

    ShowInvisibleError(final EntityCheckDialog owner) {
        this.owner = owner;
    }

    public void run() {
        owner.showError("ERROR_ENTITYINVISIBLE");
    }
}
