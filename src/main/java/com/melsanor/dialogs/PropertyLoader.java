package com.melsanor.dialogs;

import com.melsanor.core.Property;

/**
 * Answers a property request of a dialog, usually by asking the server (DMS browse and search).
 */
public interface PropertyLoader {

	/**
	 * Null is allowed: SearchPanel then shows no items. It reports a thrown exception instead of
	 * passing it on.
	 */
	public Property loadProperty(Property request) throws Exception;
}
