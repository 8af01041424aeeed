package com.melsanor.ecadaction;

import com.melsanor.ecadaction.dialogs.VisibilityDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.util.Hashtable;

/**
 * Entity types of an ECAD page: shows, hides or makes printable the entities of each searchable
 * mixed type; the page is drawn again when a visibility changed.
 */
public class EcadActionViewEntityTypeFilter extends VueActionMultiMenu {

    /** Type -> Hashtable of VISIBILITY and PRINTABLE, as last applied. */
    private final Hashtable states = new Hashtable();

    public EcadActionViewEntityTypeFilter() {
        super("ECAD_ENTITY_TYPES");
    }

    public void choiceAction(int choice) {
        VueBean bean = getPerformer();
        SearchableTypeCollector collector = new SearchableTypeCollector(this, null);
        bean.getController().get2DController().enumEntityDefinitions(collector);
        // The dialog starts from the states last applied; the type list is gathered again on each
        // choice.
        VisibilityDialog dialog = new VisibilityDialog(getFrame(), collector.getTypes(), states);
        dialog.show();
        if (dialog.isAccepted())
            bean.getRootJobGroup().add(new ApplyAttributesJob(this, "EntityTypes", bean, dialog.getTypes(), dialog.getValues()));
    }

    public void onFileEvent(VueEvent e) {
        if (e.getEvent() == 6)
            states.clear();
        setEnabledByCurrentState();
    }

    /** Only on ECAD pages. */
    protected void enableAll() {
        setEnabled(getPerformer().isEcadPage());
    }

    /** True when a type's visibility differs from the one last applied (shown when never set). */
    static boolean needsRegenerate(EcadActionViewEntityTypeFilter a, String[] types, Hashtable[] values) {
        for (int i = 0; i < types.length; i++) {
            Hashtable old = (Hashtable) a.states.get(types[i]);
            // A type never applied, or applied without VISIBILITY, counts as Boolean.TRUE. Only
            // visibility is compared, so a PRINTABLE change alone never redraws. Example: first
            // applying FALSE for a type redraws; TRUE does not.
            if (!values[i].get("VISIBILITY").equals(old == null || old.get("VISIBILITY") == null ? Boolean.TRUE : old.get("VISIBILITY")))
                return true;
        }
        return false;
    }

    /** Keeps the values as the states applied, which the next dialog starts from. */
    static void updateControls(EcadActionViewEntityTypeFilter a, String[] types, Hashtable[] values) {
        for (int i = 0; i < types.length; i++)
            a.states.put(types[i], values[i]);
    }
}
