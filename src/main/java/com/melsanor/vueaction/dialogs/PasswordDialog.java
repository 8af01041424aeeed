/*
 * Asks the user for a password in a dialog holding a prompt label and one password field. The
 * panel is built in init(), and getPassword() reads the field's text with surrounding whitespace
 * removed.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPasswordField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * The <b><i>PasswordDialog</b></i> is the GUI dialog used to
 * allow the user to enter a password.
 */
public final class PasswordDialog extends VueBasicDialog
	{
	private CPasswordField passwordField = null;
	private String		     password = null;

	//---------------------------------------------------------------------------------------------

	public PasswordDialog( VueFrame parent )
		{
		super( parent, "PASSWORD", null, true );
		}

	//---------------------------------------------------------------------------------------------

	protected void init()
		{
		super.init();
		setContent( buildPanel() );
		}

	private CPanel buildPanel()
		{
		CPanel mainPanel = GUIFactory.createPanel();
		mainPanel.setBorder( GUIFactory.createEmptyBorder( new Insets(10, 10, 0, 10) ) );
		mainPanel.setLayout( new StackLayout( 1, 5, 10, 10, false ) );

		CLabel pwordLabel	= GUIFactory.createLabel( getResourceString("ASKPASSWORD") );
		// The field is only created here, during init(), so getPassword() needs init() to have run
		// first; until then passwordField is still null.
		passwordField		  = GUIFactory.createPasswordField( "" );
		// Gives the field a preferred size of 200 by 25 pixels.
		passwordField.setPreferredSize( new Dimension( 200, 25 ) );

		mainPanel.add( (Component) pwordLabel );
		mainPanel.add( (Component) passwordField );

		return mainPanel;
		}

	//--------------------------------------------------------------------------------------------

	/**
	 * Returns the user supplied password string.
	 *
	 * @return The user supplied password string.
	 */
	public String getPassword()
		{
		// Trimming drops leading and trailing spaces, so an entry of only spaces comes back as an
		// empty string.
		return passwordField.getText().trim();
		}
	}
