/*
 * Restores a saved view when a menu item is chosen, using the item's name as the key into the
 * owner's view table.
 */
package com.melsanor.smaction;

import com.melsanor.gui.CMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewMenuListener implements ActionListener
{
	private final SMActionViewViews views;

	ViewMenuListener(SMActionViewViews smActionViewViews)
	{
		views = smActionViewViews;		
	}

    public void actionPerformed(ActionEvent e)
    {
    	// Events from other sources are ignored.
    	if (e.getSource() instanceof CMenuItem)
        {
        	SMActionViewViews.restoreView(views, (ViewInfo)SMActionViewViews.getViews(views).get(
                ((CMenuItem)e.getSource()).getName()));
        }
    }

}
