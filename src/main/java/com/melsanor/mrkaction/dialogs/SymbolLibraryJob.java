/*
 * Runs a symbol-library request through the frame controller as this job's work, then updates the
 * owning dialog. The dialog's current job is cleared first, and when refreshOnSuccess is set its
 * busy state is cleared whether or not processing succeeded. On success the library list is
 * refreshed; for request actions 0 and 1 the entry whose text matches the request's library name
 * is then selected.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.job.Job;

class SymbolLibraryJob
  extends Job
{
  private final SymbolLibraryRequest request;
  private final boolean refreshOnSuccess;
  private final SymbolLibraryDialog dialog;
  
  SymbolLibraryJob(SymbolLibraryDialog dialog, String taskName, SymbolLibraryRequest request, boolean refreshOnSuccess)
  {
    super(taskName);
    this.dialog = dialog;
    this.request = request;
    this.refreshOnSuccess = refreshOnSuccess;
  }
  
  public void doWork()
  {
    boolean processed = SymbolLibraryDialog.getFrame(dialog).getController2().processSymbolLibrary(request, null);
    // Cleared before any UI update, whatever the outcome.
    SymbolLibraryDialog.setCurrentJob(dialog, null);
    if (refreshOnSuccess) {
      // Runs even when processing failed, since it is checked before the result.
      SymbolLibraryDialog.setBusy(dialog, false);
    }
    if (processed)
    {
      SymbolLibraryDialog.refreshLibraries(dialog);
      int action=request.getAction();
      if ((action==0)||(action==1)){
		 String libraryName = request.getLibraryName();
      // Stays -1 when the list is null or has no match, leaving the selection unchanged.
      int i = -1;
      Object[] values = SymbolLibraryDialog.getLibraryList(dialog).getValues();
      if (values != null) {
        for (int j = 0; j < values.length; j++) {
          // The first match wins, e.g. entries "A" and "B" with name "B" give i = 1.
          if (libraryName.equals(((SymbolLibraryEntry)values[j]).toString()))
          {
            i = j;
            break;
          }
        }
      }
      if (i >= 0) {
        SymbolLibraryDialog.getLibraryList(dialog).setSelectedIndex(i);
      }
    }
  }
}
}
