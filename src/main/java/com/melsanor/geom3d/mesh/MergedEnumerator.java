/*
 * Chains two Enumerators into one sequence, yielding all values of first and then all of second,
 * always holding one value fetched ahead.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.util.Enumerator;

import java.util.NoSuchElementException;

class MergedEnumerator implements Enumerator {
    private final Enumerator first;
    private final Enumerator second;
    int nextValue;
    private final MeshTopology mesh;
    MergedEnumerator(MeshTopology mesh, Enumerator first, Enumerator second) {
        this.mesh = mesh;
        this.first = first;
        this.second = second;
        // Prefetching here lets hasNext answer without touching either source.
        nextValue = advance();
    }
    public boolean hasNext() {
        // Zero is the end marker, so the merged sequence stops at the first 0 either source
        // yields.
        return nextValue != 0;
    }
    public int next() throws NoSuchElementException {
        if(!hasNext()) throw new NoSuchElementException("Out of enumerator scoop");
        int value = nextValue;
        nextValue = advance();
        return value;
    }
    private int advance() {
        if(first.hasNext()) return first.next();
        if(second.hasNext()) return second.next();
        return 0;
    }
}
