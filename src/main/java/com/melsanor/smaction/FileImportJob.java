/*
 * Reconciles the 3D models imported into the controller with a list of document IDs. Each imported
 * file whose remote name matches no listed ID has its entity deleted. Matched IDs are cleared from
 * the array so they are not imported again, and the remaining IDs are imported one by one. A
 * format the controller rejects brings up the action's not-a-3D-model dialog instead. If anything
 * was deleted or imported, the open markup is marked modified.
 */
package com.melsanor.smaction;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.job.Job;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.vuebean.UnsupportedFormatException;
import com.melsanor.vuebean.Vue3DController;

/**
 * Asynchronous job to import 3d models.
 */
@SuppressWarnings({"MethodOverridesPrivateMethodOfSuperclass"})
class FileImportJob extends Job {
   private final PAN_CtlImportFile[]  importFiles;
   // This is the caller's array, and doWork nulls out entries in it.
   private final DocID[]      docIds;
   private final Vue3DController    controller;
   private final SMActionFileImportModel  action;

   FileImportJob(final SMActionFileImportModel  action, final String jobName, final PAN_CtlImportFile[]  importFiles, final DocID[]  docIds, final Vue3DController controller) {
      super(jobName);
      this.action = action;
      this.importFiles = importFiles;
      this.docIds = docIds;
      this.controller = controller;
   }
   public void doWork() {
      boolean updatedTab = false;
      if (this.importFiles != null && this.importFiles.length > 0) {
         //remove imported files that are no longer listed
         for (int i = 0; i < this.importFiles.length; i++) {
            final PAN_CtlImportFile jFile = this.importFiles[i];
            boolean bMakeToImport = true;
            // A match sets bMakeToImport to false, clears that ID and ends the scan. For example,
            // with imported files named A and B and IDs {B, C}, A is deleted, B's ID becomes null,
            // and only C is imported below.
            for (int j = 0; this.docIds != null && j < this.docIds.length; j++) {
               final DocID docId = this.docIds[j];
               if (docId != null) {
                  if (jFile.getDocID().getRemoteName().equals(docId.getRemoteName()) ) {
                     bMakeToImport = false;
                  }
                  if (bMakeToImport == false) {
                     this.docIds[j] = null;
                     break;
                  }
               }
            }
            if (bMakeToImport) {//need to remove
               // The entity is looked up by the imported file's own ID, not by its document ID.
               final VueEntity ent = this.controller.findEntity(this.importFiles[i].getID());
               this.controller.delete(ent);
               updatedTab = true;
            }
         }
      }
      //check and import possible 3d model
      for (int i = 0; this.docIds != null && i < this.docIds.length; i++) {
         // Null entries are either gaps left by the caller or IDs that matched an imported file
         // above.
         final DocID docId = this.docIds[i];
         if (docId != null) {
            try {
               final PAN_CtlImportFile imP = new PAN_CtlImportFile(docId);
               this.controller.import3DFile(imP);
               updatedTab = true;
            } catch (UnsupportedFormatException e) {
               // A rejected format skips only this ID; the loop goes on with the next one.
               SMActionFileImportModel.accessShowNot3DModelDialog(this.action, docId);
            }
         }
      }
      // The active markup (when one is open) is flagged modified only if something was deleted
      // or imported.
      if (updatedTab) {
         final MarkupBean bean = this.action.getMarkupBean();
         if (bean != null && bean.getActiveMarkup() != null) {
            bean.getActiveMarkup().setModified(true);
         }
      }
   }
}
