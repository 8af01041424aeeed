/*
 * Creates a new entity-properties dialog on the action's frame, stores it on the action, hands it
 * the dialog state given at construction and shows it. The dialog is read back from the action, so
 * it has to be stored first.
 */
package com.melsanor.smaction;

import com.melsanor.core.DialogState;
import com.melsanor.job.Job;
import com.melsanor.smaction.dialogs.SMVueEntityPropsDialog;

/**
 * Job which performs dialog show function.
 */
class EntityPropsJob extends Job {
   private final DialogState dialogState;
   private final SMActionEntityProperties action;

   EntityPropsJob(SMActionEntityProperties action, final String jobName, final DialogState dialogState) {
      super(jobName);
      this.action = action;
      this.dialogState = dialogState;
   }
   public void doWork() {
      SMActionEntityProperties.setDialog(
              action,
              new SMVueEntityPropsDialog(action.getFrame()));
      SMActionEntityProperties.getDialog(action).setDialogState(this.dialogState);
      SMActionEntityProperties.getDialog(action).show();
   }
}
