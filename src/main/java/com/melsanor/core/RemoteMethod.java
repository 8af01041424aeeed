package com.melsanor.core;

import java.io.Serializable;

/**
 * One call of a batch: a server method name and its arguments.
 */
public class RemoteMethod implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * Every argument must be serializable for the call to be sent; the array is kept, not copied.
     */
    private final Object[] arguments;

    public RemoteMethod(String name, Object[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
