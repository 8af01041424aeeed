/*
 * Forwards any action to the arc page's text listener as a text change with a null event, so an
 * action triggers the same recalculation as editing text.
 */
package com.melsanor.smaction.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


class MeasureArcActionListener implements ActionListener
{
    private final MeasureArcPage page;
    
    MeasureArcActionListener(final MeasureArcPage page) {
        this.page = page;
    }
    
    public void actionPerformed(final ActionEvent actionEvent) {
        MeasureArcPage.getTextListener(this.page).textValueChanged(null);
    }
}
