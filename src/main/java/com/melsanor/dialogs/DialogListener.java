package com.melsanor.dialogs;

/**
 * Source of the properties the document dialogs (open, browse, search) ask for.
 */
public interface DialogListener extends PropertyLoader {
}
