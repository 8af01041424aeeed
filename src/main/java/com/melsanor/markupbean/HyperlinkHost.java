package com.melsanor.markupbean;

/** Marks an entity that carries a hyperlink. */
public interface HyperlinkHost {
}
