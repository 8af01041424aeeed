package com.melsanor.mrkaction;

import java.awt.Color;

/**
 * The preset colours of the colour menus and the layer palette, with their string keys (menu
 * labels in the VueFrame bundle, palette names in the VueDialog bundle), in the same order.
 */
public class MultiMenuDefaults {
    private static final Color[] COLORS = { Color.red, Color.green, Color.blue, Color.yellow, Color.cyan,
            Color.magenta, Color.black, Color.white, Color.gray };
    private static final String[] KEYS = { "COLOR_RED", "COLOR_GREEN", "COLOR_BLUE", "COLOR_YELLOW",
            "COLOR_CYAN", "COLOR_MAGENTA", "COLOR_BLACK", "COLOR_WHITE", "COLOR_GRAY" };

    public static Color[] getDefaultColors() {
        // Copies keep callers from changing the presets. KEYS[i] labels COLORS[i], so both arrays
        // must keep the same order and length.
        return COLORS.clone();
    }

    public static String[] getDefaultLabels() {
        return KEYS.clone();
    }
}
