/*
 * Shows a message dialog with one cancel button. Pressing it sets a flag that isCanceled() reports
 * and closes the dialog; nothing shown ever resets the flag.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.Cancelable;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.vueframe.VueFrame;

public class CancelDialog extends VueBasicDialog implements Cancelable
	{
	private static final String[]	buttonLabels	= new String[] { "CANCEL" };
	private boolean			m_canceled = false;
	private String			m_msgRes;

	static final long serialVersionUID = -996787577982857459L;		

	public CancelDialog( VueFrame parent, String title, String msgRes)
		{
		super( parent, title, CancelDialog.buttonLabels, null, true );
		m_msgRes = msgRes;
		}
	
	protected void init()
		{
		super.init();
		setContent( this.createMessagePanel(m_msgRes) );
		}
		
	/**
	 * Index 0 is the only button. The flag is set before close(), so it is already true once the
	 * dialog goes away.
	 */
	public void buttonPressed( int index )
		{
		if ( index == 0 )
			{
			this.m_canceled = true;
			this.close();
			}
		}
	
	public boolean isCanceled()
		{
		return m_canceled;
		}		
	}
