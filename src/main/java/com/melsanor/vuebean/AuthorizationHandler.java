package com.melsanor.vuebean;

import com.melsanor.core.Authorization;
import com.melsanor.core.GUIElement;

/** Asks the user for what a server needs to let a document be opened. */
public interface AuthorizationHandler
{
    /** The user's answer to the form, null when cancelled. */
    Authorization authorize(GUIElement[] elements);

    /** The password of a protected document, null when cancelled. */
    String getPasswordFromUser();
}
