/*
 * Shows the file's external references in a table with a check column, and applies the checked
 * states back on apply. setXrefs builds the model. All on, all off and toggle edit only the model.
 * Apply writes each differing state to its reference and accepts the dialog only if something
 * changed.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_XREF;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class XrefSelectDialog extends VueBasicDialog {
  // simple list of xrefs currently used in the file
  protected PAN_XREF[] xrefs = null;
  private CTable xrefTable = GUIFactory.createTable();
  private XrefTableModel xrefModel = null;
  /**
   * Number of references, zero for a null array; the button handlers use it to skip an empty
   * table.
   */
  protected int xrefCount = 0;

  public XrefSelectDialog(VueFrame vuef) {
    super(vuef, "SELXREF", false);
  }

  /**
   * The main creation routine for this class. This class calls
   * super.createDialog() first, then builds up a new dialog.
   */
  public void buildContent() {
    super.buildContent();

    CScrollPane cScrollPane = GUIFactory.createScrollPane();
    cScrollPane.setOpaque(true);
    cScrollPane.setPreferredSize(new Dimension(320, 200));

    xrefTable.setToolTipText(getResourceString("LISTXREF"));
    cScrollPane.setViewportView((Component) xrefTable);

    setMainComponent(cScrollPane);

    addButton(true, "ALLON");
    addButton(true, "ALLOFF");
    addButton(true, "TOGGLE");

    layoutButtons();
  }

  public void setXrefs(PAN_XREF[] xrefs) {
    this.xrefs = xrefs;
    this.xrefCount = (this.xrefs == null) ? 0 : this.xrefs.length;

    this.buildTableModel();
  }

  public PAN_XREF[] getXrefs() {
    return this.xrefs;
  }

  private void buildTableModel() {
    this.xrefModel = new XrefTableModel(xrefs);
    this.xrefTable.setModel(this.xrefModel);
    this.xrefTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    this.xrefTable.setPreferredColumnWidth(0, 50);
    // The second column gets 6 pixels per character of the longest label, but never less than 250;
    // a longest label of 50 characters gives 300.
    this.xrefTable.setPreferredColumnWidth(1, Math.max(250, 6 * this.computeMaxLabelLength()));
    this.xrefTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }

  /** Handles the dialog's button actions. */
  protected void buttonPressed(int id) {
    switch (id) {
    case 0: { // apply
      boolean settingsChanged = false;
      int tableRow = 0;
      for (int i = 0; i < this.xrefCount; i++) {
        // Model rows are read in array order, with row i holding reference i.
        int vis = ((Boolean) this.xrefModel.getValueAt(i, 0)).booleanValue() ? 1 : 0;
        // References whose state is -1 are never changed, whatever their row shows.
        if (this.xrefs[i].getState() != -1)
          if (this.xrefs[i].getState() != vis) {
            settingsChanged = true;
            this.xrefs[i].setState(vis);
          }
      }

      this.setAccepted(settingsChanged);

      this.close();
      break;
    }
    case 2: { // allon
      if (xrefCount != 0) {
        for (int i = 0; i < this.xrefs.length; i++) {
          this.xrefModel.setValueAt(new Boolean(true), i, 0);
        }
        this.refreshTable();
      }
      break;
    }
    case 3: { // alloff
      if (xrefCount != 0) {
        for (int i = 0; i < this.xrefs.length; i++) {
          this.xrefModel.setValueAt(new Boolean(false), i, 0);
        }
        this.refreshTable();
      }
      break;
    }
    case 4: { // toggle
      // Only the selected row flips. With no selection or no references, the table is not
      // refreshed.
      int selRow = this.xrefTable.getSelectedRow();

      if ((xrefCount != 0) && (selRow != -1)) {
        boolean frozen = ((Boolean) this.xrefModel.getValueAt(selRow, 0)).booleanValue();
        if (frozen)
          this.xrefModel.setValueAt(new Boolean(false), selRow, 0);
        else
          this.xrefModel.setValueAt(new Boolean(true), selRow, 0);

        this.refreshTable();
      }
      break;
    }
    default: {
      super.buttonPressed(id);
    }
    }
  }

  private void refreshTable() {
    ((Component) this.xrefTable).invalidate();
    this.xrefTable.updateLayout();
  }

  /**
   * For each reference, counts the name length plus one when a name is present, plus the file name
   * length, and keeps the largest total. A name "ab" with file name "cdef" counts 7.
   */
  private int computeMaxLabelLength() {
    int maxLength = 0;
    int tempLength;
    for (int i = 0; i < this.xrefs.length; i++) {
      tempLength = 0;
      tempLength += (this.xrefs[i].getName() != null) ? this.xrefs[i].getName().length() + 1 : 0;
      tempLength += this.xrefs[i].getFileName().length();
      if (tempLength > maxLength)
        maxLength = tempLength;
    }
    return maxLength;
  }
}
