package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;

/**
 * Purpose: Used to set layer colors<br>
 * 
 **/

public class LayerColorDialog extends VueBasicDialog
	{
	/**
	 * Combo entries come from the palette, so a combo index is also a palette index.
	 */
	protected CComboBox colorCombo = GUIFactory.createComboBox();

	private ColorPalette palette = null;

	/**
	 * Creates a new <code>LayerColorDialog</code> instance.
	 *
	 * @param frame a <code>VueFrame</code> value
	 */
	public LayerColorDialog( VueFrame frame )
		{
		super( frame, "LAYER_COLOR", true );
		}

	/**
	 * <code>initContents</code> override to add dialog contents.
	 *
	 */
	protected void buildContent()
		{
		super.buildContent();

		// The palette must exist before setColor or getColor are called; both use it without a
		// null check.
		palette = new DefaultColorPalette( this );
		palette.setFrame( getFrame() );

		CPanel panel = createLabeledComponent( "COLOR", colorCombo, false );

		colorCombo.setMaximumRowCount( 5 );

		palette.addViewToContext( colorCombo );
		palette.viewActivated();

		setContent( panel );
		}

	/**
	 * Sets selected color to the specified value.  If the specified value is
	 * not available, the combo box selection remains unchanged.
	 *
	 * @param color a <code>Color</code> value
	 */
	public void setColor( Color color )
		{
		// Forces initContents to run, so the palette exists even if the dialog was never shown.
		ensureInitialized();
		int idx = palette.indexOf( color );
		// A negative index means the color is not in the palette; the selection is left as it was.
		if ( idx >= 0 )
			{
			colorCombo.setSelectedIndex( idx );
			}
		}

	/**
	 * Returns the selected color.
	 *
	 * @return a <code>Color</code> value
	 */
	public Color getColor()
		{
		// With no selection the index is -1; what colorAt returns for it depends on the palette.
		return palette.colorAt( colorCombo.getSelectedIndex() );
		}
	}
