package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.VueFrame;
import com.melsanor.vueaction.dialogs.LayerSelectDialog;

/**
 * Display Layers dialog. In ecad mode the ecad layers action is used
 * when it is available.
 *
 */

public class VueActionViewLayers extends VueActionMultiMenu {

    private static final String[] layersMenuKeys = { "VIEW_LAYERS" };
    
    // Submenu of ecad layers.
    private VueActionMultiMenu ecadLayersAction = null;
    
    /**
     * Constructor - define menu items.
     */
    public VueActionViewLayers() {
        super(null, null, layersMenuKeys, null);

        this.setItemView((byte) 0, 3);
        this.setCheckboxes(false);
        this.setExclusion(false);
        this.setCollaborationEventListener(true);
        this.setViewListener(true);

        // Initialize ecad layers selection submenu if necessary.
        try {
          // Loaded by name so the ECAD submenu is optional. Any failure, including a missing class
          // or link error, leaves it null and the plain layers dialog is used.
          ecadLayersAction = (VueActionMultiMenu)Class.forName("com.melsanor.ecadaction.EcadActionViewLayers").newInstance();
        } catch (Throwable t){
          ecadLayersAction = null;  
        }
    }

    /**
     * Set frame for this action.
     * @param frame Parent frame.
     */
    public void setFrame(VueFrame frame) {
      super.setFrame(frame);
      if (ecadLayersAction!=null) {
        // The ECAD submenu is kept in step with this action's frame, registration and
        // deregistration, so it can act when delegated to.
        ecadLayersAction.setFrame(frame);  
      }
    }  
    
    /**
     * Repeat registration for items in submenu.
     */
    public void register() {
      super.register();
      if (ecadLayersAction!=null) {
        ecadLayersAction.register();  
      }
    }  
    
    /**
     * Repeat deregistration for items in submenu.
     */
    public void unregister() {
      super.unregister();
      if (ecadLayersAction!=null) {
        ecadLayersAction.unregister();  
      }
    }  

    
    /**
     * Respond to menu selection. In ecad mode delegate to ecad layers method.
     * @param id Identifier of the menu item selected.
     */
    public void choiceAction(int id) {
        // Display ECAD layers dialog if necessary.
        if ((isEcadMode()) && (ecadLayersAction!=null)) {
          // Delegation needs both an ECAD page and a loaded ECAD action. Otherwise the standard
          // dialog is shown.
          ecadLayersAction.choiceAction(id);  
        }
        else {
          PAN_LAYER[] layers = getPerformer().getLayersState();
  
          // Shown with the bean's current layer states. Nothing changes unless the dialog is
          // accepted.
          LayerSelectDialog dlg = new LayerSelectDialog(getFrame());
  
          dlg.setLayers(layers);
          dlg.show();
  
          if (dlg.isAccepted()) {
              layers = dlg.getLayers();
              VueBean bean = getPerformer();
  
              // The new layer states are queued on the bean's root job group rather than applied
              // here.
              LayersJob job = new LayersJob(this, "Set Layers", bean, layers);
  
              bean.getRootJobGroup().add(job);
          }
        }
    }

    /**
     * Check if layers flags set in ecad specific way thus the layers data should be read from ecad layers options.
     * @return <code>true</code> if layers flags are set in ecad specific way, <code>false</code> otherwise.
     */    
    private boolean isEcadMode() {
      return getPerformer().isEcadPage();
    }
    
    /**
     * Respond to file events.
     * @param e File event.
     */
    public void onFileEvent(VueEvent e) {

        switch (e.getEvent()) {

            case 1:
                setEnabledByCurrentState();
                break;

            case 6:
            case 16:
                this.setEnabled(false);
                break;

        }

    }

    /**
     * Respond to view events.
     * @param e View event.
     */
    public void onViewEvent(VueEvent e) {
        switch (e.getEvent()) {

            // View event 3020 re-evaluates whether layers are available.
            case 3020:
                setEnabledByCurrentState();
                break;
        }

    }

    /**
     * May override the superclass to give this action the opportunity to know if
     * it should be disabled. The layers option is enabled only for drawings
     * that have layers. In ecad mode the option is disabled for blocks.
     */
    protected void enableAll() {
        PAN_CtlFileInfo fi = getPerformer().getFileInfo();

        boolean enabled = false;
        // Only type 2 files can enable it. Each later check can only turn it off again.
        if ((fi != null) && (fi.getType() == 2)) {
            enabled = true;
            if ( (getPerformer() instanceof CompareVueBean) )
            {
              // Disabled in documents compare.
              enabled = false; 
            }
            PAN_LAYER[] layers = getPerformer().getLayersState();
            // A drawing with no layers, or null layers, leaves the action disabled.
            if ((layers == null) || (layers.length <=0)){
              enabled = false;  
            }

            if (isEcadMode()) {
              // On an ECAD page the action is disabled whenever a non-zero block is current.
              if (getPerformer().getBlock()!=0) {
                enabled = false;
              }
            }
        }
        this.setEnabled(enabled);
    }

}
