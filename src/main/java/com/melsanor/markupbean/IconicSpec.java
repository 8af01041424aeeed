package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

/** Spec of an entity drawn as an icon at its insertion point. */
public class IconicSpec extends InsertionPointSpec {
	static final long serialVersionUID = 1L;
	/**
	 * Fixed at construction; no setter exists.
	 */
	private final String m_iconName;

	public IconicSpec(MarkupBean bean, PAN_CtlPoint insPt, String iconName) {
		super(bean, insPt);
		m_iconName = iconName;
	}

	/**
	 * Builds on an existing spec instead of the bean, as the hyperlink spec does.
	 */
	public IconicSpec(MarkupEntitySpec spec, PAN_CtlPoint insPt, String iconName) {
		super(spec, insPt);
		m_iconName = iconName;
	}

	/** The icon image file, or null for the default icon. */
	public String getIconName() {
		return m_iconName;
	}
}
