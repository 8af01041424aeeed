/*
 * Shows a resizable window with author and modification labels above a scrolling, wrapping,
 * read-only text area. setInfo fills the title, both labels and the text in one call, and can be
 * called again to replace them.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

public class InfoDialog extends VueBasicDialog
{
  private CTextArea textArea;
  private CLabel authorLabel, modifiedLabel;

  public InfoDialog(VueFrame frame)
  {
    // No title key is passed, so the window title comes only from setInfo.
    super(frame, null);

    setResizable(true);

    textArea = GUIFactory.createTextArea();
    textArea.setLineWrap(true);
    textArea.setEditable(false);

    authorLabel = GUIFactory.createLabel();
    modifiedLabel = GUIFactory.createLabel();
  }

  /**
   * Lays out the content pane directly, without calling super.buildContent. The label grid goes on
   * top and the text in the centre, which takes any extra space when the window is resized.
   */
  protected void buildContent()
  {
    Dimension minimumSize = new Dimension(200, 150);
    // Set as the root pane's preferred size, so pack starts the window at 200x150.
    getRootPane().setPreferredSize(minimumSize);
    getContentPane().setLayout(new BorderLayout(0, 0));

    CScrollPane scrollPane = GUIFactory.createScrollPane();
    // Two columns pair each caption with its value label row by row.
    CPanel infoPanel = GUIFactory.createPanel(new StackLayout(2, 0, 10, 2));
    infoPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(2, 2, 2, 2)));

    scrollPane.setViewportView((Component) textArea);
    infoPanel.add((Component) GUIFactory.createLabel(getResourceString("AUTHOR")));
    infoPanel.add((Component) authorLabel);
    infoPanel.add((Component) GUIFactory.createLabel(getResourceString("MODIFIED")));
    infoPanel.add((Component) modifiedLabel);

    getContentPane().add((Component) infoPanel, BorderLayout.NORTH);
    getContentPane().add((Component) scrollPane, BorderLayout.CENTER);

    pack();
  }

  public void setInfo(String title, String author, String modified, String info)
  {
    setTitle(title);

    authorLabel.setText(author);
    modifiedLabel.setText(modified);

    textArea.setText(info);
    // Moves the caret to the start, so long text is shown from its top rather than scrolled to its
    // end.
    textArea.setCaretPosition(0);
  }
}
