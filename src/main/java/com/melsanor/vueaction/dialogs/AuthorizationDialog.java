package com.melsanor.vueaction.dialogs;

import com.melsanor.core.Authorization;
import com.melsanor.dialogs.TextInputDialog;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.VueFrame;

//-------------------------------------------------------------------------------------------------

/**
 * The <b><i>AuthorizationDialog</b></i> is the GUI dialog used to
 * display the authorization string entered by the user.
 */
public class AuthorizationDialog extends TextInputDialog
	{
	/**
	 * Construct the Dialog.
	 *
	 * @param parent the parent VueFrame
	 */
	public AuthorizationDialog( VueFrame parent )
		{
		// Resource key for the dialog title.
		super( parent, "AUTHORIZATION" );
		}

	/**
	 * Get the Authorization fields Object
	 */
	public Authorization getAuthorization()
		{
		// A new Authorization is built from the current text on every call.
		return new Authorization( getInputText() );
		}
		
	//---------------------------------------------------------------------------------------------
	// File Object Notifications

	/**
	 * Receive notice of file events; ignored by this dialog.
	 */
	public void onFileEvent( VueEvent event )
		{
		}
	}
