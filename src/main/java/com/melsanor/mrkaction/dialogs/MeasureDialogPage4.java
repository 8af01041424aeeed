/*
 * While the distance tab is active, keeps the markup bean's entity class matched to the cumulative
 * check box, so new markups are made as cumulative or plain distances.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.markupbean.MarkupBean;
import com.melsanor.vueaction.dialogs.CumulativeDistanceDialog;
import com.melsanor.vueaction.dialogs.MeasureDialog3;

import java.awt.event.ActionEvent;

/** Distance tab of the markup measure dialog; cumulative distances make cumulative distance markups. */
public class MeasureDialogPage4 extends CumulativeDistanceDialog {
	public MeasureDialogPage4(MeasureDialog3 dialog) {
		super(dialog);
	}

	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			MarkupBean bean = getVueBean().getMarkupBean();
			// The class is chosen again each time the tab becomes active, so it follows the box's
			// current state.
			bean.setMarkupEntityClass(isCumulative() ? "com.melsanor.markupbean.MarkupCDistance"
					: "com.melsanor.markupbean.MarkupDistance");
			bean.setActionMode('A');
		}
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		// Toggling the box while the tab is active reruns the activation, which switches the class
		// at once. An inactive tab picks up the change on its next activation.
		if (e.getSource() == cumulativeBox && isActive())
			setActive(true);
	}
}
