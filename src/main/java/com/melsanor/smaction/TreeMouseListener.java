package com.melsanor.smaction;

import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Update <code>VueEntity</code> selection when a row is right-clicked.
 */
class TreeMouseListener extends MouseAdapter {
   private final SMActionBaseModelTree tree;

   private TreeMouseListener(SMActionBaseModelTree tree) {
      this.tree = tree;
   }
   /**
    * Checks whether the click is on the current selection or not.
    * If it is, the selection is kept as it is, so that a multiple
    * selection is not lost; otherwise the entity of the pointed row
    * gets selected.
    */
   @SuppressWarnings({"HardCodedStringLiteral"})
   public void mousePressed(MouseEvent e) {
      // Clicks are ignored while the tree reports itself busy.
      if (SMActionBaseModelTree.isLocked(this.tree)) {
         return;
      }
      if(Util.isRightButtonPressed(e)){
         final int iPointedRow = SMActionBaseModelTree.getTreeOf(this.tree).getRowIndexAtPosition(e.getPoint());
         boolean isClickingOnSelection = false;
         final int[] iSelectedRows = SMActionBaseModelTree.getTreeOf(this.tree).getSelectedRows();
         if (iSelectedRows != null && iSelectedRows.length > 0){
            for (int i = 0; i < iSelectedRows.length; i++) {
               if (iPointedRow == iSelectedRows[i]){
                  isClickingOnSelection = true;
                  break;
               }
            }
         }
         // A right-click on a row that is already selected keeps a multiple selection. A click on
         // another row replaces the selection with that row's entity, and a click outside any row
         // (-1) does nothing.
         if (isClickingOnSelection == true){
            return;
         } else if (iPointedRow != -1) {
            final CMutableTreeNode node = SMActionBaseModelTree.getTreeOf(this.tree).getNodeAt(iPointedRow);
            if (node != null) {
               // Every tree node's user object is expected to be a TreeRowEntry.
               VueEntity entity = ((TreeRowEntry) node.getUserObject()).getEntity();
               this.tree.getVue3DController().
                  getSelector().set(new VueEntity[]{entity});
            }
         }
      }
   }

   /**
    * Package-visible constructor used by the owning tree action.
    */
   TreeMouseListener(SMActionBaseModelTree tree, TreeVisibilityListener marker) {
      this(tree);
   }
}
