package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlRange;

/** A markup entity as the application sees it. */
public interface MarkupEntity {
	MarkupEntity getChild(int index);

	int getChildCount();

	MarkupEntity getParent();

	MarkupLayer getMarkupLayer();

	Markup getMarkup();

	int getPage();

	/** Milliseconds since 1970. */
	long getModificationDate();

	String getAuthorName();

	String getTooltipText(int maxLength);

	/** World coordinates. */
	PAN_CtlRange getBoundingRect();

	boolean isVisible();

	boolean isSelected();

	boolean isFreeRotationEnabled();

	Object getUserData(String key);

	/** The integer stored under key, or -1. */
	int getUserDataInteger(String key);

	void setUserDataInteger(String key, int value);
}
