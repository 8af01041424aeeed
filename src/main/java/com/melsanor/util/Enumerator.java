package com.melsanor.util;

import java.util.NoSuchElementException;

/** An enumeration of int values. */
public interface Enumerator {
    /**
     * True while next can return a value without throwing.
     */
    boolean hasNext();

    /** The next value; NoSuchElementException when there is none. */
    int next() throws NoSuchElementException;
}
