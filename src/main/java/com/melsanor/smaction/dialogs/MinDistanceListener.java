package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlMinimumDistance;

/** Told the nearest points of the two sets of the minimum distance page when computed. */
public interface MinDistanceListener {
    /**
     * Called once each run ends with a nearest pair; never null.
     */
    void onMinDistanceComputed(PAN_CtlMinimumDistance distance);
}
