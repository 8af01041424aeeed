package com.melsanor.gui;

/**
 * Menu bar; menus are added with add.
 */
public interface CMenuBar extends CContainer {
}
