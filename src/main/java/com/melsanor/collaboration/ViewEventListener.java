package com.melsanor.collaboration;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.collaboration.event.RemoteEventListener;
import com.melsanor.core.CheckPoint;
import com.melsanor.core.ClbBeanID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteViewEvent;
import com.melsanor.vuebean.VueBean;

import java.util.Vector;

/**
 * Follows the controller's view: applies its document, page, view range, rotation and flip to
 * the bean while the view is locked, and passes every remote view event on as collaboration
 * event 8. Page and view events that come before the bean shows a document wait for it.
 */
class ViewEventListener implements RemoteEventListener
{
    private final CollaborationBean m_clb;
    /**
     * Page, view range and rotation events (7001 to 7003) that arrived while the bean had no file
     * info, in arrival order.
     */
    private final Vector m_pending = new Vector();

    ViewEventListener(CollaborationBean clb)
    {
        m_clb = clb;
    }

    public void onRemoteEvent(RemoteEvent event)
    {
        if (!(event instanceof RemoteViewEvent)) {
            return;
        }
        // Only a locked non-controller applies the event, but every view event is broadcast below
        // either way.
        if (!m_clb.isController() && m_clb.isViewLocked()) {
            apply((RemoteViewEvent) event);
        }
        m_clb.getClbEventBroadcaster().notifyListeners(new CollaborationEvent(8, this, event));
    }

    private void apply(RemoteViewEvent event)
    {
        VueBean bean = m_clb.getVueBean();
        Object parameter = event.getParameter();
        // Document change: compared as DocID strings so the same document is not set again; it is
        // never held back.
        if (event.getEvent() == 7000) {
            if (!parameter.equals(DocID.toDocIDString(bean.getDocID()))) {
                bean.setFile(DocID.parseDocID((String) parameter));
            }
            return;
        }
        // Other codes are only broadcast, never applied.
        if (event.getEvent() < 7001 || event.getEvent() > 7003) {
            return;
        }
        // No file info yet: the event waits for processPendingEvents.
        if (bean.getFileInfo() == null) {
            m_pending.addElement(event);
            return;
        }
        switch (event.getEvent()) {
        case 7001:
            bean.setPage(((Integer) parameter).intValue());
            break;
        case 7002:
            bean.setViewExtents((PAN_CtlRange) parameter);
            break;
        case 7003:
            // The parameter is an int array: rotation at 0, flip at 1.
            bean.setRotate(((int[]) parameter)[0]);
            bean.setFlip(((int[]) parameter)[1]);
            break;
        }
    }

    /** Takes up the view events of the bean's current page in the session's checkpoint. */
    public void onSessionUpdate(CollaborationSessionInfo info)
    {
        // The controller's own view is the source, so it replays nothing.
        if (m_clb.isController()) {
            return;
        }
        CheckPoint checkPoint = info.getCheckPoint();
        ClbBeanID id = m_clb.getClbBeanID();
        // Only the events of this bean's current page in the checkpoint are replayed.
        RemoteEvent[] events = checkPoint.getRemoteModelViewEvents(id, checkPoint.getCurrentPage(id));
        for (int i = 0; events != null && i < events.length; i++) {
            onRemoteEvent(events[i]);
        }
    }

    public void processCheckPoint(CheckPoint checkPoint)
    {
    }

    public void processPendingEvents()
    {
        // The list is copied and cleared before applying, so an event held back again lands in a
        // fresh list and this loop still ends.
        Object[] events = m_pending.toArray();
        m_pending.removeAllElements();
        for (int i = 0; i < events.length; i++) {
            apply((RemoteViewEvent) events[i]);
        }
    }
}
