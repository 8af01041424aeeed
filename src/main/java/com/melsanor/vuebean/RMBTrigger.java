package com.melsanor.vuebean;

import java.awt.Component;

/** A view that shows a named popup menu of the frame when its components are right-clicked. */
public interface RMBTrigger
{
    /** The name of the popup menu for a click on comp, null for none. */
    String getContextName(Component comp);

    /** The component of popup context index. */
    Component getPopupComponent(int index);

    /**
     * How many popup contexts getPopupComponent takes.
     */
    int getNumContexts();
}
