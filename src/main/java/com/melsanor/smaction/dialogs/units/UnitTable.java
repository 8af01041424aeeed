package com.melsanor.smaction.dialogs.units;

/**
 * Default lists of unit constants, one row per unit category.
 */
public interface UnitTable {
    /**
     * Each row lists unit constants for one category.
     */
    public static final int[][] UNIT_TABLE = {
            {1, 0},
            {1, 9, 10, 11, 2, 5, 7, 8, 14, 12, 15},
            {0, 1, 2, 3, 4, 5, 6, 7},
    };
}
