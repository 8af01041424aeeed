package com.melsanor.gui;

/**
 * Plain container.
 */
public interface CPanel extends CContainer {
}
