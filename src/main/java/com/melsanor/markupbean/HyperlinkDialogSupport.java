package com.melsanor.markupbean;

/** Marks the dialog that edits a hyperlink entity. */
public interface HyperlinkDialogSupport {
}
