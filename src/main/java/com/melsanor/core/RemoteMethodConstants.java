package com.melsanor.core;

/**
 * Marks the classes that call server methods by name.
 */
public interface RemoteMethodConstants {
}
