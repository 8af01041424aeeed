/*
 * Asks for the name of a new layer in a single text field. buildContent disables the first dialog
 * button and registers the dialog as a key listener on the field. keyReleased then enables that
 * button only while the field holds text. dialogAction accepts and closes the dialog, and callers
 * read the name with getLayerName.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

/**
 * Purpose: Used to create/name a new layer<br>
 * 
 **/

public class NewLayerDialog
	extends VueBasicDialog
	implements KeyListener
	{
	private CButton okButton;
	private CTextField nameField = GUIFactory.createTextField();

	public NewLayerDialog( VueFrame frame )
		{
		super( frame, "NEW_LAYER" );
		}

	protected void buildContent()
		{
		super.buildContent();
		CPanel panel = createLabeledComponent( "ENTER_LAYER_NAME", nameField, true );
		nameField.setPreferredSize( new Dimension( 100, 27 ) );
		nameField.setColumns( 15 );
		nameField.addActionListener( this );
		setContent( panel );
		CButton[] bt = getButtons();
		// getButtons may return null or an empty array; okButton then stays null and keyReleased
		// does nothing.
		if( bt != null && bt.length > 0)
		{
			okButton = bt[0];
			okButton.setEnabled(false);
		}
		( (Component)nameField ).addKeyListener( this);
		}

	/** Places the dialog over the layers dialog that asks for the name. */
	public void setLayersDialog( MarkupLayersDialog dialog )
		{
		// pack sizes the dialog first, so the placement relative to the layers dialog uses its
		// final size.
		pack();
		setLocationRelativeTo( dialog.getDialogComponent() );
		}

	public String getLayerName()
		{
		return nameField.getText();
		}

	protected void dialogAction( ActionEvent e )
		{
		setAccepted( true );
		close();
		}

	public void 
	focusField (WindowEvent wde) {
		nameField.requestFocus();
		}

	public void keyTyped( KeyEvent ke )
		{
		}

	public void keyPressed( KeyEvent ke )
		{
		}

	public void keyReleased( KeyEvent ke )
		{
		// Checked on each key release, so deleting the last character disables OK again; a name
		// made only of spaces still counts as non-empty.
		if( okButton != null && ke.getSource() == nameField && nameField.getText() != null )
			{
			if( nameField.getText().length() != 0 )
				{
				okButton.setEnabled(true);
				}
			else
				okButton.setEnabled(false);
			}
		}
}
