package com.melsanor.core;

import java.io.Serializable;

/**
 * Results a long server task has found so far.
 */
public class TaskResults implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object[] results;

    public TaskResults(Object[] results) {
        // The array is kept, not copied; the getter returns it as is.
        this.results = results;
    }

    public Object[] getResults() {
        return results;
    }
}
