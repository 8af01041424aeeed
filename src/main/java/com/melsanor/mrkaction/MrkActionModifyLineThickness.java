/*
 * Drives a menu of five fixed line widths (choice i gives width i + 1) plus a last, custom choice.
 * When applying immediately, the custom choice opens a thickness dialog; the resulting width is
 * saved to the profile and written as an absolute width into the active spec and the bean's
 * default spec. When deferred, the width is only stored in selectedLineWidth, and markup event 16
 * is broadcast so that listeners refresh. updateData maps the current width back to a checked
 * choice, rounding it and clamping it to the range of choices.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.event.MarkupEvent;

public class MrkActionModifyLineThickness extends MrkActionModifyProperty {
    /**
     * Pending width used while apply-immediately is off; it starts at 1.0.
     */
    private double selectedLineWidth = 1.0d;
    /**
     * Set when the last, custom choice is picked and cleared by any fixed choice.
     */
    private boolean customLineWidth = false;

    public MrkActionModifyLineThickness() {
        super("MODIFY_LINE_THICKNESS", "MODIFY_LINE_THICKNESS_RMB", new String[]{"LINE_THICKNESS_ONE", "LINE_THICKNESS_TWO", "LINE_THICKNESS_THREE", "LINE_THICKNESS_FOUR", "LINE_THICKNESS_FIVE", "LINE_THICKNESS_CUSTOM"});
        setMenuImagePriority((byte) -1);
        setExclusion(false);
        setCheckboxes(true);
    }

    public void choiceAction(int choiceIndex) {
        setExclusiveChoice(choiceIndex);
        double thickness = -1.0d;
        // Any index at or beyond getChildCount() - 1 is treated as the custom choice.
        if (choiceIndex >= getChildCount() - 1) {
            setCustomLineWidth(true);
            // In deferred mode no dialog opens: the pending width is seeded from the current
            // width, taken from the first child for a group or from the active spec otherwise.
            if (!isApplyImmediately()) {
                double thickness2 = 1.0d;
                if (getMarkupBean().selectionIsGroup()) {
                    MarkupEntity[] children = getActiveEntitySpec().getChildren();
                    thickness2 = getMarkupBean().getMarkupEntitySpec(children[0]).getLineWidth();
                } else {
                    thickness2 = getActiveEntitySpec().getLineWidth();
                }
                setSelectedLineWidth(thickness2);
                broadcastChange();
                return;
            }
            com.melsanor.mrkaction.dialogs.LineThicknessDialog dlg = new com.melsanor.mrkaction.dialogs.LineThicknessDialog(getFrame());
            dlg.show();
            // Cancelling returns with nothing applied, although the custom flag and the checked
            // choice have already been set above.
            if (!dlg.isOkPressed()) {
                return;
            }
            thickness = dlg.getThickness();
        } else {
            setCustomLineWidth(false);
            // The width follows the index directly, so index 2 gives 3.0.
            thickness = (double) (choiceIndex + 1);
        }
        if (!isApplyImmediately()) {
            setSelectedLineWidth(thickness);
            broadcastChange();
            return;
        }
        // The width is saved under "Markup Options"/"LineThickness" before it is applied.
        getProfile().addDouble("Markup Options", "LineThickness", thickness);
        MarkupEntitySpec spec = getActiveEntitySpec();
        if (spec != null) {
            spec.setLineWidth(thickness);
            spec.setLineWidthAbsolute(true);
            setEntitySpec(spec);
        }
        getMarkupBean().getMarkupEntitySpec().setLineWidth(thickness);
        getMarkupBean().getMarkupEntitySpec().setLineWidthAbsolute(true);
        if (getMarkupBean().getActionMode() == 'A') {
            getMarkupBean().setActionMode('A', false);
            updateData();
        }
    }

    /**
     * Selects one of two item-view settings, depending on whether choices are applied immediately.
     */
    public void setItemViewPriority() {
        if (!isApplyImmediately()) {
            setItemView((byte) 3, 2);
        } else {
            setItemView((byte) 0, 1);
        }
    }

    public void setSelectedLineWidth(double value) {
        this.selectedLineWidth = value;
    }

    public double getSelectedLineWidth() {
        return this.selectedLineWidth;
    }

    public void setCustomLineWidth(boolean isCustom) {
        this.customLineWidth = isCustom;
    }

    public boolean getCustomLineWidth() {
        return this.customLineWidth;
    }

    /**
     * Event 16 carries the active markup; the base onMarkupEvent reacts to it by calling
     * updateData on every registered action.
     */
    private void broadcastChange() {
        MarkupBean bean = getMarkupBean();
        if (bean != null) {
            MarkupEvent ev = new MarkupEvent(bean, 16, bean.getActiveMarkup());
            bean.getMarkupBroadcaster().notifyListeners(ev);
        }
    }

    /**
     * Group members are checked for a common width as in the line-style action. The width is then
     * rounded and mapped to index width - 1, clamped into the valid range: 2.6 gives 3 and index
     * 2, 0.4 gives 0 and is clamped up to index 0, and 12 is clamped down to the last (custom)
     * index.
     */
    public void updateData() {
        int selectedChoice = -1;
        if (getMarkupBean().selectionIsGroup()) {
            MarkupEntity[] children = getActiveEntitySpec().getChildren();
            int i = 0;
            while (true) {
                if (i >= children.length) {
                    break;
                }
                MarkupEntitySpec childSpec = getMarkupBean().getMarkupEntitySpec(children[i]);
                if (selectedChoice < 0 || selectedChoice == childSpec.getLineWidth()) {
                    selectedChoice = (int) Math.rint(childSpec.getLineWidth());
                    i++;
                } else if (!isApplyImmediately()) {
                    setChoice(Math.max(0, Math.min(selectedChoice - 1, getChildCount() - 1)));
                    return;
                } else {
                    deselectChoices();
                    return;
                }
            }
        } else {
            selectedChoice = (int) Math.rint(getActiveEntitySpec().getLineWidth());
        }
        setExclusiveChoice(Math.max(0, Math.min(selectedChoice - 1, getChildCount() - 1)));
    }

    /**
     * The action is enabled only if the caller allows it and an active markup layer exists.
     */
    protected void setEnabled(boolean enable) {
        super.setEnabled(enable && hasActiveLayer());
    }
}
