/*
 * Background job that builds release data and asks the model dialog's controller to simplify the
 * model with it.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.job.Job;

class SimplifyControllerJob extends Job {
	private final ModelDialog dialog;

	SimplifyControllerJob(ModelDialog dialog, String s) {
		super(s);
		this.dialog = dialog;
	}

	public void doWork() {
		PAN_CtlReleaseData releaseData = new PAN_CtlReleaseData(2, 2,
				null);
		ModelDialog.getController(dialog).simplifyModel(releaseData);
	}
}
