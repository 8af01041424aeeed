package com.melsanor.vuebean;

/** A document of a format the operation cannot take. */
public class UnsupportedFormatException extends Exception
{
    /**
     * Checked, so callers such as the Overlay constructor must handle or declare it.
     */
    public UnsupportedFormatException(String message)
    {
        super(message);
    }
}
