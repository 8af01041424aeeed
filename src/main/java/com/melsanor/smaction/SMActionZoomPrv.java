package com.melsanor.smaction;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.Messages;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * VueAction implements the zoom previous action.
 *
 */
@SuppressWarnings({"HardCodedStringLiteral", "MagicNumber"})
public final class SMActionZoomPrv extends VueActionMultiMenu {
   private static final String S = "SMVIEW_ZOOMPREV";

   public SMActionZoomPrv() {
      super(S);
      setItemView((byte) 0, 1);
      setViewListener(true);
      setCollaborationEventListener(true);
   }
   

   // The top of the extents stack is the view being shown, so it is popped and the new top is
   // peeked. With one entry the peek throws and nothing changes, but that entry is already gone.
   public void choiceAction(int mod) {
      try {
         // The stack of the main performer, which the enabling test reads and the extents go to.
         Stack s = getMainPerformer().getExtentsStack();
         s.pop();
         PAN_CtlRange prev = (PAN_CtlRange)s.peek();
         VueBean oldSelected = null;
         // switch to main tab if zooming from another tab
         if (getPerformer() != getMainPerformer()) {
             oldSelected = getPerformer();
             getFrame().getActiveView().attachBean(getMainPerformer());
         }
         getMainPerformer().getController().
                  get3DController().setViewExtents(prev);
         if (oldSelected != null) {
             getFrame().getActiveView().attachBean(oldSelected);
         }
      } catch (EmptyStackException e) {
      }
   }
   
   // Zoom previous is enabled only when the main performer's stack holds more than one entry. Any
   // failure while reading it leaves the action disabled.
   protected void updateEnabledChoices() {
      boolean state = false;
      try {
         state = (getMainPerformer().
                  getExtentsStack().size() > 1);
      } catch (Throwable e) {
         Messages.debugMsg("Disabling zoom previous", e);
         // state = false
      }
      setEnabledChoice(0, state);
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
   
   // Event 3003 recomputes the enabled state; every other view event goes to the superclass.
   public void onViewEvent(VueEvent e) {
      switch (e.getEvent()) {
         case 3003:
            setEnabledByCurrentState();
            break;
         default:
            super.onViewEvent(e);
      }
   }
   
   protected void enableAll() {
      updateEnabledChoices();
   }
}
