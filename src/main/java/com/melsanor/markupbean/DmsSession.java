package com.melsanor.markupbean;

import com.melsanor.core.Property;

/** The document management system the markups of a document live in. */
public interface DmsSession {
	boolean isConnected();

	boolean isAvailable();

	/** The attributes of the current document with the given names (null entries when unknown). */
	Property[] getProperties(String[] names);

	/**
	 * Writes one attribute of the current document; getProperties reads them back.
	 */
	void setProperty(Property property);

	byte[] loadFile(String name);
}
