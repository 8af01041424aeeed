package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;

import java.util.Vector;

/**
 * The Nets tab of an ECAD page: the nets, and the pins on those selected.
 */
public class EcadActionNets extends EcadActionBasicNavigationPanel {

    public EcadActionNets() {
        super(null);
    }

    protected String getEntityType() {
        return "Net";
    }

    protected String getPrimaryTitleKey() {
        return "ECAD_NETS";
    }

    protected String getSecondaryTitleKey() {
        return "ECAD_PINS";
    }

    /** Lists the pins on the selected nets. */
    protected void refreshContent() {
        // The pins of every selected net go into this one vector, in row order. No selected row
        // lists no pins.
        Vector pins = new Vector();
        int[] rows = entityTable.getSelectedRows();
        for (int k = 0; rows != null && k < rows.length; k++) {
            Vue2DEntity net = entityModel.getEntity(rows[k]);
            // One collector per net, all adding to the shared vector.
            getPerformer().getController().get2DController().enumEntities(new PinsOnNetCollector(this, net, pins));
        }
        EcadActionComponents.showPins(this, pins);
    }
}
