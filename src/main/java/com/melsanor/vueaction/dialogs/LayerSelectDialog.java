/*
 * Shows a table of layers with a check column, adds a thawed column when a hint bit in the file
 * info is set, and writes the checked values back to the layers on apply. setLayers builds a fresh
 * table model from the array. The all on, all off and toggle buttons only edit the model; nothing
 * reaches the layers until apply compares each layer with its row. The dialog reports accepted
 * only when at least one layer's state changed.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class LayerSelectDialog extends VueBasicDialog {
  private CTable layerTable = GUIFactory.createTable();
  protected int layerCount = 0;
  protected PAN_LAYER[] layers = null;
  private LayerTableModel tableModel = null;
  /**
   * Fixed in the constructor from the file hints; it decides both the model's columns and the
   * column widths.
   */
  private boolean thawedEnabled = false;
  private CButton allOnButton;
  private CButton allOffButton;
  private CButton toggleButton;

  private static final int DIALOG_WIDTH = 320;
  private static final int DEFAULT_SPACING = 5;

  

  /** Simple constructor to create a layer select dialog. */
  public LayerSelectDialog(VueFrame vuef) {
    super(vuef, "SELLAYER", false);

    if ((this.getVueBean().getFileInfo().getHints() & 0x200) != 0)
      this.thawedEnabled = true;
  }

  /**
   * The main creation routine for this class. This class calls
   * super.createDialog() first, then builds up a new dialog.
   */
  public void buildContent() {
    super.buildContent();

    CScrollPane cScrollPane = GUIFactory.createScrollPane();
    cScrollPane.setOpaque(true);
    cScrollPane.setPreferredSize(new Dimension(DIALOG_WIDTH + 5, 200));

    layerTable.setToolTipText(getResourceString("LISTLAYER"));

    cScrollPane.setViewportView((Component) layerTable);

    setMainComponent(cScrollPane);

    addButton(true, "ALLON");
    addButton(true, "ALLOFF");
    addButton(true, "TOGGLE");

    layoutButtons();
  }

  /**
   * Sets the layers for the table.
   */
  public void setLayers(PAN_LAYER[] layers) {
    this.layers = layers;
    // A null array counts as zero layers, and the table model is still rebuilt from it.
    this.layerCount = (this.layers == null) ? 0 : this.layers.length;

    // initialize the table according to the values
    this.buildTableModel();
  }

  /**
   * Returns the layers supplied to this dialog.
   */
  public PAN_LAYER[] getLayers() {
    return this.layers;
  }

  /**
   * Replaces any earlier model, so each setLayers call discards unapplied edits. The widths split
   * DIALOG_WIDTH: 64, 64 and 192 pixels with thawed enabled, otherwise 64 and 256.
   */
  private void buildTableModel() {
    this.tableModel = new LayerTableModel(layers, this.thawedEnabled);
    this.layerTable.setModel(this.tableModel);
    this.layerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    if (this.thawedEnabled) {
      int frozenWidth = DIALOG_WIDTH / 5;
      int thawedWidth = DIALOG_WIDTH / 5;
      int layerWidth = DIALOG_WIDTH - frozenWidth - thawedWidth;
      this.layerTable.setPreferredColumnWidth(0, frozenWidth);
      this.layerTable.setPreferredColumnWidth(1, thawedWidth);
      this.layerTable.setPreferredColumnWidth(2, layerWidth);
    }
    else {
      int frozenWidth = DIALOG_WIDTH / 5;
      int layerWidth = DIALOG_WIDTH - frozenWidth;
      this.layerTable.setPreferredColumnWidth(0, frozenWidth);
      this.layerTable.setPreferredColumnWidth(1, layerWidth);
    }
    // With auto resize off, the table keeps the preferred widths instead of stretching columns to
    // the viewport.
    this.layerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }

  /** Handles the dialog's button actions. */
  protected void buttonPressed(int id) {
    switch (id) {
    case 0: { // apply
      boolean settingsChanged = false;
      int tableRow = 0;
      // The model may show layers in another order; entry r gives the layer index displayed at
      // table row r.
      int[] sortedRows = this.tableModel.getRowOrder();
      for (int i = 0; i < this.layerCount; i++) {
        // find the table row showing this layer
        for (tableRow = 0; tableRow < sortedRows.length; tableRow++) {
          if (sortedRows[tableRow] == i)
            break;
        }

        // A checked column 0 becomes state 1 and an unchecked one 0; only layers that differ are
        // written and flagged as changed.
        int vis = ((Boolean) this.tableModel.getValueAt(tableRow, 0)).booleanValue() ? 1 : 0;
        if (this.layers[i].getState() != vis) {
          settingsChanged = true;
          this.layers[i].setState(vis);
        }

        if (this.thawedEnabled) {
          int thawed = ((Boolean) this.tableModel.getValueAt(tableRow, 1)).booleanValue() ? 1 : 0;
          if (this.layers[i].getThawedState() != thawed) {
            settingsChanged = true;
            this.layers[i].setThawedState(thawed);
          }
        }
      }

      // Pressing apply with nothing changed closes the dialog without marking it accepted.
      this.setAccepted(settingsChanged);

      this.close();
      break;
    }
    case 2: { // allon
      // All on and all off index the model by row number; since every row is set, the row order
      // does not matter here.
      if (layerCount != 0) {
        for (int i = 0; i < this.layers.length; i++) {
          this.tableModel.setValueAt(new Boolean(true), i, 0);
          if (this.thawedEnabled)
            this.tableModel.setValueAt(new Boolean(true), i, 1); // thawed
        }
      }

      this.refreshTable();
      break;
    }
    case 3: { // alloff
      if (layerCount != 0) {
        for (int i = 0; i < this.layers.length; i++) {
          this.tableModel.setValueAt(new Boolean(false), i, 0);
          if (this.thawedEnabled)
            this.tableModel.setValueAt(new Boolean(false), i, 1); // thawed
        }
      }
      this.refreshTable();
      break;
    }
    case 4: { // toggle
      if (layerCount != 0) {
        // Only column 0 of the selected row flips, and the thawed column stays as it is. With no
        // selection nothing changes, but the table is still refreshed.
        int selRow = this.layerTable.getSelectedRow();
        if (selRow != -1) {
          boolean frozen = ((Boolean) this.tableModel.getValueAt(selRow, 0)).booleanValue();
          if (frozen)
            this.tableModel.setValueAt(new Boolean(false), selRow, 0);
          else
            this.tableModel.setValueAt(new Boolean(true), selRow, 0);
        }
      }

      this.refreshTable();
      break;
    }
    default: {
      super.buttonPressed(id);
    }
    }
  }

  /**
   * Invalidates the table and lays it out again, so model edits made by the buttons show at once.
   */
  private void refreshTable() {
    ((Component) this.layerTable).invalidate();
    this.layerTable.updateLayout();
  }
}
