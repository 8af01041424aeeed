/*
 * Double-clicking a coordinate system in the dialog's list with the left button makes it the
 * active system. It updates the controller, records the selection in the dialog, refreshes the
 * display and then updates the enabled state of one button.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;


class CoordinateSystemClickListener extends MouseAdapter
{
    private final SMVueCoordinateSystemDialog coordinateSystemDialog;
    
    CoordinateSystemClickListener(final SMVueCoordinateSystemDialog smVueCoordinateSystemDialog) {
        this.coordinateSystemDialog = smVueCoordinateSystemDialog;
    }
    
    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        if (Util.isLeftButtonPressed(mouseEvent) && mouseEvent.getClickCount() == 2) {
            // The selected value is null when no list item is selected, and the double click then
            // does nothing.
            final EntityListItem entityListItem = (EntityListItem)SMVueCoordinateSystemDialog.getSystemList(this.coordinateSystemDialog).getSelectedValue();
            if (entityListItem != null) {
                // The controller is switched first, so the display refresh and active-system check
                // that follow see the new active system.
                SMVueCoordinateSystemDialog.getSystemController(this.coordinateSystemDialog).setActiveSystem(entityListItem.coordinateSystem.getID());
                SMVueCoordinateSystemDialog.setSelectedSystem(this.coordinateSystemDialog, entityListItem.coordinateSystem);
                SMVueCoordinateSystemDialog.updateDisplay(this.coordinateSystemDialog);
                // Button 5 is enabled only while the selected system is not the active one, which
                // right after this double click makes it disabled.
                SMVueCoordinateSystemDialog.getButton(this.coordinateSystemDialog, 5).setEnabled(!SMVueCoordinateSystemDialog.isActiveSystemSelected(this.coordinateSystemDialog));
            }
        }
    }
}
