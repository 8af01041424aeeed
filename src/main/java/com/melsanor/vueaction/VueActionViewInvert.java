package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.vuebean.event.VueEvent;

/**
 * Invert option applies to 1-bit images and overlays. 
 *
 */

public class VueActionViewInvert extends VueActionMultiMenu {
    private static final String[] invertMenuKeys = {   "VIEW_IMAGE_INVERT"};

    private static final String invertProfileKey = "Invert";

    /**
     * Kept as long because it is compared directly with and passed to the bean's
     * getImageEx/setImageEx values.
     */
    private long invertState = 0; // 0 -not set, 1 -set
    
    /**
     * Constructor - inner menu item.
     */
    public VueActionViewInvert() {
        super(null, null, invertMenuKeys, null);

        this.setCheckboxes(true);
        this.setItemView((byte) 0, 1);
        this.setExclusion(false);
        this.setViewListener(true);
        this.setCollaborationEventListener(true);
    }

    /**
     * Respond to menu item selection.
     * @param id Identifier of the menu item selected.
     */
    public void choiceAction(int id) {
        // Toggles between 0 and 1. Any other value becomes 1.
        this.invertState = (this.invertState == 0) ? 1 : 0;
        applyInvert();
    }

    /**
     * Set invert option if it is not already set. Do not repeat.
     */
    private void applyInvert() {
        // Already matches the bean, so nothing is sent and the profile is not rewritten.
        if (getPerformer().getImageEx(2) == invertState) {
            return;
        }

        getPerformer().setImageEx(2, invertState);

        // Save Invert setting in profile
        this.saveInvertOption();
    }

    /**
     * Save Invert option in profile.
     */
    private void saveInvertOption() {
        // Stored as a boolean, true only when the state is 1.
        getProfile().addBoolean("Options", invertProfileKey, invertState == 1);
    }

    /**
     * Static method for enabling and disabling the Invert option menus.
     * 
     * @param fileInfo the file info to use
     */
    public static boolean enableOption(PAN_CtlFileInfo fileInfo) {
        if (fileInfo == null) {
          return false;  
        }
        
        // Only type 1 files at colour depth 1, or type 2 files with at least one overlay, qualify.
        return (((fileInfo.getType() == 1) && (fileInfo.getColorDepth() == 1))
                || ((fileInfo.getType() == 2) && (fileInfo.getNumOverlays() > 0)));
    }

    /**
     * Respond to view events.
     * @param e Event
     */
    public void onViewEvent(VueEvent e) {
            // Keeps the check mark in step when the bean's image option 2 changes elsewhere.
            // Malformed parameters are ignored.
            if (e.getEvent() == 3026) {

            try {
                Object params[] = (Object[]) e.getParameter();
                if (((Integer) params[0]).intValue() == 2) {
                    invertState = ((Long) params[1]).longValue();
                    this.setChoice(0, invertState == 1);
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Respond to file events. If the option is enabled for the current file,
     * the invert option will be applied.
     * @param e Event
     */
    public void onFileEvent(VueEvent e) {

        if (getPerformer() == null) {
            return;
        }

        int evn = e.getEvent();

        // Checked before the switch, so an unsupported file disables the option for every event
        // type.
        if (!enableOption(getPerformer().getFileInfo())) {
            // Not a monochrome document or overlay: disable this option
            this.setEnabled(false);
            return;
        }

        switch (evn) {
            case 1:
                this.setEnabledByCurrentState();
                break;
            case 4:
            case 17:

                setEnabledByCurrentState();
                // Re-reads the saved setting on each of these events. Item 0 is only checked,
                // never unchecked, here.
                invertState = getProfile().getInteger("Options", invertProfileKey, 0);

                if (invertState == 1) {
                    this.setChoice(0);
                }
                // Pushes the saved state to the bean. Nothing is sent when the bean already has
                // it.
                applyInvert();
                break;
        }

    }

    /**
     * May override the superclass to give this action the opportunity to know
     * if it should be disabled First checks whether Invert option is available
     * for the current file.
     */
    protected void enableAll() {
        // File must be monochrome or an overlay file.
        this.setEnabled(enableOption(getPerformer().getFileInfo()));
    }
}
