/*
 * Offers four stacking commands on the selection, mapped to selectionChangeOrder steps: -2 to
 * back, 2 to front, -1 one backward and 1 one forward. updateData reads the entity's position and
 * the layer's entity count and enables the back commands only above position 0 and the front
 * commands only below the last position.
 */
package com.melsanor.mrkaction;

public class MrkActionModifyOrdering extends MrkActionMultiMenu {
    private static final String[] orderKeys = {"ORDER_TO_BACK", "ORDER_TO_FRONT", "ORDER_BACKWARD", "ORDER_FORWARD"};

    public MrkActionModifyOrdering() {
        // No action name is given, so only the right-menu label key and the choice keys identify
        // this menu.
        super((String) null, "MODIFY_ORDER_RMB", orderKeys);
        setCheckboxes(false);
        setExclusion(false);
    }

    public void choiceAction(int choice) {
        switch (choice) {
            case 0:
                getMarkupBean().selectionChangeOrder(-2);
                return;
            case 1:
                getMarkupBean().selectionChangeOrder(2);
                return;
            case 2:
                getMarkupBean().selectionChangeOrder(-1);
                return;
            case 3:
                getMarkupBean().selectionChangeOrder(1);
                return;
            default:
                return;
        }
    }

    public void updateData() {
        setEnabledAllChoices(false);
        if (getMarkupBean().selectionGetEntity() != null) {
            int[] entityIndex = getMarkupBean().selectionGetEntityIndexInLayer();
            // For position 0 of 3, only front and forward (choices 1 and 3) are enabled; with no
            // selected entity, all four stay disabled.
            if (entityIndex[0] > 0) {
                setEnabledChoice(0, true);
                setEnabledChoice(2, true);
            }
            if (entityIndex[0] < entityIndex[1] - 1) {
                setEnabledChoice(1, true);
                setEnabledChoice(3, true);
            }
        }
    }
}
