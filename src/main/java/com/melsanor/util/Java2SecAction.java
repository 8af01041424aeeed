package com.melsanor.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

/** Runs an action with the privileges of this code, not those of its callers. */
public class Java2SecAction
{
    public static Object doPrivileged(PrivilegedAction action)
    {
        // Permission checks stop at this frame, so callers above it do not restrict the action.
        return AccessController.doPrivileged(action);
    }
}
