/*
 * Presents layer visibility as a tri-state matrix. Row and column names are matched against the
 * PLMATRIXROW and PLMATRIXCOLUMN attributes of entities, and each Layer from the owner's layer
 * model points to its entity through getIndex. States are 0 (nothing visible or no match), 1 (all
 * visible) and 2 (mixed). Column 0 shows a per-row aggregate cached in rowStates, while other
 * cells are recomputed on every call by scanning all layers. Edits go through setCellValue and
 * applyValue, which change layer visibility and then refresh the cached row states and the owner's
 * column header boxes.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CTableModel;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.util.Messages;

class PinMatrixTableModel implements CTableModel {
    
    private final PinMatrixDialog owner;
    private String[] columnNames;
    private String[] rowNames;
    /**
     * Cached column-0 state per row, 0, 1 or 2. updateRow refills it, and setCellValue also writes
     * it directly.
     */
    private int[] rowStates;
    
    public PinMatrixTableModel(PinMatrixDialog owner, String[] rowNames, String[] columnNames) {
        this.owner = owner;
        this.rowNames = rowNames;
        this.columnNames = columnNames;
        // Sized to the row count and filled at once, so column 0 has real states from the start.
        // This requires the owner's layer model to be available already.
        rowStates = new int[this.rowNames.length];
        updateAllRows();
    }

    /**
     * A new check box is built on every call. Column 0 carries the cached row state and the row
     * name as text, while other columns carry only the computed cell state.
     */
    public Object getValueAt(int row, int column) {
        CTriStateCheckBox cb = GUIFactory.createTriStateCheckBox();
        switch (column) {
            case 0:
                cb.setState(rowStates[row]);
                cb.setText(rowNames[row]);
                break;
            default:
                cb.setState(getCellState(row, column));
                break;
        }
        return cb;
    }
    
    /**
     * Column 0 gives TRUE only for cached state 1, so a mixed row gives FALSE. Other columns give
     * TRUE as soon as any matching layer is visible, so a mixed cell gives TRUE.
     */
    public Object getCellValue(int row, int column) {
        switch (column) {                
            case 0:
                if (rowStates[row] == 1) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            default:
                Vue2DEntity[] entities = LayerTableModel.getEntitiesOf(PinMatrixDialog.layerModelOf(owner));
                Layer[] layers = PinMatrixDialog.layerModelOf(owner).getLayers();
                String rowName = rowNames[row];
                String columnName = columnNames[column];
                for (int i = 0; i < layers.length; i++) {
                    Vue2DEntity entity = entities[layers[i].getIndex()];
                    if (columnName.equals(entity.getAttribute("PLMATRIXCOLUMN")) && 
                            rowName.equals(entity.getAttribute("PLMATRIXROW"))) {
                        if (layers[i].isVisible()) {
                            return Boolean.TRUE;
                        }
                    }
                }
                return Boolean.FALSE;
        }
    }
    
    /**
     * Counts visible and hidden layers whose entity matches both names. Example: matches that are
     * visible, hidden, visible stop the loop after the second match, giving state 2. No match at
     * all gives 0.
     */
    public int getCellState(int row, int column) {
        switch (column) {                
            case 0:
                return rowStates[row];
            default:
                Vue2DEntity[] entities = LayerTableModel.getEntitiesOf(PinMatrixDialog.layerModelOf(owner));
                Layer[] layers = PinMatrixDialog.layerModelOf(owner).getLayers();
                String rowName = rowNames[row];
                String columnName = columnNames[column];                
                int onCount = 0;
                int offCount = 0;                
                for (int i = 0; i < layers.length; i++) {
                    Vue2DEntity entity = entities[layers[i].getIndex()];
                    if (columnName.equals(entity.getAttribute("PLMATRIXCOLUMN")) && 
                            rowName.equals(entity.getAttribute("PLMATRIXROW"))) {
                        if (layers[i].isVisible()) {
                            onCount++;
                        } else {
                            offCount++;
                        }
                    }
                    // Once both counts are positive the result cannot change, so the scan ends
                    // early.
                    if (onCount > 0 && offCount > 0) {
                        break;
                    }
                }                
                int state;
                if (onCount > 0 && offCount > 0) {
                    state = 2;
                } else if (onCount > 0) {
                    state = 1;
                } else {
                    state = 0;
                }
                return state;
        }
    }
    
    public void setValueAt(Object value, int row, int column) {
        setCellValue(value, row, column, true);
    }
    
    /**
     * An Integer 0 or 1 is written to rowStates for any column and turned into Boolean FALSE or
     * TRUE. Any other Integer, such as 2, is stored only when the column is 0 and changes no
     * visibility, because applyValue runs only for a Boolean.
     */
    public void setCellValue(Object value, int row, int column, boolean refresh) {
        PinMatrixDialog.beginEdit(owner);
        if (value instanceof Integer) {
            int state = ((Integer)value).intValue();
            switch (state) {
                case 0:
                    rowStates[row] = state;
                    value = Boolean.FALSE;
                    break;
                case 1:
                    rowStates[row] = state;
                    value = Boolean.TRUE;
                    break;
                default:
                    break;
            }
            if (column == 0) {
                rowStates[row] = state;
            }
            if (value instanceof Boolean) {
                applyValue((Boolean)value, row, column, refresh);
            }
        } else if (value instanceof Boolean) {
            if (column == 0) {
                rowStates[row] = ((Boolean)value).booleanValue() ? 1 : 0;
            }
            applyValue((Boolean)value, row, column, refresh);
        }
    }
    
    /**
     * Any pending work on the owner runs before visibility is changed. Column 0 sets every layer
     * in the row. Other columns set only the layers matching both names.
     */
    private void applyValue(Boolean value, int row, int column, boolean refresh) {
        if (PinMatrixDialog.isPending(owner)) {
            PinMatrixDialog.runPending(owner);
        }
        Vue2DEntity[] entities = LayerTableModel.getEntitiesOf(PinMatrixDialog.layerModelOf(owner));
        Layer[] layers = PinMatrixDialog.layerModelOf(owner).getLayers();
        String rowName = rowNames[row];
        switch (column) {
            case 0:
                for (int i = 0; i < layers.length; i++) {
                    if (rowName.equals(entities[layers[i].getIndex()].getAttribute("PLMATRIXROW"))) {
                        layers[i].setVisible(Boolean.TRUE.equals(value));
                    }
                }
                // Changing a whole row can alter every column's aggregate, so all header boxes are
                // recomputed.
                if (refresh) {
                    updateAllColumns();
                    owner.repaint();
                }
                break;
            default:
                String columnName = columnNames[column];
                for (int i = 0; i < layers.length; i++) {
                    Vue2DEntity entity = entities[layers[i].getIndex()];
                    if (columnName.equals(entity.getAttribute("PLMATRIXCOLUMN")) && 
                            rowName.equals(entity.getAttribute("PLMATRIXROW"))) {
                        layers[i].setVisible(Boolean.TRUE.equals(value));
                        // Runs once per matching layer, refreshing the cached row state and this
                        // column's header.
                        if (refresh) {
                            updateRow(row);
                            updateColumn(column);
                        }
                    }
                }                
                // Row aggregates may have changed, so the column-0 header box is recomputed too.
                if (refresh) {
                    updateColumn(0);
                    owner.repaint();
                }
                break;
        }
    }    
    
    public void updateAllColumns() {
        // Includes column 0 and runs from the last column to the first.
        for (int i = columnNames.length - 1; i >= 0; i--) {
            updateColumn(i);
        }
    }
    
    /**
     * Aggregates the editable cells of a column into its header box. state starts at 1, so a
     * column with no editable cell shows 1. A cell in state 2 stops the loop with state 2.
     * Example: cells 1, 1, 0 give onCount 2 and offCount 1, so state 2. Errors, such as a header
     * box array that is too short, are passed to Messages.error instead of being thrown.
     */
    public void updateColumn(int column) {
        try {
            if (column >= 0 && column < columnNames.length) {
                int onCount = 0;
                int offCount = 0;
                int state = 1;
                for (int row = 0; row < rowNames.length; row++) {
                    if (isCellEditable(row, column)) {
                        state = getCellState(row, column);
                        if (state == 1) {
                            onCount++;
                        } else if (state == 0) {
                            offCount++;
                        } else {
                            break;
                        }
                        if (onCount > 0 && offCount > 0) {
                            state = 2;
                            break;
                        }
                    }
                }
                CTriStateCheckBox cb = (CTriStateCheckBox)PinMatrixDialog.columnBoxes(owner)[column];
                cb.setState(state);
            }            
        } catch (Exception e) {
            Messages.error("Failed to update column titles!", e);
        }
    }
    
    public void updateAllRows() {
        for (int i = 0; i < rowNames.length; i++) {
            updateRow(i);
        }
    }
    
    /**
     * Indexes outside the row range are ignored.
     */
    public void updateRow(int row) {
        try {
            if (row >= 0 && row < rowNames.length) {
                rowStates[row] = computeRowState(rowNames[row]);
            }
        } catch (Exception e) {
            Messages.error("Failed to update second column states!", e);
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rowNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Reads row 0, so at least one row must exist. The result is the check box class for every
     * column.
     */
    public Class getColumnClass(int column) {
        return getValueAt(0, column).getClass();
    }

    /**
     * Column 0 is editable when any layer's entity carries the row name. Other cells need an
     * entity matching both names. If the search throws, the error is reported and the cell counts
     * as editable.
     */
    public boolean isCellEditable(int row, int column) {
        if (row < 0 || column < 0) {
            return false;
        }
        Vue2DEntity[] entities = LayerTableModel.getEntitiesOf(PinMatrixDialog.layerModelOf(owner));
        Layer[] layers = PinMatrixDialog.layerModelOf(owner).getLayers();        
        if (column == 0) {
            String rowName = rowNames[row];
            for (int i = 0; i < layers.length; i++) {
                if (rowName.equals(entities[layers[i].getIndex()].getAttribute("PLMATRIXROW"))) {
                    return true;
                }
            }
            return false;
        }
        try {
            String rowName = rowNames[row];
            String columnName = columnNames[column];
            boolean found = false;
            for (int i = 0; i < layers.length; i++) {
                Vue2DEntity entity = entities[layers[i].getIndex()];
                if (columnName.equals(entity.getAttribute("PLMATRIXCOLUMN")) && 
                        rowName.equals(entity.getAttribute("PLMATRIXROW"))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        } catch (Exception e) {
            Messages.error("Invalid value!", e);
        }
        return true;        
    }
    
    /**
     * Same tri-state rule as getCellState, but it matches on the row name alone.
     */
    private int computeRowState(String rowName) {
        Vue2DEntity[] entities = LayerTableModel.getEntitiesOf(PinMatrixDialog.layerModelOf(owner));
        Layer[] layers = PinMatrixDialog.layerModelOf(owner).getLayers();
        int onCount = 0;
        int offCount = 0;                
        for (int i = 0; i < layers.length; i++) {
            if (rowName.equals(entities[layers[i].getIndex()].getAttribute("PLMATRIXROW"))) {
                if (layers[i].isVisible()) {
                    onCount++;
                } else {
                    offCount++;
                }
            }
            if (onCount > 0 && offCount > 0) {
                break;
            }
        }                
        int state;
        if (onCount > 0 && offCount > 0) {
            state = 2;
        } else if (onCount > 0) {
            state = 1;
        } else {
            state = 0;
        }
        return state;        
    }

    /**
     * Lets other classes in the package apply a cell value without going through setCellValue.
     */
    static void applyCellValue(PinMatrixTableModel model, Boolean value, int row, int column, boolean refresh) {
        model.applyValue(value, row, column, refresh);
    }

    /**
     * Returns the model's own array, not a copy.
     */
    static String[] getRowNames(PinMatrixTableModel model) {
        return model.rowNames;
    }

}
