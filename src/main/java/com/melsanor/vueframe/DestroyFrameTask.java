package com.melsanor.vueframe;

/** Releases the views of a closing child frame, disposes it and releases its UI. */
class DestroyFrameTask implements Runnable {
    private final VueFrame m_frame;

    DestroyFrameTask(VueFrame frame) {
        m_frame = frame;
    }

    public void run() {
        // The views are released before the frame is disposed.
        VueFrame.clearViewsOf(m_frame);
        // false also releases the child frame's UI.
        VueFrame.disposeOf(m_frame, false);
    }
}
