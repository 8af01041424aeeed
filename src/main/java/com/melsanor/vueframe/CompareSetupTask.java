package com.melsanor.vueframe;

import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;

/** Shows the compare view in the frame (runs on the GUI thread). */
class CompareSetupTask implements Runnable {
    private final VueFrame m_frame;
    private final CompareInternalFrame m_iframe;

    /**
     * left, right and compare are not kept; the view given already holds its beans.
     */
    CompareSetupTask(VueFrame frame, CompareInternalFrame iframe, VueBean left, VueBean right, CompareVueBean compare) {
        m_frame = frame;
        m_iframe = iframe;
    }

    public void run() {
        m_frame.addView(m_iframe);
    }
}
