/*
 * Offers three exclusive checkbox choices that map to tile mode values, applies the chosen value
 * to the performer's view and stores it under "Options" in the profile. The view is only reset
 * when the value differs from the cached current mode, but the profile is written on every apply.
 * On file open the menu is enabled only for files of type 2, and in a compare frame only when both
 * beans have file info of the same type; the stored mode is then applied again.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.CompareInternalFrame;

public class VueActionViewTileMode extends VueActionMultiMenu {
    private static final String TILEMODE_ID = "VIEW_TILEMODE";

    private static final String TILE_MODE_LABELS[] = { "VIEW_TM_AUTO",
            "VIEW_TM_MODEL", "VIEW_TM_PAPER" };

    private static final String tileModeNames[] = null;

    /**
     * Parallel to the labels: choice 0 gives -1, choice 1 gives 1, choice 2 gives 0.
     */
    private static final int TILE_MODE_VALUES[] = { -1, 1, 0 };

    private static final String TILEMODE_PROFILE_KEY = "TILEMODE";

    /**
     * Starts at -1, so applying choice 0 (value -1) before any other mode skips setTileMode and
     * only writes the profile.
     */
    private int currentTileMode = -1;

    public VueActionViewTileMode() {
        super(TILEMODE_ID, null, TILEMODE_ID, TILE_MODE_LABELS, tileModeNames);
        setItemView((byte) 0, 1);
        setCheckboxes(true);
        setExclusion(true);
    }

    @Override
    public void choiceAction(int choiceNum) {

        // An out-of-range index falls back to choice 0, value -1.
        if (choiceNum < 0 || choiceNum >= TILE_MODE_VALUES.length)
            choiceNum = 0;

        applyTileMode(TILE_MODE_VALUES[choiceNum]);

        setChoice(choiceNum);
    }

    private void applyTileMode(int tileMode) {
        // If the current mode is 1 and choice 1 is picked again, the tile mode and extents are
        // left alone.
        if (tileMode != currentTileMode) {

            getPerformer().setTileMode(tileMode);

            // Read after setTileMode, so the view extents follow the page size reported for the
            // new mode.
            PAN_CtlRange extents = getPerformer().getPageSizeEx();

            getPerformer().setViewExtents(extents);

            currentTileMode = tileMode;
        }

        getProfile().addInteger("Options", TILEMODE_PROFILE_KEY, tileMode);
    }

    int getStoredTileMode() {
        // Returns -1 when the profile has no stored entry.
        return getProfile().getInteger("Options", TILEMODE_PROFILE_KEY,
                -1);
    }

    @Override
    public void onFileEvent(VueEvent ve) {

        switch (ve.getEvent()) {
        case 1: {
            Object tmp = ve.getSource();
            boolean b = (getFrame().getActiveView() instanceof CompareInternalFrame)
                    && (tmp instanceof VueBean);
            if (b) {
                CompareInternalFrame frame = (CompareInternalFrame) getFrame()
                        .getActiveView();

                PAN_CtlFileInfo e1 = frame.getFirstBean().getFileInfo();
                PAN_CtlFileInfo e2 = frame.getSecondBean().getFileInfo();

                // Missing file info on either bean counts as a mismatch and disables the menu.
                b = (e1 == null) || (e2 == null) || (e1.getType() != e2.getType());

                if (b) {
                    setEnabled(false);
                    return;
                }
            }
            PAN_CtlFileInfo info = getPerformer().getFileInfo();
            if ((info != null) && (info.getType() == 2)) {
                setEnabled(true);
                applyTileMode(getStoredTileMode());
            }

            else
                setEnabled(false);
            break;
        }

        case 4:
            // A newly opened file shows the drawing's own mode (-1) until the stored one is applied.
            currentTileMode = -1;
            break;

        case 6:
            setEnabled(false);
            break;
        }
    }
}
