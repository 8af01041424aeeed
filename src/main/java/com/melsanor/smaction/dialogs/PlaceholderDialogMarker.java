/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.melsanor.smaction.dialogs;

class PlaceholderDialogMarker {
}
