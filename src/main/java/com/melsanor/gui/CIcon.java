package com.melsanor.gui;

import javax.swing.Icon;

/**
 * Icon contract: paintIcon, getIconWidth and getIconHeight as javax.swing.Icon declares them, so a
 * CIcon is shown by any component as it is and comes back unchanged from getIcon.
 */
public interface CIcon extends Icon {
}
