/*
 * Non-modal, resizable dialog that shows a two-column table of rows built by the owning action
 * from its selected entities, and writes a report to a file the user picks. The owner supplies the
 * rows, the selection, the page entity and the per-entity CSV output through static access
 * methods; the dialog only lays them out. Closing hides the dialog rather than disposing it, and
 * the owner can rebuild its rows through refreshDialog.
 */
package com.melsanor.smaction;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Dialog that lists the large model handling report rows
 * and exports the report to a CSV file.
 */
@SuppressWarnings({"DesignForExtension", "MagicNumber", "HardCodedStringLiteral"})
class LargeModelReportDialog extends VueBasicDialog {
   CTable table;
   ObjectTableModel model;
   CScrollPane scrollPane;
   private final SMActionLargeModelHandling owner;

   /**
    * Store parent action and create dialog components.
    */
   @SuppressWarnings({"HardCodedStringLiteral"})
   public LargeModelReportDialog(SMActionLargeModelHandling owner, VueFrame theFrame) {
      // Buttons 0 to 2 are ALL, EXPORT and CLOSE. buttonPressed dispatches on these indexes, and
      // initDialog relabels button 0.
      super(theFrame, "",
              new String[]{"ALL",
                           "EXPORT",
                           "CLOSE"},
              null,
              true);
      this.owner = owner;
      setResizable(true);
      setModal(false);
      setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
      initComponents();
   }

   /**
    * Create table and map it to model
    */
   private void initComponents() {
      table = GUIFactory.createTable();
      table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
      table.setColumnReorderingAllowed(false);
      table.addActionListener(this);
      // Rows reflect the owner's selection at construction; a later selection shows only after
      // refreshRows.
      model = new ObjectTableModel(this.owner,
              SMActionLargeModelHandling.accessBuildRows(owner, SMActionLargeModelHandling.accessSelectedEntities(owner)),
              new String[] {"Name",//column headers
                            "Value"});
      table.setModel(model);
      table.setPreferredColumnWidth(0, 120);
      table.setPreferredColumnWidth(1, 160);
      table.setAlignment(Boolean.class, 0);

      scrollPane = GUIFactory.createScrollPane();
      scrollPane.setPreferredSize(new Dimension(300, 300));
      scrollPane.setViewportView((Component) table);
   }

   @SuppressWarnings({"MagicNumber"})
   protected void initDialog() {
      super.initDialog();
      // The scroll pane built in initComponents becomes the dialog body.
      setMainComponent(this.scrollPane);
      table.updateLayout();
      getButton(0).setText("Export All");
   }

   private void refreshRows() {
      model.setData(SMActionLargeModelHandling.accessBuildRows(this.owner, SMActionLargeModelHandling.accessSelectedEntities(owner)));
      table.updateLayout();
   }

   @SuppressWarnings({"UnusedDeclaration"})
   protected void buttonPressed(int index) {
      switch (index) {
         case 1:
         case 0:
            exportReport(0 == index);
            break;
         case 2:
            processWindowEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
            break;
      }
   }

   private void exportReport(boolean all) {
      final FileDialog d = createFileDialog("SAVE_AS", // title id
                           FileDialog.SAVE);//type
      d.setFile("lmh_report_bugX.csv");
      d.show();
      // A null file name means the save dialog was cancelled, and nothing is written.
      if (d.getFile() != null) {
         final String path_name = d.getDirectory() + d.getFile();
         try {
            final OutputStreamWriter outS = new OutputStreamWriter(new FileOutputStream(path_name));
            final PrintWriter out = new PrintWriter(new BufferedWriter(outS));
            out.println("LMH profiler report: ");
            out.println();
            final VueEntity[] all_ens = SMActionLargeModelHandling.accessSelectedEntities(owner);
            // When the first selected entity is not the page entity, the page entity is written
            // first with all false and index 0. Each selected entity then follows with its index
            // in the selection.
            if (all_ens[0] != SMActionLargeModelHandling.accessPageEntity(owner)) {
               SMActionLargeModelHandling.accessWriteEntityCsv(this.owner, SMActionLargeModelHandling.accessPageEntity(owner), out, false, 0);
               out.println();
            }
            for (int i = 0; i < all_ens.length; i++) {
               out.println();
               SMActionLargeModelHandling.accessWriteEntityCsv(this.owner, all_ens[i], out, all, i);
            }
            out.println();
            // Closing the PrintWriter flushes the buffered text and closes the file stream.
            out.close();
         } catch (IOException e) {
         }
      }
   }
   /* lets the parent action refresh the rows of this dialog */
   static void refreshDialog(LargeModelReportDialog _this) {
      _this.refreshRows();
   }
}
