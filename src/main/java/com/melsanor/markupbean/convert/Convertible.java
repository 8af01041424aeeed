package com.melsanor.markupbean.convert;

/** Marks the records of the markup file (header, shapes). */
public interface Convertible {
}
