/*
 * Menu action that closes the application frame. When the frame is embedded it is never added to
 * any context, and when it is added it is also enabled. Choosing it queues a FrameCloseTask
 * through invokeLater instead of closing the frame within the call.
 */
package com.melsanor.vueaction;

import com.melsanor.gui.GUIFactory;

public final class VueActionFileExit extends VueActionMultiMenu
{

    public VueActionFileExit()
    {
        super(null, null, menuKeys, null);
        setCheckboxes(false);
        setItemView((byte)0, 1);
        setExclusion(false);
    }

    private boolean isExitAllowed()
    {
        return !getFrame().isEmbedded();
    }

    public void addViewToContext(Object obj, String key)
    {
        if(!isExitAllowed())
        {
            return;
        } else
        {
            super.addViewToContext(obj, key);
            setEnabled(true);
            return;
        }
    }

    public void choiceAction(int cpos)
    {
        // The close is queued instead of run here, so it happens after this call returns.
        GUIFactory.createUtilities().invokeLater(new FrameCloseTask(this));
    }

    private static final String menuKeys[] = {
        "FILE_EXIT"
    };
}
