/*
 * When focus arrives, moves the caret to the start and then selects all text in the dialog's
 * package-visible field, so typing replaces the old number.
 */
package com.melsanor.vueaction.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TextFieldFocusAdapter extends FocusAdapter {

  private final IntegerInputDialog dialog;

  TextFieldFocusAdapter(IntegerInputDialog dialog) {
    this.dialog = dialog;
  }

  public void focusGained(FocusEvent e) {
    dialog.textField.setCaretPosition(0);
    dialog.textField.selectAll();
  }

}
