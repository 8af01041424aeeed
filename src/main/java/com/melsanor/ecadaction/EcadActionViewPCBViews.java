package com.melsanor.ecadaction;

import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.event.VueEvent;

import java.util.Vector;

/**
 * PCB views: the user picks one of the board's layer sets (LAYERSET entities), whose layer
 * states are applied in a job.
 */
public class EcadActionViewPCBViews extends VueActionMultiMenu {

    /** The name of the layer set chosen last. */
    private String current;

    public EcadActionViewPCBViews() {
        super("ECAD_PCB_VIEWS");
    }

    public void choiceAction(int choice) {
        Vue2DController con = getPerformer().getController().get2DController();
        Vector sets = con.getEcadModel().getEntities("LAYERSET");
        // Without LAYERSET entities no dialog is shown and the name chosen last is kept.
        if (sets.size() == 0)
            return;
        String[] names = new String[sets.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((Vue2DEntity) sets.elementAt(i)).getName();
        // The set chosen last is offered as the initial choice. It is null before any choice and
        // after event 6.
        int index = GUIFactory.createOptionPane().showOptionDialog(getPerformersGraphicSource(), null,
            Resources.getText(loadResourceString("ECAD_PCB_VIEWS")), -1, 3, null, names, current);
        // A negative index applies nothing and keeps the previous name.
        if (index < 0)
            return;
        // The name is stored before the job runs, and the set is looked up by that name.
        current = names[index];
        getPerformer().getRootJobGroup().add(new ApplyLayerSetJob(this, "ApplyLayerSet", con.getLayerSet(current)));
    }

    public void onFileEvent(VueEvent e) {
        if (e.getEvent() == 6)
            current = null;
        setEnabledByCurrentState();
    }

    /** Only on ECAD pages. */
    protected void enableAll() {
        setEnabled(getPerformer().isEcadPage());
    }

    /** The name of the layer set chosen last. */
    static String getCurrentLayerSet(EcadActionViewPCBViews a) {
        return a.current;
    }
}
