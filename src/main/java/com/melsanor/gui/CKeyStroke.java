package com.melsanor.gui;

/**
 * Key stroke made by GUIFactory.createKeyStroke; no present caller uses a member of it.
 */
public interface CKeyStroke {
}
