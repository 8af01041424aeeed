/*
 * Makes a follower's 2D view track the layer set named by remote model event 20. The event applies
 * only when this bean is not the controller, the view is locked and the current page is not 3D.
 * Every other event does nothing, and the three other callbacks do nothing.
 */
package com.melsanor.collaboration;

import com.melsanor.collaboration.event.RemoteEventListener;
import com.melsanor.core.CheckPoint;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.vuebean.Vue2DController;

/** Applies the controller's layer set (model event 20, by its name) to a 2D page while the view is locked; ModelUpdater applies the rest. */
class ModelEventListener implements RemoteEventListener
{
    private final CollaborationBean m_clb;

    ModelEventListener(CollaborationBean clb)
    {
        m_clb = clb;
    }

    public void onRemoteEvent(RemoteEvent event)
    {
        if (event instanceof RemoteModelEvent && event.getEvent() == 20 && !m_clb.isController() && m_clb.isViewLocked()
            && !m_clb.getVueBean().is3dPage()) {
            String name = (String) event.getParameter();
            Vue2DController controller = m_clb.getVueBean().getController().get2DController();
            // A null name skips the lookup and passes null to both calls.
            controller.applyLayerSet(name == null ? null : controller.getLayerSet(name));
            controller.setCurrentLayerSet(name);
        }
    }

    public void onSessionUpdate(CollaborationSessionInfo info)
    {
    }

    public void processCheckPoint(CheckPoint checkPoint)
    {
    }

    public void processPendingEvents()
    {
    }
}
