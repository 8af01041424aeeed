/*
 * On every slider change, reads the owner's dim-level slider value, sets it as the opacity of the
 * preview label's icon, and sets that icon back on the label.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.gui.CChangeListener;

import java.util.EventObject;

/***************************************************************
 *
 *  Listen to the effect slider changing values.
 *
 ***************************************************************/
class EffectSliderListener implements CChangeListener {

    private final EdaDialog owner;

    EffectSliderListener(EdaDialog owner) {
        this.owner = owner;
    }

    public void stateChanged(EventObject e) {
        // Get the icon.
        DimIcon icon = (DimIcon)owner.previewLabel.getCIcon();
        // The cast above requires the preview label's icon to be a DimIcon; this mutates that same
        // icon object.
        icon.setOpacity(owner.dimLevelSlider.getRealValue());
        // Setting the same instance again hands the label the icon with its changed opacity.
        owner.previewLabel.setIcon(icon);
    }
}
