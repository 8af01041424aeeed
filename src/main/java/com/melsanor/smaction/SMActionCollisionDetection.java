/*
 * Opens the interference check dialog, builds it once and reuses it until it closes. Page events
 * enable or disable the action and close an open dialog.
 */
package com.melsanor.smaction;

import com.melsanor.smaction.dialogs.SMVueCollisionDetection;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;

/** Interference check of the 3D page: shows the collision dialog (SMVueCollisionDetection). */
public class SMActionCollisionDetection extends VueActionMultiMenu {
    private SMVueCollisionDetection dialog;

    public SMActionCollisionDetection() {
        super("SMVIEW_INTERFERENCE_CHECK");
        setItemView((byte) 0, 1);
    }

    public void choiceAction(int choice) {
        if (dialog == null) {
            dialog = new SMVueCollisionDetection(getFrame());
            addDialogListener(dialog);
        }
        dialog.show();
    }

    protected void onDialogClosing() {
        // With the reference dropped, the next choice builds a new dialog.
        dialog = null;
    }

    /** A page shown enables it; another page closes the dialog. */
    public void onFileEvent(VueEvent e) {
        switch (e.getEvent()) {
        case 1:
            setEnabledByCurrentState();
            break;
        case 4:
        case 17:
            // Events 4 and 17 close an open dialog. The null check covers a dialog that was never
            // opened or is already closed.
            if (dialog != null)
                dialog.close();
            break;
        case 6:
            setEnabled(false);
            break;
        }
    }
}
