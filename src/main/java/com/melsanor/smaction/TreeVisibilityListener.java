package com.melsanor.smaction;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Notifies the tree action when its component is shown or hidden.
 */
class TreeVisibilityListener extends ComponentAdapter {
   private final SMActionBaseModelTree tree;

   TreeVisibilityListener(SMActionBaseModelTree tree) {
      this.tree = tree;
   }
   /**
    * Both showing and hiding trigger the same visibility refresh on the tree action.
    */
   public void componentHidden(ComponentEvent e) {
      this.tree.refreshTreeState();
   }
   public void componentShown(ComponentEvent e) {
      this.tree.refreshTreeState();
   }
}
