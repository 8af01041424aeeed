package com.melsanor.smaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CColorChooser;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;

/** Modal colour chooser with OK and Cancel; isAccepted tells whether OK closed it. */
public class SMVueColorDialog extends VueBasicDialog {
    private final CColorChooser m_chooser = GUIFactory.createColorChooser();

    public SMVueColorDialog(VueFrame frame) {
        super(frame, "COLOR");
    }

    protected void buildContent() {
        super.buildContent();
        // The chooser is built with the dialog and not here, so setColor may be called before the
        // content exists.
        setContent(m_chooser);
    }

    /** Starts from the colour; null (no common colour) keeps the chooser's own. */
    public void setColor(Color color) {
        if (color != null)
            m_chooser.setColor(color);
    }

    public Color getColor() {
        // Returns the chooser's colour whichever button closed the dialog; callers check
        // isAccepted first.
        return m_chooser.getColor();
    }
}
