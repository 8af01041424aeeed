package com.melsanor.vueframe;

/** Releases the views of a closing top-level frame and disposes it, keeping its UI for reuse. */
class DestroyViewsTask implements Runnable {
    private final VueFrame m_frame;

    DestroyViewsTask(VueFrame frame) {
        m_frame = frame;
    }

    public void run() {
        VueFrame.clearViewsOf(m_frame);
        // The views are released first; true keeps the frame's UI for the next use.
        VueFrame.disposeOf(m_frame, true);
    }
}
