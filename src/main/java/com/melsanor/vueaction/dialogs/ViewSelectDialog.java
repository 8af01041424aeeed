/*
 * Lists a default view entry followed by the named views in a combo box, and maps the combo
 * position back to a view. Index 0 is the default entry and view i sits at index i + 1; every
 * method here relies on this.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_VIEW;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

public class ViewSelectDialog extends VueBasicDialog {
  private CComboBox viewCombo = GUIFactory.createComboBox();
  protected PAN_VIEW[] views = null;
  protected int viewCount = 0;

  public ViewSelectDialog(VueFrame vuef) {
    super(vuef, "SELVIEW", false);
    initComponents();
    center();
  }

  protected void initComponents() {
    viewCombo = GUIFactory.createComboBox();
    viewCombo.setMaximumRowCount(3);
  }

  public void buildContent() {
    super.buildContent();

    CPanel cp = GUIFactory.createPanel(new BorderLayout());
    cp.setBorder(GUIFactory.createEmptyBorder(new Insets(0, 0, 50, 0)));
    cp.add((Component) viewCombo);
    setMainComponent(cp);
  }

  /**
   * Each call appends entries without clearing the combo; null views give only the default entry.
   */
  public void setViews(PAN_VIEW[] views) {
    this.views = views;
    this.viewCount = (this.views == null) ? 0 : this.views.length;

    this.viewCombo.addItem(getResourceString("DEFVIEW"));
    for (int i = 0; i < this.viewCount; i++) {
      this.viewCombo.addItem(this.views[i].getName());
    }
  }

  public void selectView(PAN_VIEW view) {
    boolean viewFound = false;
    int i = 0;
    // Names are compared ignoring case, and the first match wins. A view with no match selects the
    // default entry. The view argument must not be null.
    while (i < this.viewCount) {
      if (view.getName().equalsIgnoreCase(this.views[i].getName())) {
        viewFound = true;
        break;
      }
      i++;
    }

    if (viewFound)
      this.viewCombo.setSelectedIndex(i + 1);
    else
      this.viewCombo.setSelectedIndex(0);
  }

  /**
   * Returns null for the default entry and also when nothing is selected, where the index is -1.
   */
  public PAN_VIEW getSelectedView() {
    return this.viewCombo.getSelectedIndex() <= 0 ? null : this.views[this.viewCombo.getSelectedIndex() - 1];
  }

  /**
   * Gives -1 for the default entry and -2 when nothing is selected.
   */
  public int getSelectedViewIndex() {
    return this.viewCombo.getSelectedIndex() - 1;
  }
}
