package com.melsanor.ecadaction;

import com.melsanor.ecadaction.dialogs.LayerDialog;
import com.melsanor.ecadaction.dialogs.LayerDialog2;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.vueaction.VueActionMultiMenu;

import java.util.Vector;

/**
 * The layers of an ECAD page (VueActionViewLayers hands its choice over on ECAD pages): the
 * layer manager when the layers form a matrix (PLMATRIXROW), else the plain layer table.
 */
public class EcadActionViewLayers extends VueActionMultiMenu {

    public EcadActionViewLayers() {
        super("VIEW_LAYERS");
    }

    public void choiceAction(int choice) {
        LayerCollector collector = new LayerCollector(this);
        collector.addLayerName("LAYER");
        getPerformer().getController().get2DController().enumEntities(collector);
        Vector layers = collector.getEntities();
        boolean matrix = false;
        // One layer with a PLMATRIXROW attribute is enough for the matrix manager.
        for (int i = 0; i < layers.size(); i++)
            matrix |= ((Vue2DEntity) layers.elementAt(i)).getAttribute("PLMATRIXROW") != null;
        if (matrix) {
            // LayerDialog takes an array, while LayerDialog2 takes the vector itself. No layers at
            // all goes to LayerDialog2 with an empty vector.
            Vue2DEntity[] entities = new Vue2DEntity[layers.size()];
            layers.copyInto(entities);
            new LayerDialog(getFrame(), entities).show();
        } else {
            new LayerDialog2(getFrame(), layers).show();
        }
    }
}
