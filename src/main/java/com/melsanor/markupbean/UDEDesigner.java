package com.melsanor.markupbean;

/** Designer of a user-defined entity; built-in shapes have none. */
public interface UDEDesigner {
}
