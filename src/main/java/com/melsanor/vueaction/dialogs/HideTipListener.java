package com.melsanor.vueaction.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
     * Listener for the timer which hides the tool tip.
     */
    class HideTipListener implements ActionListener {
        
    	private final TooltipController owner;
    	
        HideTipListener(TooltipController owner) {
            this.owner =owner;
        }

        public void actionPerformed(ActionEvent evt) {
        	// This runs when the hide timer fires, which restarts each time a tip is shown.
        	owner.hideTip();
        }
    }
