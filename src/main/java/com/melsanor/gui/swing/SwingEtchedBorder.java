package com.melsanor.gui.swing;

import com.melsanor.gui.border.CEtchedBorder;

import javax.swing.border.EtchedBorder;

/**
 * Swing etched border.
 */
public class SwingEtchedBorder extends EtchedBorder implements CEtchedBorder {
}
