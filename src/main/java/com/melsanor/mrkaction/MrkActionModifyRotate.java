/*
 * Toggles free rotation of the selected entity on and off. The rotationEnabled flag remembers the
 * user's setting across selections. updateData enables the action only for an entity that supports
 * free rotation; for any other selection, rotation is switched off in the bean while the
 * remembered flag is kept.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupEntity;

public class MrkActionModifyRotate extends MrkActionMultiMenu {
    private static final String rotateActionName = "MODIFY_ROTATE";
    private boolean rotationEnabled = false;

    public MrkActionModifyRotate() {
        super(rotateActionName, rotateActionName, (String[]) null);
        setMenuImagePriority((byte) 2);
        setCheckboxes(false);
        setExclusion(false);
    }

    public void buttonPressed() {
        choiceAction();
    }

    /**
     * Each press flips the remembered setting and pushes it to the bean and to the checkmark.
     */
    public void choiceAction() {
        this.rotationEnabled = !this.rotationEnabled;
        applyRotation(this.rotationEnabled);
    }

    private void applyRotation(boolean freeRotate) {
        getMarkupBean().selectionAllowRotation(freeRotate);
        setChoice(freeRotate);
    }

    public void viewActivated() {
        if (getMarkupBean() != null) {
            updateData();
        } else {
            setEnabled(false);
        }
    }

    public void updateData() {
        MarkupEntity entity = getMarkupBean().selectionGetEntity();
        boolean enable = entity != null && entity.isFreeRotationEnabled();
        setEnabled(enable);
        if (!enable) {
            // Only false is passed here, and rotationEnabled stays unchanged, so the setting is
            // reapplied when a rotatable entity is selected again.
            applyRotation(false);
        } else {
            applyRotation(this.rotationEnabled);
        }
    }
}
