package com.melsanor.gui.swing;

import com.melsanor.gui.CKeyStroke;

/**
 * Key stroke of the Swing toolkit; CKeyStroke has no members yet.
 */
public class SwingKeyStroke implements CKeyStroke {
}
