package com.melsanor.util;

/** An element that Util.sort can order. */
public interface Orderable {
    /** True when this element may stand before (or beside) the other one. */
    boolean le(Orderable other);
}
