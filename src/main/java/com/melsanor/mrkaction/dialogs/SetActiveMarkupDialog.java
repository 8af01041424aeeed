/*
 * Lets the user pick one markup from a combo box that has only an OK button. setMarkups refills
 * the combo, wrapping each Markup in a MarkupComboItem and selecting the given one;
 * getSelectedMarkup unwraps the current item.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.Markup;
import com.melsanor.vueframe.VueFrame;

/**
 * Purpose: Used to set markup active<br>
 * 
 **/

public class SetActiveMarkupDialog
	extends VueBasicDialog
	{
	private CComboBox markupCombo =
		GUIFactory.createComboBox();

	public 
	SetActiveMarkupDialog( VueFrame frame )
		{
		super( frame, "SET_ACTIVE_MARKUP", new String[] {"OK"}, null, true );
		}

	protected void 
	buildContent()
		{
		super.buildContent();
		CPanel panel = createLabeledPanel( "SELECT_ACTIVE_MARKUP",
						markupCombo );
		markupCombo.setMaximumRowCount( 5 );
		setContent( panel );
		}

	public void 
	setMarkups( Markup[] markups,
			Markup selected )
		{
		markupCombo.removeAllItems();

		for ( int i = 0; i < markups.length; i++ )
			{
			MarkupComboItem item =
				new MarkupComboItem( markups[i] );

			markupCombo.addItem( item );

			// Compared by reference, so an equal but distinct Markup is not selected; index i
			// matches the combo row because the combo was emptied first.
			if ( markups[i] == selected )
				{
				markupCombo.setSelectedIndex( i );
				}
			}
		}

	public Markup 
	getSelectedMarkup() {
		MarkupComboItem item= (MarkupComboItem)markupCombo.getCSelectedItem();
		if(item!=null)
			return item.getMarkup();
		else
			return null;
		}
	}
