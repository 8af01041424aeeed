/*
 * Right mouse presses on the markup tree select the row under the pointer and hand that row's
 * entity to the markup bean as its selection. The row index is stored on the tree through
 * MrkActionMarkupTree's static accessors and read back before the node lookup. A row with no node
 * clears the bean's selection, and rows whose value is not a MarkupEntity leave it unchanged.
 */
package com.melsanor.mrkaction;

import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class is a mouse listener for the markup tree.
 */
class MarkupTreeMouseListener extends MouseAdapter {

    private final MrkActionMarkupTree tree;

    private MarkupTreeMouseListener(MrkActionMarkupTree newTree) {
        super();
        tree = newTree;
    }

    // on right click, select the entity of the row under the mouse
    public void mousePressed(MouseEvent e){
        // A press already consumed by another listener is left alone.
        if (e.isConsumed())
            return;
        if(Util.isRightButtonPressed(e)){
            // The index is stored even when it is -1, so a click off any row replaces the earlier
            // row.
            MrkActionMarkupTree.setSelectedRowOf(tree, MrkActionMarkupTree.getTreeOf(tree).getRowIndexAtPosition(e.getPoint()));
            if(MrkActionMarkupTree.getSelectedRowOf(tree)!=-1){
                CMutableTreeNode node=MrkActionMarkupTree.getTreeOf(tree).getNodeAt(MrkActionMarkupTree.getSelectedRowOf(tree));
                if(node == null)
                	tree.getMarkupBean().selectionSetEntity((MarkupEntity)null);
                else{
                    // Every node's user object must be a MarkupTreeRow, or this cast throws.
                    Object value = ((MarkupTreeRow)node.getUserObject()).getValue();
                    if(value instanceof MarkupEntity){
                        MarkupEntity entity = (MarkupEntity)value;
                        MarkupEntity[] entities = {entity};
                        // The one-element array suits both isAllVisibleOf and the array form of
                        // selectionSetEntity; a rejected entity leaves the selection as it was.
                        if (MrkActionMarkupTree.isAllVisibleOf(entities)){
                            tree.getMarkupBean().selectionSetEntity(entities);
                        }
                    }
                }}
        }
    }
}
