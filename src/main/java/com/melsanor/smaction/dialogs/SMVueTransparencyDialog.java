/*
 * Shows a non-modal dialog whose slider, limited to the real range 0 to 1, edits the transparency
 * of the action. setTransparency pushes a value into the slider from outside, and stateChanged
 * sends the user's changes back to the action. The m_setting flag is shared between them so that
 * values set from outside are not echoed back to the action.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CSlider;
import com.melsanor.gui.GUIFactory;
import com.melsanor.smaction.SMActionTransparency;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.util.EventObject;

/** Modeless slider of the opacity (0 clear, 1 opaque) the action gives the selection. */
public class SMVueTransparencyDialog extends VueBasicDialog implements CChangeListener {
    private final SMActionTransparency m_action;
    private final CSlider m_slider = GUIFactory.createSlider();
    /**
     * True only while setTransparency moves the slider.
     */
    private boolean m_setting;

    public SMVueTransparencyDialog(VueFrame frame, SMActionTransparency action) {
        super(frame, "TRANSPARENT", new String[] { "CLOSE" }, null, false);
        m_action = action;
        setModal(false);
        m_slider.setRealRange(0, 1);
        m_slider.addChangeListener(this);
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new BorderLayout());
        panel.add(createLabel("MIN_LABEL"), BorderLayout.WEST);
        panel.add(createLabel("MAX_LABEL"), BorderLayout.EAST);
        panel.add(m_slider, BorderLayout.SOUTH);
        setContent(panel);
    }

    /** Shows the opacity of the selection. */
    public void setTransparency(double alpha) {
        // Without the flag, setRealValue would fire stateChanged and hand the action the value it
        // had just reported.
        m_setting = true;
        m_slider.setRealValue(alpha);
        m_setting = false;
    }

    public void stateChanged(EventObject e) {
        // Events sent while the slider is still adjusting are skipped, so a drag reaches the
        // action once, at release.
        if (!m_setting && !m_slider.getValueIsAdjusting())
            m_action.setTransparency(m_slider.getRealValue());
    }
}
