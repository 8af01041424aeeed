package com.melsanor.smaction;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Messages;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * VueAction implements the zoom selected action.
 *
 */
public final class SMActionZoomSel extends VueActionMultiMenu {
   private static final String S  = "SMVIEW_ZOOMSEL";

   public SMActionZoomSel() {
      super(S);
      setItemView((byte) 0, 1);
      setModelListener(true);
      setCollaborationEventListener(true);
   }
   

   /**
    * Nothing happens when there is no selection or no bounding box can be computed for it.
    */
   public void choiceAction(int mod) {
      VueEntity[] selections = getPerformer().getController().
               get3DController().getSelector().get();
      if (selections == null) {
         Messages.debugMsg("Failed to perform zoom selected: Selection is not set");
         return;
      }
      PAN_CtlRange bounds = Vue3DUtil.getBoundingBox(selections);
      if (bounds == null) {
         return;
      }
	   {
         // The camera is moved so that the selection's centre, after the model transform, sits at
         // the origin. The extents are then rebuilt around that centre in view coordinates.
         HMatrix  m = controller3D().getCamera().getModelTransform(null);
	      PAN_CtlPoint tmp = bounds.center();
	      PAN_CtlPoint centerModelTipCoords = m.transform(tmp, null);
	      controller3D().getCamera().translate(centerModelTipCoords.scale(-1), false);
	      /* Calculate the translation required on the camera position
	      * cop in VCS to zoom in to the extents
	      */
	      HMatrix modelViewTransform2 =
          controller3D().getCamera().getModelViewTransform(m);
	      PAN_CtlPoint centerModelViewCoords =
          modelViewTransform2.transform(tmp, centerModelTipCoords);
	      // The box takes the largest size of the bounds and is re-centred on the view-space
	      // centre of the selection.
	      PAN_CtlRange zoomInExtents = 
          bounds.getMaxExtents(bounds).moveTo(centerModelViewCoords);
         getPerformer().getController().get3DController().
                  setViewExtents(zoomInExtents);
	   }
      {//post Zoom selected to send a selection event to selection panel
      // A type-12 model event carrying the same selection is broadcast so listeners such as the
      // selection panel are updated.
      VueModelEvent event = new VueModelEvent(12,
                                    null,
                                     selections);
      getPerformer().getVueEventBroadcaster().notifyListeners(event);
      }
   }
   

   /**
    * Simply enables or disables this action according to the type of event fired.
    * @param theEvent The event that occurred to which action must respond.
    */
   public void onFileEvent(VueEvent theEvent) {
      switch (theEvent.getEvent()) {
         case 1:
            setEnabledByCurrentState();
            break;
         case 6:
            setEnabled(false);
            break;
      }
   }
   

   /**
    * Only type-9 events on a 3D page are handled here. These disable the action when nothing is
    * selected; other types go to the superclass.
    */
   public void onModelEvent(VueModelEvent event) {
      if (!getPerformer().is3dPage()) {
         return;
      }
      if (event.getType() != 9) {
         super.onModelEvent(event);
         return;
      } else if (getPerformer().getController().get3DController().
               getSelector().get() == null) {
         setEnabled(false);
         return;
      }
      setEnabledByCurrentState();
   }

   /**
    * Gets the <code>Vue3DController</code> object which 
    * controls the associated <code>SMVueBean</code> handled 
    * by this action.
    * @return The <code>Vue3DController</code> object.
    */
   private final Vue3DController controller3D() {
      return getPerformer().getController().get3DController();
   }

   /**
    * Enabled only on a 3D page while a selection exists.
    */
   protected void enableAll() {
      if (getPerformer().is3dPage()) {
         VueEntity[] selections = getPerformer().getController().
               get3DController().getSelector().get();
         if (selections != null) {
            setEnabled(true);
            return;
         }
      }
      setEnabled(false);
   }
}
