/*
 * Holds one minimum-distance result for its page: two Vectors, one for each side, and the computed
 * minimum-distance data.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlMinimumDistance;

import java.util.Vector;


class MinDistanceResult
{
    /**
     * The untyped Vectors are stored as given, without copying.
     */
    Vector vectorsA;
    Vector vectorsB;
    PAN_CtlMinimumDistance minimumDistance;
    private final MinDistancePage page;
    
    MinDistanceResult(final MinDistancePage page, final Vector vectorsA, final Vector vectorsB, final PAN_CtlMinimumDistance minimumDistance) {
        this.page = page;
        this.vectorsA = vectorsA;
        this.vectorsB = vectorsB;
        this.minimumDistance = minimumDistance;
    }
}
