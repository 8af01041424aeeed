package com.melsanor.vuebean;

/** A feature the licence or the document does not allow was asked for. */
public class UnsupportedFeatureException extends RuntimeException
{
    /**
     * Unchecked, so callers need not declare it.
     */
    public UnsupportedFeatureException(String message)
    {
        super(message);
    }
}
