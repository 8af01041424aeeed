/*
 * Lets the user edit the x, y and z of a point in three text fields. setPoint fills the fields
 * from a point. OK, or Enter in any field, parses all three; only when every field is numeric does
 * it store a new point, mark the dialog accepted and close. A parse failure shows a message box
 * and keeps the dialog open.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class PointDialog extends VueBasicDialog {
  private static final int COLUMNS = 15;
  CLabel enterLabel;
  CLabel xLabel;
  CLabel yLabel;
  CLabel zLabel;
  CTextField xField;
  CTextField yField;
  CTextField zField;
  /**
   * Holds the point given to setPoint until a successful submit replaces it with a new object; it
   * stays null if neither happens.
   */
  PAN_CtlPoint point = null;

  public PointDialog(VueFrame vuef) {
    super(vuef, "VPOINT", false);
    initComponents();
    center();
  }

  protected void initComponents() {
    enterLabel = createLabel("ENTER");
    xLabel = createLabel("X");
    yLabel = createLabel("Y");
    zLabel = createLabel("Z");
    xField = GUIFactory.createTextField();
    yField = GUIFactory.createTextField();
    zField = GUIFactory.createTextField();
  }

  public void buildContent() {
    super.buildContent();
    xField.setColumns(15);
    xField.addActionListener(this);
    yField.setColumns(15);
    yField.addActionListener(this);
    zField.setColumns(15);
    zField.addActionListener(this);
    CPanel cp = GUIFactory.createPanel(new StackLayout(2, 5, 5, 5));
    cp.setBorder(null);
    cp.add((Component) xLabel);
    cp.add((Component) xField);
    cp.add((Component) yLabel);
    cp.add((Component) yField);
    cp.add((Component) zLabel);
    cp.add((Component) zField);
    CPanel p = GUIFactory.createPanel(new StackLayout(1, 5, 5, 5));
    p.add((Component) enterLabel);
    p.add((Component) cp);
    setMainComponent(p);
  }

  /**
   * The point must not be null. Setting the caret to 0 keeps the start of each number visible in
   * the 15-column fields.
   */
  public void setPoint(PAN_CtlPoint point) {
    this.point = point;
    xField.setText(formatNumber(point.x));
    yField.setText(formatNumber(point.y));
    zField.setText(formatNumber(point.z));
    xField.setCaretPosition(0);
    yField.setCaretPosition(0);
    zField.setCaretPosition(0);

  }

  public PAN_CtlPoint getPoint() {
    return point;
  }

  protected void buttonPressed(int id) {
    switch (id) {
    case 0: { // Ok
      submitPoint();
      break;
    }
    default: {
      super.buttonPressed(id);
      break;
    }
    }
  }

  /**
   * Enter in any of the three fields submits all of them, not just the field that fired.
   */
  protected void dialogAction(ActionEvent event) {
    Object source = event.getSource();
    if (source == xField) {
      submitPoint();
    }
    if (source == yField) {
      submitPoint();
    }
    if (source == zField) {
      submitPoint();
    }
  }

  private void submitPoint() {
    try {
      // A field that fails to parse throws before setAccepted and close run, so point keeps its
      // previous value.
      point = new PAN_CtlPoint(Util.parseDouble(xField.getText()), Util.parseDouble(yField.getText()), Util
          .parseDouble(zField.getText()));
      setAccepted(true);
      close();
    }
    catch (Exception e) {
      String optTitleBarKey = "JVUE_SHORTNAME";
      String optMessageKey = "ENTERNUM";
      Resources.loadString(optTitleBarKey);
      // The message text comes from the ENTERNUM resource and is shown over the parent component.
      GUIFactory.createOptionPane().showMessageDialog(getParentComponent(), getResourceString(optMessageKey), "JVue", 2);
    }
  }
}
