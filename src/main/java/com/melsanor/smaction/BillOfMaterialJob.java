/*
 * Builds a fresh bill-of-materials dialog on the action's frame and stores it on the action when
 * the job runs. It then reads the dialog back through the action, marks it read-only and shows it.
 */
package com.melsanor.smaction;

import com.melsanor.job.Job;
import com.melsanor.smaction.dialogs.SMVueBillOfMaterialDialog;

/**
 * Job that opens Bill Of Materials Dialog.
 */
class BillOfMaterialJob extends Job {
   private final SMActionBillOfMaterial action;

   BillOfMaterialJob(SMActionBillOfMaterial action, String name) {
      super(name);
      this.action = action;
   }
   public void doWork() {
      SMActionBillOfMaterial.setDialog(
              action,
              new SMVueBillOfMaterialDialog(action.getFrame()));
      // The dialog is fetched back from the action, so setDialog must run before these calls.
      SMActionBillOfMaterial.getDialog(action).setReadOnly(true);
      SMActionBillOfMaterial.getDialog(action).show();
   }
}
