/*
 * A non-modal dialog for picking a font family, size and bold/italic style. It keeps the current
 * choice both as a CFont and as the three fields that font was built from. The constructor creates
 * the controls; buildContent lays them out and registers the dialog as their listener. After that,
 * every control change in dialogAction rebuilds the font from the fields and shows it on the
 * sample label. applyFont and setFont push an existing font into the fields and controls, and
 * setLocked disables editing.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.StringUtil;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

public class FontChooserDialog extends VueBasicDialog
{
  /**
   * Read in buildContent, so setLocked must run before the content is built for the second button
   * to be disabled.
   */
  private boolean readOnly = false;

  /**
   * Kept as strings because they fill the combo directly; selectSize and dialogAction parse them
   * back to integers.
   */
  String[] sizeOptions = {"8", "9", "10", "11", "12", "14", "16", "18",
    "20", "22", "24", "26", "28", "36", "48", "72"};

  String[] fontNames = Graphics2DFactory.getFontList();

  int fontSize = 12;
  String fontName = "Dialog";
  int fontStyle = Font.PLAIN;

  /**
   * The initial font, Dialog plain 12, is built from the defaults above. Field initialisers run
   * before the constructor body, so initComponents can already show it on the sample label.
   */
  CFont font = Graphics2DFactory.createFont(fontName,
    fontStyle, fontSize);

  CComboBox fontCombo;
  CComboBox sizeCombo;
  CLabel fontLabel, sizeLabel;
  CCheckBox boldBox, italicBox;

  CPanel samplePanel;
  CLabel sampleLabel;
  CPanel stylePanel;
  CPanel sampleContainer;

  public FontChooserDialog(VueFrame guiController)
  {
    super(guiController, "FONT", false);

    initComponents();
    center();
  }

  protected void initComponents()
  {
    samplePanel = GUIFactory.createPanel();
    Dimension samplePanelSize = new Dimension(200, 80);
    samplePanel.setPreferredSize(samplePanelSize);
    samplePanel.setMaximumSize(samplePanelSize);
    stylePanel = GUIFactory.createPanel(new StackLayout(2));
    sampleContainer = GUIFactory.createPanel(new StackLayout(1));

    fontCombo = GUIFactory.createComboBox(fontNames);
    fontCombo.setMaximumRowCount(8);
    sizeCombo = GUIFactory.createComboBox(sizeOptions);
    sizeCombo.setMaximumRowCount(6);

    fontLabel = createResourceLabel("FONT");
    sizeLabel = createResourceLabel("SIZE");
    boldBox = GUIFactory.createCheckBox();
    boldBox.setText(getResourceString("BOLD"));
    boldBox.setActionCommand(getResourceString("BOLD"));
    italicBox = GUIFactory.createCheckBox();
    italicBox.setText(getResourceString("ITALIC"));
    italicBox.setActionCommand(getResourceString("ITALIC"));
    sampleLabel = createResourceLabel("SMPLTEXT");
    sampleLabel.setFont((Font) font);
  }

  protected void buildContent()
  {
    super.buildContent();

    // Guards against a missing button array or a missing second button, then disables that button
    // in read-only mode.
    if(readOnly && getButtons() != null && getButtons()[1] != null)
    {
      getButtons()[1].setEnabled(false);
    }

    fontCombo.addActionListener(this);
    fontCombo.setEditable(false);
    sizeCombo.addActionListener(this);
    sizeCombo.setEditable(false);
    boldBox.addActionListener(this);
    italicBox.addActionListener(this);

    // font style
    stylePanel.setBorder(GUIFactory.createTitledBorder(" " + getResourceString("STYLE") + ": "));

    //sample
    sampleContainer.setBorder(GUIFactory.createTitledBorder(" " + getResourceString("SAMPLE") + ": "));

    stylePanel.add((Component) boldBox);
    stylePanel.add((Component) italicBox);

    samplePanel.add((Component) sampleLabel);
    sampleContainer.add((Component) samplePanel);

    CPanel main = GUIFactory.createPanel(new StackLayout(1, 5, 3, 3));
    main.add((Component) fontLabel);
    main.add((Component) fontCombo);
    main.add((Component) sizeLabel);
    main.add((Component) sizeCombo);
    main.add((Component) stylePanel);
    main.add((Component) sampleContainer);

    setContent(main);
  }

  /**
   * The cast relies on the factory returning CFont objects that are java.awt.Font instances; the
   * sample label uses the same cast.
   */
  public Font getFont() {
    return (Font) font;
  }

  public CFont getCFont() {
    return font;
  }

  public void setFont(Font f) {
    applyFont(Graphics2DFactory.createFont(f));
  }

  /**
   * All three fields are overwritten together because dialogAction rebuilds the font from them. A
   * stale field would change the font on the next control change.
   */
  public void applyFont(CFont f) {
    font = f;
    fontSize = f.getSize();
    fontName = f.getName();
    fontStyle = f.getStyle();

    boldBox.setSelected(f.isBold());
    italicBox.setSelected(f.isItalic());
    fontCombo.setSelectedItem(f.getName());
    selectSize(f.getSize());
    sampleLabel.setFont((Font) font);
  }

  public void setLocked(boolean b) {
    readOnly = b;
    // Disables the controls immediately, while the second button is handled later in buildContent.
    if(b)
    {
      fontCombo.setEnabled(false);
      sizeCombo.setEnabled(false);
      boldBox.setEnabled(false);
      italicBox.setEnabled(false);
    }
  }

  // selects the smallest listed size not below curSize; nothing is selected if none fits
  private void selectSize(int curSize)
  {
    // For example, curSize 13 selects "14" and 12 selects "12". A size of 80 matches no option, so
    // the combo keeps its previous selection.
    for (int i = 0; i < sizeOptions.length; i++)
    {
      if (curSize <= StringUtil.safeParseInt(sizeOptions[i]))
      {
        sizeCombo.setSelectedItem(sizeOptions[i]);
        break;
      }
    }
  }

  protected void onButtonPressed(int buttonID)
  {
    switch (buttonID) {
      default:
        super.onButtonPressed(buttonID);
    }
  }

  protected void dialogAction(ActionEvent ae)
  {
    Object source = ae.getSource();

    if (source == sizeCombo)
    {
      // The selected item is one of the numeric strings in sizeOptions, so "14" parses to 14.
      // Family and style carry over from the fields.
      fontSize = new Integer((String)sizeCombo.getCSelectedItem()).intValue();
      font = Graphics2DFactory.createFont(fontName, fontStyle, fontSize);
      sampleLabel.setFont((Font) font);
    }

    if (source == fontCombo)
    {
      // A family change keeps the current style and size.
      fontName = (String)fontCombo.getCSelectedItem();
      font = Graphics2DFactory.createFont(fontName, fontStyle, fontSize);
      sampleLabel.setFont((Font) font);
    }

    if(source == boldBox || source == italicBox)
    {
      // Font.PLAIN is 0 and adds nothing. With both boxes checked the result is BOLD|ITALIC, value
      // 3; with neither checked it is 0, plain.
      fontStyle = Font.PLAIN |
                  (boldBox.isSelected() ? Font.BOLD : Font.PLAIN) |
                  (italicBox.isSelected()? Font.ITALIC : Font.PLAIN);
      font = Graphics2DFactory.createFont(fontName, fontStyle, fontSize);
      sampleLabel.setFont((Font) font);
    }
  }
}
