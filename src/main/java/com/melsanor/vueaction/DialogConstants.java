package com.melsanor.vueaction;

public interface DialogConstants {
    /**
     * Closes the dialog box.
     */
    public void closeDialog();

    /**
     * defining the modes
     */
    public static final int MODE_NONE = 0;

    public static final int MODE_ZOOM = 1;

    public static final int MODE_PAN = 2;

    public static final int MODE_SELECT = 3;

    public static final int MODE_MARKUP = 4;

    /**
     * defining the possible modes
     */
    public static final int[] modes = { MODE_NONE, MODE_ZOOM };

    /**
     * Set the menu order
     */
    public static final int[] menuOrder = { 0, 1, 9, 10, 11, 2, 5, 6, 7, 8,
            4, 14, 15, 12, 13 };
}
