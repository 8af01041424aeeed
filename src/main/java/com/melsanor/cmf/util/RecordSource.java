package com.melsanor.cmf.util;

/** The owner of the bands whose record buffers are read (a page's display list). */
public interface RecordSource {
}
