/*
 * Timer callback that makes its TooltipController show the tip, reaching the private showTip
 * through the static triggerShowTip bridge.
 */
package com.melsanor.vueaction.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
     * Listener for the timer which shows the tools tip.
     */

    class ShowTipListener implements ActionListener {

    	private final TooltipController owner;
    	
        ShowTipListener(TooltipController owner) {
            this.owner=owner;
        }

        public void actionPerformed(ActionEvent evt) {
            // The tip uses whatever hit info and hover point the controller's latest updateTip
            // call stored.
            TooltipController.triggerShowTip(owner);
        }
    }
