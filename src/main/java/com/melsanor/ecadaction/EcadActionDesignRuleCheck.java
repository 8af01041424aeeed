package com.melsanor.ecadaction;

import com.melsanor.ecadaction.dialogs.EntityCheckDialog;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;

/**
 * Design rule check of an ECAD page: the check dialog (EntityCheckDialog), kept while the
 * document is open so that it shows the rules and violations of the last check again.
 */
public class EcadActionDesignRuleCheck extends VueActionMultiMenu {

    private EntityCheckDialog dialog;

    public EcadActionDesignRuleCheck() {
        super("ECAD_DESIGN_RULE_CHECK");
    }

    public void choiceAction(int choice) {
        if (dialog == null)
            dialog = new EntityCheckDialog(getFrame());
        dialog.show();
    }

    public void onFileEvent(VueEvent e) {
        // On event 6 the dialog is closed and dropped, so the next choice makes a new one.
        if (e.getEvent() == 6 && dialog != null) {
            dialog.close();
            dialog = null;
        }
        // The enabled state is checked again on every file event.
        setEnabledByCurrentState();
    }

    /** Only on ECAD pages. */
    protected void enableAll() {
        setEnabled(getPerformer().isEcadPage());
    }
}
