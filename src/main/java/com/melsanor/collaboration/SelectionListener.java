/*
 * Retries a pending 2D selection each time the view reports a model event of type 3. Once every
 * named entity is found and selected, it unregisters itself and clears the updater's
 * pending-listener field.
 */
package com.melsanor.collaboration;

import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vuebean.event.VueModelListener;

class SelectionListener
    implements VueModelListener
{
    private final ModelUpdater updater;     // The parent
    private final String[][] selection;

    SelectionListener(ModelUpdater updater, String[][] data)
    {
        this.updater = updater;
        selection = data;
    }

    public void onModelEvent(VueModelEvent event)
    {
        switch (event.getType()) {
        case 3:
            // A partial match still selects whatever exists but returns false, so the listener
            // stays registered for later events.
            if (ModelUpdater.trySelectEntities2D(updater, selection)) {
                // Successfully made the changes, no longer care about future creations
                updater.getVueBean().getVueEventBroadcaster().removeModelListener(this);
                ModelUpdater.setSelectionListener(updater, null);
            }
            break;
        }
    }
}
