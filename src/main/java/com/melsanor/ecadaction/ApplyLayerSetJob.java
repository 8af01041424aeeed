package com.melsanor.ecadaction;

import com.melsanor.core.LayerSet;
import com.melsanor.job.Job;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * A Job class for applying a layer set
 */
class ApplyLayerSetJob extends Job {

    private final LayerSet layerSet;
    
    /** Outer class needs to access this action */
    private final EcadActionViewPCBViews pcbViews;

    /**
     * Creates the job with the given name
     *
     * @param name the name of the job
     */
    ApplyLayerSetJob(EcadActionViewPCBViews views, String name, LayerSet layerSet) {
        super(name);
        this.pcbViews = views;
        this.layerSet = layerSet;
    }

    
    /** Override the job method. */
    public void doWork() {
        
        this.pcbViews.getPerformer().getController().get2DController().applyLayerSet(this.layerSet);
        
        // The current layer set recorded is the action's own, read after the given set is applied.
        this.pcbViews.getPerformer().getController().get2DController().setCurrentLayerSet(EcadActionViewPCBViews.getCurrentLayerSet(this.pcbViews));
        
        final VueModelEvent event = new VueModelEvent(
            20, null, null, 
            EcadActionViewPCBViews.getCurrentLayerSet(this.pcbViews));

        // Listeners are told only after both controller updates, so they see the new state.
        this.pcbViews.getPerformer().getVueEventBroadcaster().notifyListeners(event);
    }
}
