package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CSortableTableModel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.mrkaction.ColorIcon;
import com.melsanor.mrkaction.ColoredIcon;
import com.melsanor.util.Messages;

import java.awt.Color;

/**
 * This class provides a TableModel for the vue 2D view of the layer table
 */
class LayerTableModel implements CSortableTableModel {

    private String[] columnNames = null; // the names of the columns for the table

    private Vue2DEntity[] entities = null;   // offsets for layer entities 2D

    private Layer[] layers = null; // a collection of layers

    private int visibilityColumn = -1;
    private int printableColumn = -1;
    private int colourColumn = -1;

    // row orderings - the order that the rows are currently displayed
    private int[] rowOrder = null;

    private final LayerDialog  dialog;
    
    /**
     * Constructor - columnNames defines the names of the columns. If a column
     * name is VISIBILITY, PRINTABLE or COLOUR the model, the table cell editor
     * will display the cell with the appropriate editor For all other columns
     * the name is the name of a layer entity attribute. The value to be
     * displayed in the cell is retrieved from the entity.
     *
     * @param columnNames the names of the columns for the table
     * @param entities the offsets for layer entities
     * @param layers a collection of layers
     */
    public LayerTableModel(LayerDialog dialog, String[] columnNames, Vue2DEntity[] entities, Layer[] layers) {
        this.dialog = dialog;
        this.columnNames = columnNames;
        this.entities = entities;
        this.layers = layers;

        // remember certain column indices for later
        for (int jj = 0; jj < columnNames.length; jj++) {
            String name = columnNames[jj];
            if (name.equals("VISIBILITY"))
                visibilityColumn = jj;
            else if (name.equals("PRINTABLE"))
                printableColumn = jj;
            else if (name.equals("COLOUR"))
                colourColumn = jj;
        }

        // the row order is set to be the default.
        resetRowOrder();
    }



    /**
     * setup the initial ordering of the rows
     */
    private void resetRowOrder() {
        rowOrder = new int[entities.length];
        for (int jj = 0; jj < rowOrder.length; jj++){
            rowOrder[jj] = jj;
        }
        LayerDialog.setRowOrderDefault(dialog, true);
    }



    /**
     * Set the layers to the given layer collection
     *
     * @param layers the new collection of layers
     */
    public void setLayers(Layer[] layers) {
        this.layers = layers;
        resetRowOrder();
    }



    /**
     * Get the layers
     *
     * @return the collection of layers
     */
    public Layer[] getLayers() {
        return layers;
    }



    /**
     * Retrieve a record at a particular row and column
     *
     * @param row the row of the record
     * @param col the column of the record
     * @return the record
     */
    public Object getValueAt(int row, int col) {
        Object result = null;
        if (col == 0) { // display the row number
            // Column 0 shows the original position from rowOrder, not the display row, so a
            // default order reads 0, 1, 2 and so on.
            result = new Integer(rowOrder[row]);
        } else if (col == visibilityColumn) { // visibility is displayed as a boolean
            result = new Boolean(layers[row].isVisible());
        } else if (col == printableColumn) { // printablility is displayed as a boolean
            result = new Boolean(layers[row].isPrintable());
        } else if (col == colourColumn) { // colour is displayed as a label wtih a coloured icon
            ColorIcon cIcon = new ColorIcon(layers[row].getColour(), Color.lightGray, 14);
            CLabel cLabel = GUIFactory.createLabel();
            cLabel.setIcon(cIcon);
            cLabel.setText("");
            result = cLabel;
        } else { // retrieve the cell value from the entity
            // Other columns are read from the entity at the layer's own index, so reordering
            // layers keeps each row paired with its entity.
            result = entities[(layers[row]).getIndex()].getAttribute(columnNames[col]);
        }
        return result;
    }

    
    
    @Override
    public Object getComparableValueAt(final int row, final int col) {
        if ((col == colourColumn)) {
            // Colour sorts by packed RGB int because the cell value is a label, which has no
            // natural order.
            return new Integer(layers[row].getColour().getRGB());
        } else {
            return this.getValueAt(row, col);
        }
    }
    


    /**
     * get the layer colour to paint in the visibility icon
     *
     * @param row the row number
     */
    public Color getLayerColour(int row) {
        return layers[row].getColour();
    }



    /**
     * Clear selection fields
     */
    protected void clearSelection() {
        LayerDialog.setEditingRow(dialog, -1);
        LayerDialog.setEditRange(dialog, (PAN_CtlRange) null);
    }



