package com.melsanor.markupbean;

import com.melsanor.core.DocID;

/** What the application needs of a hyperlink entity to follow it. */
public interface Hyperlink {
	String getLinkName();

	DocID getDocID();

	/** The local file holding an embedded attachment. */
	String getAttachement();

	boolean isEmbeded();

	boolean isOpenUrlInApplet();

	boolean isOpenNewWindow();

	/**
	 * Link type 5 marks an embedded attachment, as in HyperlinkSpec.
	 */
	int getLinkType();
}
