package com.melsanor.vueframe;

import com.melsanor.core.DocID;
import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

/**
 * Opens a document in the frame's active bean, which the caller has put into the opening state,
 * and makes the bean idle again.
 */
class OpenArchiveTask extends Job {
    private final VueFrame m_frame;
    private final DocID m_docID;
    private final VueBean m_bean;

    OpenArchiveTask(VueFrame frame, String name, DocID docID, VueBean bean) {
        super(name);
        m_frame = frame;
        m_docID = docID;
        m_bean = bean;
    }

    public void doWork() {
        try {
            m_frame.getController2().openDocument(m_docID, false);
        } finally {
            m_bean.setState("CLIENT_IDLE", "STATE_OPENING");
        }
    }
}
