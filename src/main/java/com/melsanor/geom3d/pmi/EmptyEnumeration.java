/*
 * An enumeration that is empty from the start: hasMoreElements is always false, and nextElement
 * always throws.
 */
package com.melsanor.geom3d.pmi;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** An enumeration without elements. */
class EmptyEnumeration implements Enumeration {

    public boolean hasMoreElements() {
        return false;
    }

    public Object nextElement() {
        throw new NoSuchElementException();
    }
}
