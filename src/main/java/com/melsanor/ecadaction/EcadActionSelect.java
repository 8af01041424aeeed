/*
 * Lets the user pick an entity type and selects and highlights that type's entities. A
 * SelectTypeCollector fills the type list from the page's definitions, and a DefinitionListDialog
 * shows it and supplies both the chosen definition and its entities.
 */
package com.melsanor.ecadaction;

import com.melsanor.ecadaction.dialogs.DefinitionListDialog;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.event.VueEvent;

import java.util.Vector;

/**
 * Select by type: the user picks one of the page's mixed entity types and all its entities are
 * selected and highlighted.
 */
public class EcadActionSelect extends VueActionMultiMenu {

    public EcadActionSelect() {
        super("ECAD_SELECT_TYPE");
    }

    /**
     * dialog.show() must return before the result is read. A cancelled dialog, or one with no
     * definition chosen, leaves the current selection untouched.
     */
    public void choiceAction(int choice) {
        Vector types = new Vector();
        Vue2DController con = getPerformer().getController().get2DController();
        con.enumEntityDefinitions(new SelectTypeCollector(this, types));
        DefinitionListDialog dialog = new DefinitionListDialog(getFrame(), types);
        dialog.show();
        if (!dialog.isAccepted() || dialog.getSelectedDefinition() == null)
            return;
        Vector entities = dialog.getEntities();
        Vue2DEntity[] selection = new Vue2DEntity[entities.size()];
        entities.copyInto(selection);
        // The selector is given the chosen definition's type along with the entities, which are
        // copied into an array.
        con.getSelector().set(selection, dialog.getSelectedDefinition().getType());
        con.getHighlight().set(selection);
    }

    public void onFileEvent(VueEvent e) {
        setEnabledByCurrentState();
    }

    /** Only on ECAD pages. */
    protected void enableAll() {
        setEnabled(getPerformer().isEcadPage());
    }
}
