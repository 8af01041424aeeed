package com.melsanor.gui.tree;

import javax.swing.tree.TreeCellRenderer;

/**
 * Draws the nodes of a tree.
 */
public interface CTreeCellRenderer extends TreeCellRenderer {
}