    /**
     * Return true if the table is in editing mode
     */
    protected boolean prepareEdit() {
        clearSelection();
        if (LayerDialog.isEditable(dialog)) {
            LayerDialog.commitEdit(dialog);
            return true;
        } else {
            return false;
        }
    }



    /**
     * Set the value into the cell at a particular row and column. 
     * Install the value into the entity if it isn't a special column.
     *
     * @param value the value to put into the row record
     * @param row the row of the record
     * @param col the column of the record
     */
    public void setValueAt(Object value, int row, int col) {

        if (col == visibilityColumn) { // visibility

            // Every edit first clears the selection and commits any pending edit on the dialog.
            prepareEdit();
            boolean flag = ((Boolean) value).booleanValue();
            layers[row].setVisible(flag); // set the visibity flag for the layer
            LayerDialog.updateVisibility(dialog); // update the visibilities of the entities
            LayerDialog.updateTable(dialog);  // update the table

        } else if (col == printableColumn) { // printable

            prepareEdit();
            // A layer must be visible before its printable flag can change; for a hidden layer the
            // request is ignored.
            if (layers[row].isVisible()) // visibility flag must be on.
                layers[row].setPrintable(((Boolean) value).booleanValue());
            LayerDialog.updateTable(dialog);  // update the table

        } else if (col == colourColumn) { // colour

            prepareEdit();            
            layers[row].setColour((Color)value);

        }
    }



    /**
     * Get the column count
     */
    public int getColumnCount() {
        return columnNames.length;
    }



    /**
     * Get the row count
     */
    public int getRowCount() {
        // no rows if the layers don't match the entities
        if ((entities == null) || (layers == null) || (entities.length != layers.length))
            return 0;
        return entities.length;
    }



    /**
     * Get the column name to be used for a column header
     *
     * @param col the column for which we're retrieving the name
     * @return the name
     */
    public String getColumnName(int col) {
        return null;
    }



    /**
     * Get the column class. Used by the table cell editor to choose the
     * appropriate editor for the cell.
     *
     * @param col the column for which we're getting the class
     * @return the class
     */
    public Class getColumnClass(int col) {
        // The class is taken from row 0, so an empty table with a non-special column would throw
        // here; a null value falls back to String.
        Object value = getValueAt(0, col);
        if (value != null)
            return value.getClass();

        return String.class;
    }



    /**
     * We say that a table cell is editable if its column is the visibility or
     * the printable column. For a printable cell there are further checks to be
     * made.
     *
     * @param row the row to operate on
     * @param col the column to operate on
     * @return true if the cell is editable
     */
    public boolean isCellEditable(int row, int col) {
        if (col == visibilityColumn) // we do this one surely.
            return true;

        if (col != printableColumn)
            return false;

        if ((row < 0) || (layers == null) || (row >= layers.length))
            return false;

        Layer layer = layers[row];
        // A printable cell is editable only for an existing, visible layer, which matches the rule
        // in setValueAt.
        return (layer != null) ? (layer.isVisible()) : false;
    }



    /**
     * Get the column number for the visibility column
     *
     * @return the column number, -1 if the table doesn't have visibility
     */
    public int getVisibilityColumn() {
        return visibilityColumn;
    }



    /**
     * Get the column number for the printable column
     *
     * @return the column number, -1 if the table doesn't have print checkboxes
     */
    public int getPrintableColumn() {
        return printableColumn;
    }



    /**
     * Get the column number for the colour column
     *
     * @return the column number, -1 if the table doesn't have colour
     */
    public int getColourColumn() {
        return colourColumn;
    }



