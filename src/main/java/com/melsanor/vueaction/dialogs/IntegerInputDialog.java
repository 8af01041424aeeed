/*
 * Asks the user for a whole number in a text field and accepts it only if it is at least 1 and,
 * when a positive maximum was given, not above that maximum. The OK button and Enter in the field
 * both run the same check. The check either shows a warning and keeps the dialog open, or marks
 * the dialog accepted and closes it. Read the result with getValue after acceptance.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.gui.border.CTitledBorder;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;

public class IntegerInputDialog extends VueBasicDialog {
  private static final int COLUMNS = 15;
  CButton okButton;
  CButton cancelButton;
  CPanel panel;
  CTextField textField;
  private String labelKey = null;
  int value = 0;
  /**
   * Zero or a negative value means there is no upper bound.
   */
  private int maxValue = 0;

  public IntegerInputDialog(VueFrame vuef, String dialogTitleKey, String labelKey, int maxValue) {
    super(vuef, dialogTitleKey, false);
    this.labelKey = labelKey;
    this.maxValue = maxValue;
    initComponents();
    center();
  }

  protected void initComponents() {
    panel = GUIFactory.createPanel(new StackLayout(1));
    textField = GUIFactory.createTextField();

  }

  public void buildContent() {
    super.buildContent();
    CTitledBorder b = GUIFactory.createTitledBorder(" " + getResourceString(labelKey) + " ");
    panel.setBorder(b);
    textField.setColumns(15);
    textField.setFont(new Font("SansSerif", Font.PLAIN, 12));
    // The focus adapter selects the whole text, so typing replaces the current number.
    textField.addFocusListener(new TextFieldFocusAdapter(this));
    textField.addActionListener(this);
    panel.add((Component) textField);
    setMainComponent(panel);
  }

  public void setValue(int val) {
    value = val;
    textField.setText(new Integer(value).toString());
  }

  public int getValue() {
    return value;
  }

  /**
   * Id 0 is OK; every other id keeps the base dialog behavior.
   */
  protected void buttonPressed(int id) {
    switch (id) {
    case 0: { // Ok
      submitValue();
      break;
    }
    default: {
      super.buttonPressed(id);
      break;
    }
    }
  }

  protected void dialogAction(ActionEvent event) {
    Object source = event.getSource();
    if (source == textField) {
      submitValue();
    }
  }

  private void submitValue() {
    try {
      // Non-numeric text throws here and ends in the ASKINT warning. With maxValue 10, entering 0
      // gives the positive-integer warning, and entering 12 gives the range warning for 1 to 10.
      value = new Integer(textField.getText()).intValue();
      if (value < 1) {
        showWarning("ASKPOSITIVEINTEGER");
      }
      else if (this.maxValue > 0 && value > this.maxValue) {
        showFormattedWarning("ENTERRANGEINT", new String[] { "1", "" + this.maxValue });
      }
      else {
        setAccepted(true);
        close();
      }

    }
    catch (Exception e) {
      showWarning("ASKINT");
    }
  }
}
