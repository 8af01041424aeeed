/*
 * Timer callback that hides its tooltip, stopping both tooltip timers and hiding any tip window.
 */
package com.melsanor.vueaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TooltipHideListener implements ActionListener {
	private final LinkTooltip tip;
	
	TooltipHideListener(LinkTooltip tip) {
		this.tip = tip;
	}

	public void actionPerformed(ActionEvent e) {
		tip.hide();
	}
}
