package com.melsanor.util;

/** Source of the bytes of a native library; null when they cannot be had. */
public interface DataLoader
{
    /**
     * A null result makes LibraryLoader.init report the library as unavailable and return false.
     */
    byte[] load();
}
