package com.melsanor.vueframe;

/** Lays out the normal view again once the compare view has gone (runs on the GUI thread). */
class CompareExitTask implements Runnable {
    private final VueFrame m_frame;

    CompareExitTask(VueFrame frame) {
        m_frame = frame;
    }

    public void run() {
        AbstractInternalFrame view = m_frame.getActiveView();
        // With no active view after the exit there is nothing to lay out.
        if (view != null)
            view.endShow();
    }
}
