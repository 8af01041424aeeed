/*
 * Single-entry menu action whose choice, whatever its index, asks the frame to leave compare mode.
 */
package com.melsanor.vueaction;

public class VueActionExitCompareMode extends VueActionMultiMenu
{

    public VueActionExitCompareMode()
    {
        super(null, null, menuKeys, null);
        setItemView((byte)0, 1);
        setCheckboxes(false);
        setExclusion(false);
    }

    public void choiceAction(int choice)
    {
        getFrame().exitCompareMode();
    }

    private static final String menuKeys[] = {
        "RMB_EXIT_COMPARE_MODE"
    };
}
