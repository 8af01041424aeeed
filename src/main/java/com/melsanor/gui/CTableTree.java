/*
 * Declares a tree shown as a table, where each row holds a CMutableTreeNode. getNodeAt and
 * getRowForNode convert between row indices and nodes. Rows can be selected, expanded, collapsed
 * and removed by index, and the table also takes column titles, widths, colours and a sort
 * controller.
 */
package com.melsanor.gui;

import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.gui.tree.CTreeCellRenderer;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;

public interface CTableTree extends CContainer {

	public abstract void setAutoResizeMode(int i);

	public abstract int getAutoResizeMode();

	public abstract void setCellRenderer(CTreeCellRenderer ctreecellrenderer);

	public abstract void update();

	/**
	 * nodeChanged takes the changed node itself, while update and refresh take no node.
	 */
	public abstract void nodeChanged(CMutableTreeNode mutablenode);

	public abstract void setSelectionMode(int i);

	public abstract void clearSelection();

	public abstract int getSelectedRow();

	public abstract int[] getSelectedRows();

	public abstract void setSelectedRow(int i);

	public abstract void setSelectedRows(int ai[]);

	public abstract CMutableTreeNode getNodeAt(int i);

	public abstract int getRowForNode(CMutableTreeNode mutablenode);

	/**
	 * An argument typed as String[] binds to this overload at compile time because it is the more
	 * specific type; other arrays go to the Object[] version.
	 */
	public abstract void setColumnTitles(String args[]);

	public abstract void setColumnTitles(Object args[]);

	public abstract void addActionListener(ActionListener actionlistener);

	public abstract void removeActionListener(ActionListener actionlistener);

	public abstract void setPreferredColumnWidth(int i, int j);

	public abstract void remove(int ai[]);

	public abstract void setRootVisible(boolean flag);

	public abstract boolean isRootVisible();

	public abstract int getRowIndexAtPosition(Point point);

	public abstract Color getSelectionForeground();

	public abstract void setSelectionForeground(Color color);

	public abstract Color getSelectionBackground();

	public abstract void setSelectionBackground(Color color);

	public abstract boolean isDeselectionEnabled();

	public abstract void setDeselectionEnabled(boolean flag);

	public abstract void refresh(boolean flag);

	public abstract void setColumnSortController(CColumnSortController ccolumnsortcontroller);
	
	public abstract void collapseRow(int i);
	
	public abstract void expandRow(int i);

}
