package com.melsanor.util;

/**
 * Reads the int handle of a 2D entity: the entity type in bits 24..30 and the entity's index in
 * the low 24 bits. Negative handles (-1 = none) are not valid.
 */
public final class EntityHandle {
    private EntityHandle() {
    }

    public static boolean isValid(int handle) {
        // -1 and every other negative handle are invalid.
        return handle >= 0;
    }

    /** The entity type, an index into the visible-types table. */
    public static int getType(int handle) {
        // Unsigned shift. A valid handle has bit 31 clear, so the type is 0..127.
        return handle >>> 24;
    }
}
