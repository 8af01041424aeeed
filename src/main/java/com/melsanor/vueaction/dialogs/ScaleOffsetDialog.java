package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Util;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vueframe.CompareInternalFrame;
import com.melsanor.vueframe.VueFrame;

import java.text.ParseException;

/**
 * Modeless dialog of a compare view: the offsets and the scale that place the second document
 * over the first one. OK hands them to the compare bean.
 */
public class ScaleOffsetDialog extends VueBasicDialog {

    private final CompareVueBean m_compare;
    private final CTextField m_x = GUIFactory.createTextField();
    private final CTextField m_y = GUIFactory.createTextField();
    private final CTextField m_scale = GUIFactory.createTextField();

    public ScaleOffsetDialog(VueFrame frame) {
        super(frame, "SCALE", false);
        setModal(false);
        // The active view must be a compare frame, or the cast fails.
        m_compare = ((CompareInternalFrame) frame.getActiveView()).getCompareBean();
        m_x.setText(formatNumber(m_compare.getXOffset()));
        m_y.setText(formatNumber(m_compare.getYOffset()));
        m_scale.setText(formatNumber(m_compare.getScale()));
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 5, 5));
        panel.add(createLabeledField("XOFFSET", m_x));
        panel.add(createLabeledField("YOFFSET", m_y));
        panel.add(createLabeledField("SCALE", m_scale));
        setContent(panel);
    }

    /** OK applies the values; a value that is not a number (or a scale not above 0) keeps the dialog open. */
    protected void buttonPressed(int index) {
        if (index == 0) {
            try {
                double scale = Util.parseDouble(m_scale.getText());
                // A scale of 0 or below gets the same warning as text that does not parse.
                if (scale <= 0)
                    throw new ParseException(m_scale.getText(), 0);
                // The bean takes the scale first, then x and y.
                m_compare.setScaleOffset(scale, Util.parseDouble(m_x.getText()), Util.parseDouble(m_y.getText()));
            } catch (ParseException e) {
                showWarning("ASKVALUE");
                return;
            }
        }
        // Other buttons, and OK once the values are applied, go on to the default handling.
        super.buttonPressed(index);
    }
}
