package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;

import java.util.Vector;

/**
 * The Components tab of an ECAD page: the component instances, and the pins of those selected.
 */
public class EcadActionComponents extends EcadActionBasicNavigationPanel {

    public EcadActionComponents() {
        super(null);
    }

    protected String getEntityType() {
        // Must match the type name that the 2D model uses for these entities.
        return "Component Instance";
    }

    protected String getPrimaryTitleKey() {
        return "ECAD_COMPONENTS";
    }

    protected String getSecondaryTitleKey() {
        return "ECAD_PINS";
    }

    /** Lists the pins whose parent is a selected component instance. */
    protected void refreshContent() {
        Vector pins = new Vector();
        int[] rows = entityTable.getSelectedRows();
        // With no selected row the pin list stays empty, which clears the pin table.
        if (rows != null && rows.length > 0) {
            Vector all = new Vector();
            getPerformer().getController().get2DController().enumEntities(new PinCollector(this, all));
            for (int i = 0; i < all.size(); i++) {
                Vue2DEntity pin = (Vue2DEntity) all.elementAt(i);
                for (int k = 0; k < rows.length; k++) {
                    // Each pin is compared with every selected row, and break keeps a pin from
                    // being added twice.
                    if (entityModel.getEntity(rows[k]).equals(pin.getParent())) {
                        pins.addElement(pin);
                        break;
                    }
                }
            }
        }
        showPins(this, pins);
    }

    /** Shows the pins in the panel's pin table, with the column layout kept for the page. */
    static void showPins(EcadActionBasicNavigationPanel panel, Vector pins) {
        Vector defs = panel.getEntityDefinitions("Pin");
        panel.pinModel.load(defs, pins);
        String[][] state = (panel.pinColumnStates == null) ? null
                : (String[][]) panel.pinColumnStates.get(new Integer(panel.getPerformer().getPage()));
        // Without a saved state the columns stay as load() set them.
        if (state != null)
            panel.pinModel.setColumns(state[0], state[2], panel.getSuffixes(defs, state[2]));
        // The model is set again so that the table picks up changed columns.
        panel.pinTable.setModel(panel.pinModel);
        panel.pinTable.updateLayout();
    }
}
