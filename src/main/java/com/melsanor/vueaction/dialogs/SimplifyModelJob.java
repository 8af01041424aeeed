/*
 * Background job that simplifies the model through the given view bean's 2D controller. The
 * release data is built with the same arguments as in SimplifyControllerJob.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

class SimplifyModelJob extends Job {
	private final VueBean vueBean;
	private final SimplifyModelDialog dialog;

	SimplifyModelJob(SimplifyModelDialog dialog, String s, VueBean vueBean) {
		super(s);
		this.dialog = dialog;
		this.vueBean = vueBean;
	}

	public void doWork() {
		PAN_CtlReleaseData releaseData = new PAN_CtlReleaseData(2, 2,
				null);
		vueBean.getController().get2DController()
				.simplifyModel(releaseData);
	}
}
