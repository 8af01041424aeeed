package com.melsanor.vueaction;

import com.melsanor.dialogs.DialogClosingCallback;

/**
 * Little middleman class for listening to dialog closing events and
 * passing them on to the action.
 */
class DialogClosingListener implements DialogClosingCallback
{
	/**
	 * Only onDialogClosing is called on it, once per dialogClosing callback.
	 */
	private final VueActionAbstractMenu action;
	
	DialogClosingListener(VueActionAbstractMenu action)
	{
		this.action = action;
	}
	
    public void dialogClosing()
    {
    	action.onDialogClosing();
    } /* end dialogClosing() */
}
