/*
 * Holds what a hyperlink markup needs to be followed and shown: the link name, target DocID,
 * description, start-app code, link type, flags, whether a URL opens in the applet, a created mark
 * and an attachment path. The icon name and insertion point go to IconicSpec. Apart from the link
 * name, each value is set and read back as stored, with no checks.
 */
package com.melsanor.markupbean;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;

/** Spec of a hyperlink: name, target, how it opens, and an embedded attachment (link type 5). */
public class HyperlinkSpec extends IconicSpec {
	static final long serialVersionUID = 1L;
	/**
	 * Final: it is set once by the constructor and has no setter.
	 */
	private final String m_linkName;
	private DocID m_docId;
	private int m_startApp = 1;
	private String m_description = "";
	private int m_linkType = 3;
	private short m_flags;
	private boolean m_inApplet = true;
	private boolean m_created;
	/**
	 * Starts as an empty string rather than null, like the description, so callers of
	 * getAttachement on a fresh spec get "" until setAttachement is called.
	 */
	private String m_attachment = "";

	public HyperlinkSpec(MarkupEntitySpec spec, PAN_CtlPoint insPt, String iconName, String linkName) {
		super(spec, insPt, iconName);
		m_linkName = linkName;
	}

	public String getLinkName() {
		return m_linkName;
	}

	public DocID getDocID() {
		return m_docId;
	}

	public void setDocID(DocID id) {
		m_docId = id;
	}

	public int getStartApp() {
		return m_startApp;
	}

	public void setStartApp(int s) {
		m_startApp = s;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String d) {
		m_description = d;
	}

	public int getLinkType() {
		return m_linkType;
	}

	public void setLinkType(int t) {
		m_linkType = t;
	}

	public short getFlags() {
		return m_flags;
	}

	public void setFlags(short f) {
		m_flags = f;
	}

	public boolean getOpenUrlInApplet() {
		return m_inApplet;
	}

	public void setOpenUrlInApplet(boolean b) {
		m_inApplet = b;
	}

	public boolean isCreated() {
		return m_created;
	}

	public void setCreated(boolean b) {
		m_created = b;
	}

	public String getAttachement() {
		return m_attachment;
	}

	public void setAttachement(String a) {
		m_attachment = a;
	}

	/**
	 * The same fixed class name is returned for every link type.
	 */
	public String getEntityClassName() {
		return "com.melsanor.markupbean.MarkupHyperlink";
	}
}
