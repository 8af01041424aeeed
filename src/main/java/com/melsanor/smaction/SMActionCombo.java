package com.melsanor.smaction;

import com.melsanor.vueaction.VueActionCombo;

/** The combo box of an SMActionMultiMenuWithCombo, shown in the tool bars of the action. */
public abstract class SMActionCombo extends VueActionCombo {
    /**
     * The key is passed unchanged to VueActionCombo.
     */
    protected SMActionCombo(String key) {
        super(key);
    }
}
