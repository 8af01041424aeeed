package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;

/**
 * Selects, in a navigation panel's pin table, the pins among the entities selected elsewhere;
 * run after the pin table was refreshed for the new entity rows.
 */
class SelectionUpdater implements Runnable {

    private final EcadActionBasicNavigationPanel panel;

    private final Vue2DEntity[] entities;

    SelectionUpdater(EcadActionBasicNavigationPanel panel, Vue2DEntity[] entities) {
        this.panel = panel;
        this.entities = entities;
    }

    public void run() {
        // Run after the pin table's refresh, so the rows it selects already exist. Entities other
        // than pins are dropped.
        Vue2DEntity[] pins = EcadActionBasicNavigationPanel.filterEntitiesOf(panel, entities, "Pin");
        EcadActionBasicNavigationPanel.selectRowsOf(panel, panel.pinTable, panel.pinModel, pins, "Pin");
    }
}
