package com.melsanor.util;

/** JNI entry of the UNC_conv library (loaded by LibraryLoader); throws UnsatisfiedLinkError when it is not loaded. */
public class CSI_JNIWrapper
{
    /** The UNC name (\\server\share\...) of a path on a mapped drive. */
    public static native String UNC_conv(String path);
}
