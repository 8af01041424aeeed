package com.melsanor.vueaction.dialogs;

/**
 * Provides a method to refresh the contents of a panel.
 *
 */
public interface Refreshable {

    /**
     * Refresh the contents of the panel.
     */
    void refresh();
}
