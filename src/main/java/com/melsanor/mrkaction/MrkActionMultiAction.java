package com.melsanor.mrkaction;

/** Menus acting as one: each view transform menu of the group gets it as its parent. */
public class MrkActionMultiAction {
    private final MrkActionMultiMenu[] menus;

    public MrkActionMultiAction(MrkActionMultiMenu[] menus) {
        this.menus = menus;
        // Only view transform menus get the parent; the others are kept in the array alone.
        for (int i = 0; i < menus.length; i++)
            if (menus[i] instanceof MrkActionViewTransformMenu)
                ((MrkActionViewTransformMenu) menus[i]).setParent(this);
    }

    public MrkActionMultiMenu[] getMenus() {
        return menus;
    }
}
