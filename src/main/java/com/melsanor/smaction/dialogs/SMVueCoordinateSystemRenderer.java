/*
 * Renders coordinate system list entries as labels cached per value in the dialog. Labels take
 * their colors from the list's selection state. The entry whose first coordinate system equals the
 * dialog's selected one is set in the bold font, and every other entry in the plain font. Both
 * fonts are derived once, on first need, and then reused.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.CoordinateSystem;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CList;
import com.melsanor.gui.CListCellRenderer;
import com.melsanor.gui.GUIFactory;

import java.awt.Font;

class SMVueCoordinateSystemRenderer implements CListCellRenderer {
    private Font plainFont;
    private Font boldFont;
    private final SMVueCoordinateSystemDialog coordinateSystemDialog;
    
    SMVueCoordinateSystemRenderer(SMVueCoordinateSystemDialog vuecoordinatesystemdialog){
        coordinateSystemDialog = vuecoordinatesystemdialog;
        plainFont = null;
        boldFont = null;
    }
    
    public CComponent getListCellRendererComponent(CList clist, Object obj, int i,
        boolean flag, boolean flag1){
        CLabel clabel = null;
        if(obj != null){
            // Reuses the label stored for this value; on a miss, a new label is created and cached
            // under the same value.
            Object obj1 = SMVueCoordinateSystemDialog.getLabelCache(coordinateSystemDialog).get(obj);
            if(obj1 instanceof CLabel)
                clabel = (CLabel)obj1;
        }
        if(clabel == null){
            clabel = GUIFactory.createLabel();
            SMVueCoordinateSystemDialog.getLabelCache(coordinateSystemDialog).put(obj, clabel);
        }
        clabel.setText(obj != null ? obj.toString() : "");
        if(flag){
            clabel.setOpaque(true);
            clabel.setBackground(clist.getSelectionBackground());
            clabel.setForeground(clist.getSelectionForeground());
        } else{
            
            clabel.setBackground(clist.getBackground());
            clabel.setForeground(clist.getForeground());
        }
        // The selected coordinate system is drawn in bold
        CoordinateSystem coordinatesystem = SMVueCoordinateSystemDialog.getSelectedCoordinateSystem(coordinateSystemDialog);
        // The value is cast to EntityListItem here, so list values must be of that type whenever a
        // coordinate system is selected. The match uses equals on the item's first coordinate
        // system.
        if(coordinatesystem != null && coordinatesystem.equals(((EntityListItem)obj).coordinateSystem)){
            if(boldFont == null)
                boldFont = SMVueCoordinateSystemDialog.deriveFont(coordinateSystemDialog, clabel, SMVueCoordinateSystemDialog.getBaseFont(coordinateSystemDialog), 1);
            clabel.setFont(boldFont);
        } else{
            
            if(plainFont == null)
                plainFont = SMVueCoordinateSystemDialog.deriveFont(coordinateSystemDialog, clabel, SMVueCoordinateSystemDialog.getBaseFont(coordinateSystemDialog), 0);
            clabel.setFont(plainFont);
        }
        // The label follows the list's enabled state, so a disabled list shows disabled entries.
        clabel.setEnabled(clist.isEnabled());
        return clabel;
    }
}
