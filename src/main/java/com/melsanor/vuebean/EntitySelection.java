package com.melsanor.vuebean;

import com.melsanor.common.EcadConfiguration;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DSelector;
import com.melsanor.jvue2d.impl.EcadModel;
import com.melsanor.util.Util;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Entities of a bean's 2D page: its selection, told to the model listeners (event 9, target the
 * entities, argument the tag), or its highlight, which the server draws into the page in the ECAD
 * selection colour (the page is fetched again).
 */
public class EntitySelection implements Vue2DSelector
{
    private final VueBean m_bean;
    private final boolean m_highlight;
    private Vue2DEntity[] m_entities;

    EntitySelection(VueBean bean, boolean highlight)
    {
        m_bean = bean;
        m_highlight = highlight;
    }

    public synchronized Vue2DEntity[] get()
    {
        return m_entities;
    }

    public void set(Vue2DEntity[] entities, String tag)
    {
        // Only the field is locked. Listener notification and server calls run outside the lock.
        synchronized (this)
        {
            m_entities = entities;
        }
        if (!m_highlight)
        {
            m_bean.getVueEventBroadcaster().notifyListeners(new VueModelEvent(9, m_bean, entities, tag));
            return;
        }
        // The previous highlight is always cleared, so null or an empty array removes it.
        m_bean.call("fileClearEntityHighlight", null);
        if (entities != null && entities.length > 0)
        {
            EcadConfiguration config = new EcadConfiguration();
            if (m_bean.getProfile() != null)
                config.setProfile(m_bean.getProfile());
            PAN_CtlShowEntity[] shown = new PAN_CtlShowEntity[entities.length];
            for (int i = 0; i < shown.length; i++)
                shown[i] = new PAN_CtlShowEntity(EcadModel.getHandle(entities[i]), Util.jToWinRGB(config.getSelectionColor()));
            m_bean.call("fileAddEntityHighlight", new Object[] {shown});
        }
        // Forced, so the page is fetched again with the highlight the server drew.
        m_bean.regenerate(true);
    }

    /** Highlights the entities (null: none). */
    public void set(Vue2DEntity[] entities)
    {
        set(entities, null);
    }
}
