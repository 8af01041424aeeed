/*
 * Draws a localized sample string in the font currently selected in the owning font chooser,
 * centered on a white background. The owner's selected font is read again on every paint and size
 * request, so a new choice shows on the next repaint or layout.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.core.PAN_CtlDimensions;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Preview panel displaying sample text rendered in a graphics 2D canvas.
 */
class SamplePreview extends Component {
  private String sampleText;
  private final FontChooserDialog owner;

  SamplePreview(FontChooserDialog owner) {
    this.owner = owner;

    String localized = Resources.loadMrkDialogString("SAMPLE");
    // A missing resource string falls back to the built-in sample.
    if (localized == null) {
      localized = "AaBbYyZz123...";
    }
    sampleText = localized;
  }

  public void paint(Graphics g) {
    CGraphics2D graphics = Graphics2DFactory.createGraphics2D(g);

    Dimension size = getSize();
    graphics.setColor(Color.white);
    // The whole area is cleared first so no earlier sample stays visible.
    graphics.fillRect(0.0, 0.0, size.width, size.height);

    graphics.setFont(owner.getSelectedFont());
    graphics.setColor(Color.black);
    graphics.drawText(sampleText, size.width / 2, size.height / 2, 5, 2);
  }

  public Dimension getPreferredSize() {
    PAN_CtlDimensions textSize = owner.getSelectedFont()
        .getTextMetrics(sampleText).getTextDimensions();

    Component parent = getParent();
    Dimension parentSize = parent == null ? new Dimension(0, 0) : parent.getSize();

    // Each side takes the larger of text and parent size; for example, 80x14 text in a 200x40
    // parent gives 200x40, and with no parent the text size alone is used.
    int width = Math.max((int) textSize.getWidth(), parentSize.width);
    int height = Math.max((int) textSize.getHeight(), parentSize.height);

    return new Dimension(width, height);
  }
}
