package com.melsanor.util;

import com.melsanor.core.DocID;

/** Lets the user pick a document. */
public interface FileBrowser
{
    /** The picked document, or null when the user cancels. */
    DocID browse();
}
