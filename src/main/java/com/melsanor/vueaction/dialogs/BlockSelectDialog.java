/*
 * Builds a dialog whose combo box lists a fixed drawing entry followed by block names, and reports
 * the chosen entry as a combo index. initComponents must run before buildContent or
 * populateBlocks, because both of them use the combo it creates.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_BLOCK;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

public class BlockSelectDialog extends VueBasicDialog {
  private CComboBox blockCombo;

  public BlockSelectDialog(VueFrame vuef) {
    super(vuef, "SELBLOCK", false);
    initComponents();
  }

  protected void initComponents() {
    blockCombo = GUIFactory.createComboBox();
    blockCombo.setMaximumRowCount(3);
  }

  public void buildContent() {
    super.buildContent();

    CPanel cp = GUIFactory.createPanel(new BorderLayout());
    cp.setBorder(GUIFactory.createEmptyBorder(new Insets(0, 0, 50, 0)));
    cp.add((Component) blockCombo);
    setMainComponent(cp);
  }

  /**
   * Combo index 0 is always the drawing entry, and block k sits at index k + 1. Each call appends
   * entries without clearing earlier ones.
   */
  public void populateBlocks(PAN_BLOCK[] blocks) {
    int nb = countNamedBlocks(blocks);

    blockCombo.addItem(getResourceString("DRAWING"));
    for (int i = 0; i < nb; i++)
      blockCombo.addItem(blocks[i].getName());
  }

  /**
   * Returns one past the index of the last block with a non-blank name, so trailing unnamed blocks
   * are dropped while earlier unnamed ones stay; names "A", "", "B", " " give 3. Null input gives
   * 0, which leaves only the drawing entry.
   */
  private int countNamedBlocks(PAN_BLOCK[] blocks) {
    if (blocks == null)
      return 0;
    for (int i = blocks.length - 1; i >= 0; i--) {
      String name = blocks[i].getName();
      if ((name != null) && (name.trim().length() > 0))
        return i + 1;
    }
    return 0;
  }

  /**
   * -1 maps to the drawing entry; any other value is used directly as a combo index, so the caller
   * must allow for the drawing entry at 0.
   */
  public void setSelectedBlock(int idx) {
    if (idx == -1)
      blockCombo.setSelectedIndex(0);
    else
      blockCombo.setSelectedIndex(idx);
  }

  public int getSelectedBlockIndex() {
    return blockCombo.getSelectedIndex();
  }
}