    /**
     * This method moves a collection of rows to a new location.
     *
     * @param rowNumbers a sorted collection of row indicies to move
     * @param offset the row position to which the rows will move
     *
     */
    void moveRows(int[] rowNumbers, int offset) {
        try {
            // check the parameters
            if ((rowNumbers == null) || (rowNumbers.length == 0))
                return;
            // Rows would overflow the array if the block started past length minus count; e.g. 5
            // layers, 2 moved, offset 4 is rejected.
            if (offset > (layers.length - rowNumbers.length))
                return;

            prepareEdit();

            // build an array with the move layers removed
            Layer[] orignalLayers = new Layer[layers.length];
            System.arraycopy(layers, 0, orignalLayers, 0, layers.length);
            Layer[] moveLayers = new Layer[orignalLayers.length];
            for (int jj = 0; jj < rowNumbers.length; jj++) {
                int ii = rowNumbers[jj];
                // Moved layers go into a contiguous block starting at offset, in the order given
                // in rowNumbers.
                moveLayers[jj + offset] = orignalLayers[ii];
                orignalLayers[ii] = null;
            }

            // insert the original layers back into the collection
            int ii = 0;
            for (int jj = 0; jj < orignalLayers.length; jj++)
                if (orignalLayers[jj] != null) {
                    // Remaining layers fill the slots left free around the moved block, keeping
                    // their relative order.
                    while (moveLayers[ii] != null)
                        ii++;
                    moveLayers[ii++] = orignalLayers[jj];
                }

            // reset the collection
            layers = moveLayers;

        } catch (Exception ex) {
            Messages.error("Failed to move selected rows ", ex);
        }
    }



    /**
     * This method moves a collection of rows to a new location in the
     * collection that defines display ordering, rather than in the collection of
     * layers. (See moveRows())
     *
     * @param rowNumbers a sorted collection of row indicies to move
     *
     */
    private void bringToFront(int[] rowNumbers) {

        // With the default order, layers are physically moved instead of rowOrder being rewritten.
        if (!LayerDialog.isRowOrderDefault(dialog)) {
            try {
                // check the parameters
                if ((rowNumbers == null) ||
                        (rowNumbers.length == 0) ||
                        (rowNumbers.length == rowOrder.length))
                    return;

                prepareEdit();

                // build an array with the original layers and move the selected layers to the front
                int[] reOrdered = new int[rowOrder.length];
                System.arraycopy(rowOrder, 0, reOrdered, 0, rowOrder.length);

                for (int ii = 0; ii < rowNumbers.length; ii++) {
                    // put in place the selected layers and push down the other layers
                    int currOrderIndex = reOrdered[rowNumbers[ii]];
                    for (int jj = 0; jj < reOrdered.length; jj++) {
                        int newOrderIndex = reOrdered[jj];
                        // Every entry ranked before a selected row moves down by one to open room
                        // at the front.
                        if (newOrderIndex < currOrderIndex)
                            reOrdered[jj] = newOrderIndex + 1;
                    }
                }
                for (int ii = 0; ii < rowNumbers.length; ii++) {
                    // The selected rows then take ranks 0, 1, 2 and so on, in the order given.
                    reOrdered[rowNumbers[ii]] = ii;
                }

                // reset the collection of rows
                rowOrder = reOrdered;

            } catch (Exception ex) {
                Messages.error("Failed to bring to front selected rows ", ex);
            }
        } else {
            moveRowsToFront(rowNumbers);
        }
    }



    /**
     * Moves the given rows to the front of the collection of layers.
     *
     * @param rowNumbers a sorted collection of row indicies to move
     */
    private void moveRowsToFront(int[] rowNumbers) {
        try {
            if ((rowNumbers == null) || (rowNumbers.length == 0))
                return;

            prepareEdit();

            // build an array with the orignal layers and move selected layers to the front
            Layer[] orignalLayers = new Layer[layers.length];
            System.arraycopy(layers, 0, orignalLayers, 0, layers.length);

            Layer[] moveLayers = new Layer[orignalLayers.length];
            for (int jj = 0; jj < rowNumbers.length; jj++) {
                int ii = rowNumbers[jj];
                moveLayers[jj] = orignalLayers[ii];
                orignalLayers[ii] = null;
            }

            // insert the original layers
            int ii = rowNumbers.length;
            for (int jj = 0; jj < orignalLayers.length; jj++)
                if (orignalLayers[jj] != null)
                    moveLayers[ii++] = orignalLayers[jj];

            // reset the collection
            layers = moveLayers;

        } catch (Exception ex) {
            Messages.error("Failed to bring to front selected rows ", ex);
        }
    }



    /**
     * This is to move one row to a new location in the collection of rows.
     * (See shiftRowUp() and shiftRowDown()
     *
     * @param rowNumber a row index to move
     * @param offset the row old the new row should be relative to the old
     *
     */
    private void shiftRowUp(int rowNumber, int offset) {
        // check the parameters
        if (((rowNumber - offset) < 0) || (rowNumber >= layers.length))
            return;

        prepareEdit();

        // swap row contents
        for (int ii = 0; ii < offset; ii++) {
            int rowNumber1 = rowNumber - ii;
            Layer layer1 = layers[rowNumber1 - 1];
            Layer layer2 = layers[rowNumber1];
            layers[rowNumber1] = layer1;
            layers[rowNumber1 - 1] = layer2;
        }
    }



