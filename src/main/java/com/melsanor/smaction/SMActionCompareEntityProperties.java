package com.melsanor.smaction;

import com.melsanor.core.CompareState;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.smaction.dialogs.SMVueCompareResultsDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * In a 3D compare, shows the attributes of the selected entity of the model in view beside
 * those of the entity it was compared with. Works only when the licence allows compare.
 */
public class SMActionCompareEntityProperties extends VueActionMultiMenu {
    private SMVueCompareResultsDialog m_dialog;

    public SMActionCompareEntityProperties() {
        super("SMVIEW_COMPARE_ENTITYPROPERTIES");
        setItemView((byte) 0, 1);
        setModelListener(true);
    }

    /** The selected entity of the model in view that has a compare state, or null. */
    private VueEntity getComparedEntity() {
        // The selector may return null, so the loop tests for it.
        VueEntity[] selection = getController().getSelector().get();
        // The first selected entity the filter accepts is used, and later ones are ignored.
        CompareEntityFilter filter = new CompareEntityFilter(this, 0);
        for (int i = 0; selection != null && i < selection.length; i++)
            if (filter.ok(selection[i]))
                return selection[i];
        return null;
    }

    private Vue3DController getController() {
        return getPerformer().getController().get3DController();
    }

    public void choiceAction(int choice) {
        VueEntity entity = getComparedEntity();
        // The item may still be enabled from an earlier state, so both conditions are checked
        // again here.
        if (entity == null || !getProduct().isCompareSupported())
            return;
        CompareState state = getCompareState(this, entity);
        if (m_dialog == null) {
            m_dialog = new SMVueCompareResultsDialog(getFrame());
            addDialogListener(m_dialog);
        }
        m_dialog.compare(getController().findEntity(state.getFirstEntityID()),
                getController().findEntity(state.getSecondEntityID()));
    }

    protected void onDialogClosing() {
        m_dialog = null;
    }

    public void onFileEvent(VueEvent e) {
        if (e.getEvent() == 1)
            setEnabledByCurrentState();
        else if (e.getEvent() == 6)
            setEnabled(false);
    }

    public void onModelEvent(VueModelEvent e) {
        // enableAll depends on the selection, so enablement is recomputed on model events of type
        // 9.
        if (e.getType() == 9)
            setEnabledByCurrentState();
    }

    protected void enableAll() {
        // The selection walk comes last, so it runs only when the licence and page checks pass.
        setEnabled(getProduct().isCompareSupported() && getPerformer().is3dPage() && getComparedEntity() != null);
    }

    /** The compare state of the entity, null when it has none. */
    static CompareState getCompareState(SMActionCompareEntityProperties action, VueEntity entity) {
        // The entity must not be null. Unlike the tree's variant, this one does not check.
        return (CompareState) entity.getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_COMPARE_STATE);
    }
}
