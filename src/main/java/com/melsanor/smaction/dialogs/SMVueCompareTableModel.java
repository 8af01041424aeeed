/*
 * Read-only table model over a two-dimensional row array with fixed column names. setRows swaps in
 * a new array, and edits made through setValueAt are ignored.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.gui.CTableModel;

class SMVueCompareTableModel implements CTableModel {
    private Object rows[][];
    private String columnNames[];
    private final SMVueCompareResultsDialog compareResultsDialog;
    
    public SMVueCompareTableModel(SMVueCompareResultsDialog vuecompareresultsdialog, Object aobj[][], String as[]){
        compareResultsDialog = vuecompareresultsdialog;
        rows = aobj;
        columnNames = as;
    }
    
    public void setRows(Object aobj[][]){
        rows = aobj;
    }
    
    public void setValueAt(Object obj, int i, int j){
    }
    
    public Object getValueAt(int i, int j){
        // A null row array or a null row gives a null cell; indices out of range throw.
        if(rows != null && rows[i] != null)
            return rows[i][j];
        else
            return null;
    }
    
    public int getColumnCount(){
        return columnNames.length;
    }
    
    public int getRowCount(){
        return rows != null ? rows.length : 0;
    }
    
    public String getColumnName(int i){
        return columnNames[i];
    }
    
    public Class getColumnClass(int i){
        Object obj = getValueAt(0, i);
        // Takes the type from row 0. When that cell is null, for example with no rows, String is
        // reported so callers never get null.
        return obj != null ? obj.getClass() : "".getClass();
    }
    
    public boolean isCellEditable(int i, int j){
        return false;
    }
}
