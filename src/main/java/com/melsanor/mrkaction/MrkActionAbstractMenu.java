/*
 * Base for markup menu actions. It adds the action to the frame's markup event broadcaster on
 * register and removes it on unregister. It reads and writes the entity spec of the selected
 * markup entity, or the bean's own spec when nothing is selected. It maps markup events to the
 * enabled state and to data refresh. Subclasses supply actionPerformed and may override
 * updateData, which runs on markup event 4.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.markupbean.event.MarkupEventListener;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionAbstractMenu;

import java.awt.event.ActionEvent;

public abstract class MrkActionAbstractMenu extends VueActionAbstractMenu implements MarkupEventListener
{

    public void register()
    {
        super.register();
        getFrame().getMarkupBroadcaster().addMarkupEventListener(this);
    }

    public void unregister()
    {
        super.unregister();
        getFrame().getMarkupBroadcaster().removeMarkupEventListener(this);
    }

    /**
     * Returns null with a debug message when no markup bean is open. Otherwise it returns the
     * selected entity's spec, or the bean's general spec if no entity is selected.
     */
    protected final MarkupEntitySpec getEntitySpec()
    {
        MarkupEntitySpec entitySpec = null;
        MarkupBean bean = getMarkupBean();

        if (bean == null)
        {
            Messages.debugMsg("no markup bean");
            return entitySpec;
        }

        MarkupEntity entity = bean.selectionGetEntity();

        if (entity == null)
        {
            entitySpec = bean.getMarkupEntitySpec();
        }
        else
        {
            entitySpec = bean.getMarkupEntitySpec(entity);
        }

        return entitySpec;
    }

    /**
     * Mirrors getEntitySpec, so a spec is written back to the same target it would be read from.
     */
    protected final void setEntitySpec(MarkupEntitySpec spec)
    {
        MarkupBean bean = getMarkupBean();

        if (bean == null)
        {
            Messages.debugMsg("no markup bean");
            return;
        }

        MarkupEntity entity = bean.selectionGetEntity();

        if (entity == null)
        {
            bean.setMarkupEntitySpec(spec);
        }
        else
        {
            bean.setMarkupEntitySpec(entity, spec);
        }
    }

    public abstract void actionPerformed(ActionEvent actionevent);

    /**
     * Returns false when adding is asked while no bean is open, or when the broadcaster call
     * throws, so the caller can register later; removal does not check the bean.
     */
    protected boolean registerMarkupListener(boolean flag)
    {
        boolean flag1 = true;

        try
        {
            if(flag)
            {
                if(getMarkupBean() != null)
                    getFrame().getMarkupBroadcaster().addMarkupEventListener(this);
                else
                {
                    flag1 = false;
                    Messages.debugMsg("null markup bean, register markup listener later");
                }
            }
            else
            {
                getFrame().getMarkupBroadcaster().removeMarkupEventListener(this);
            }
        }
        catch(Exception exception)
        {
            flag1 = false;
        }

        return flag1;
    }

    /**
     * A Character mode enables the action unless it is 'N'; any other parameter, including null,
     * gives false. Example: 'A' gives true, 'N' gives false.
     */
    public static final boolean getDefaultEnableValue(Object obj)
    {
        return !(obj instanceof Character) ? false : ((Character)obj).charValue() != 'N';
    }

    static final boolean isDeleteMode(Object obj)
    {
        return !(obj instanceof Character) ? false : ((Character)obj).charValue() == 'D';
    }

    public void updateData()
    {
    }

    public void onMarkupEvent(MarkupEvent markupevent)
    {
        if(markupevent.getEvent() == 4)
        {
            updateData();
        }
        if(markupevent.getEvent() == 6)
        {
            setEnabled(getDefaultEnableValue(markupevent.getParameter()));
        }
    }

    /**
     * Falls back to the key itself when no resource string is found, so callers never receive
     * null.
     */
    protected String localize(String key)
    {
        String temp = Resources.loadString(key);
        if(temp == null)
        {
            return key;
        }
        return temp;
    }

    /**
     * Null input gives null; each key is localized separately and keeps its position.
     */
    protected String[] localizeAll(String[] keys)
    {
        if(keys == null)
            return null;
        String localized[] = new String[keys.length];
        for(int i = 0; i < keys.length; i++)
        {
            localized[i] = localize(keys[i]);
        }
        return localized;
    }



}
