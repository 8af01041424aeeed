/*
 * Declares the table operations that GUIFactory.createTable returns from the active toolkit. They
 * cover row selection by index or by point, a CTableModel for data, column widths, titles,
 * alignment and resize mode, dragging between rows, and cell-editing state. Rows and columns are
 * addressed by int index throughout, and getRowIndexAtPosition and getColumnIndexAtPosition turn a
 * Point into those indices.
 */
package com.melsanor.gui;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public interface CTable extends CContainer
{
    /**
     * The three auto-resize codes reuse 0, 1 and 2, the same values as the ALIGN codes below, so
     * an int on its own cannot show which set it belongs to.
     */
    public static final int AUTO_RESIZE_OFF = 0;

    public static final int AUTO_RESIZE_ALL_COLUMNS = 1;

    public static final int AUTO_RESIZE_LAST_COLUMN = 2;

    public static final int ALIGN_LEFT = 0;

    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_RIGHT = 2;

    public abstract int getSelectedRow();

    public abstract void setSelectedRows(int rows[]);

    public abstract int[] getSelectedRows();

    public abstract void selectAll();

    public abstract void clearSelection();

    public abstract void setPreferredColumnWidth(int i, int j);

    public abstract void setModel(CTableModel ctablemodel);

    public abstract CTableModel getTableModel();

    public abstract void setSelectionMode(int i);

    public abstract void setAutoResizeMode(int i);

    public abstract int getAutoResizeMode();

    public abstract void select(int i);

    public abstract int getRowIndexAtPosition(Point point);

    public abstract int getColumnIndexAtPosition(Point point);

    public abstract void addTableHeaderMouseListener(MouseListener mouselistener);

    public abstract void setValueIsAdjusting(boolean flag);

    public abstract void addActionListener(ActionListener actionlistener);

    public abstract void setDeselectionEnabled(boolean flag);

    public abstract void setSelectionBackground(Color color);

    public abstract Color getSelectionBackground();

    public abstract void updateLayout();

    public abstract void setColumnTitles(Object aobj[]);

    public abstract void setHeaderAutoCheck(boolean flag);

    public abstract int getColumnCount();

    public abstract String getColumnName(int i);

    public abstract void setColumnReorderingAllowed(boolean flag);

    public abstract void setRowSelectionAllowed(boolean flag);

    public abstract void setShowGrid(boolean flag);

    public abstract void resetSortingOrder();

    /**
     * Alignment here is keyed by a Class argument rather than by a column index.
     */
    public abstract void setAlignment(Class class1, int i);
    
    public abstract void destroy();
    
    public abstract void setDragEnabled(boolean flag);
    
    public abstract boolean getDragEnabled();
    
    public abstract void setDragEnabledColumns(int[] dragEnabledColumns);
    
    public abstract int[] getDragEnabledColumns();
    
    public abstract void setTransferHandler(CTransferHandler cTransferHandler);
    
    public abstract void setNonEditableCellEnabled(boolean enabled);
    
    public abstract boolean isNonEditableCellEnabled();

	/**
	 * The dragged row and the dropped row are reported as two separate int indices.
	 */
	public abstract int getDraggedRow();

	public abstract int getDroppedRow();
    
    public abstract int getEditingColumn();
    
    public abstract int getEditingRow();

	/**
	 * This method takes both row and column, while getEditingRow and getEditingColumn report the
	 * cell being edited as two separate ints.
	 */
	public abstract boolean stopCellEditing(int row, int column);
	
    

}
