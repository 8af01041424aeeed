/*
 * Timer callback that shows its tooltip through the static hook, since show itself is private.
 */
package com.melsanor.vueaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TooltipShowListener implements ActionListener {
	private final LinkTooltip tip;
	
	TooltipShowListener(LinkTooltip tip) {
		this.tip = tip;
	}

	public void actionPerformed(ActionEvent e) {
		LinkTooltip.showFromTimer(tip);
	}
}
