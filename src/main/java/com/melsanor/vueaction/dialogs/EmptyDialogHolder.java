package com.melsanor.vueaction.dialogs;

/**
 * Empty class.
 */
class EmptyDialogHolder {
}