    /**
     * This is to move one row to a new location in the collection of rows.
     * (See shiftRowUp() and shiftRowDown()
     *
     * @param rowNumber a row index to move
     * @param offset the row old the new row should be relative to the old
     *
     */
    private void shiftRowDown(int rowNumber, int offset) {
        // check the parameters
        if ((rowNumber < 0) || (rowNumber + offset >= layers.length))
            return;

        prepareEdit();

        // swap row contents
        for (int ii = 0; ii < offset; ii++) {
            int rowNumber1 = rowNumber + ii;
            Layer layerInPlace = layers[rowNumber1 + 1];
            Layer layerMove = layers[rowNumber1];
            layers[rowNumber1] = layerInPlace;
            layers[rowNumber1 + 1] = layerMove;
        }
    }



    /**
     * used to determine whether the column is sortable 
     */
    public boolean sortable(int columnIndex) {
        if (columnIndex == 0) {
            // Column 0 sorts only after the order has changed, because the default order is
            // already sorted on it.
            return !LayerDialog.isRowOrderDefault(dialog);
        } else {
            return true;
        }
    }



    /**
     * used to force natural sort order on some columns
     */
    public boolean compare(Object o1, Object o2) {
        // Null sorts first; pairs of unrelated types count as already in order.
        if (o1 == null) {
            return true;
        }
        if (o2 == null) {
            return false;
        }
        
        if ((o1 instanceof String) && (o2 instanceof String)) {
            return ((String)o1).compareTo((String)o2) <= 0;
        } else if ((o1 instanceof Number) && (o2 instanceof Number)) {
            return ((Number)o1).doubleValue() <= ((Number)o2).doubleValue();
        } else if ((o1 instanceof Boolean) && (o2 instanceof Boolean)) {
            if (((Boolean)o1).booleanValue() == ((Boolean)o2).booleanValue()) {
                return true;
            } else {
                // Equal booleans count as ordered; otherwise true comes before false.
                return ((Boolean)o1).booleanValue();
            }
        } else if ((o1 instanceof CLabel) && (o2 instanceof CLabel)) {
            ColoredIcon icon1 = (ColoredIcon)((CLabel)o1).getCIcon();
            ColoredIcon icon2 = (ColoredIcon)((CLabel)o2).getCIcon();
            Color color1 = icon1.getColor();
            Color color2 = icon2.getColor();
            return color1.getRGB() <= color2.getRGB();
        } else {
            return true;
        }
    }



    /**
     * set the row order to a new order
     * @param newOrder the new row order
     */
    public void setOrder(int[] newOrder) {
        int[] rowOrderCopy = new int[newOrder.length];
        Layer[] layersCopy = new Layer[newOrder.length];
        for (int index = 0; index < newOrder.length; index++) {
            // rowOrder and layers are permuted together so each row keeps its original number;
            // e.g. newOrder {2,0,1} moves the old row 2 to the top.
            rowOrderCopy[index] = rowOrder[newOrder[index]];
            layersCopy[index] = layers[newOrder[index]];
        }
        rowOrder = rowOrderCopy;
        layers = layersCopy;

        // check if the ordering is the default one
        LayerDialog.setRowOrderDefault(dialog, true);
        for (int index = 0; index < rowOrder.length; index++) {
            if (index != rowOrder[index]) {
                LayerDialog.setRowOrderDefault(dialog, false);
                break;
            }
        }
    }



    /**
     * sort the layers according to the row order
     */
    public Layer[] getOrderedLayers() {
        // check if the ordering is the default one
        if (LayerDialog.isRowOrderDefault(dialog)) {
            return layers;
        }

        // sort according to row order
        Layer[] orderedLayers = new Layer[layers.length];
        // Each display rank is matched to the layer that holds it, which costs quadratic time in
        // the layer count.
        for (int index1 = 0; index1 < layers.length; index1++) {
            for (int index2 = 0; index2 < layers.length; index2++) {
                if (rowOrder[index2] == index1)
                    orderedLayers[index1] = layers[index2];
            }
        }
        return orderedLayers;
    }

    static Vue2DEntity[] getEntitiesOf(LayerTableModel model) {
        return model.entities;
    }
}
