package com.melsanor.core;

/** A 2D entity to draw highlighted: its handle and colour. */
public class Vec2DShowEntity implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final int m_handle;
    private final int m_color;

    /** color is a 0x00BBGGRR code, or -1 to keep the entity's own colours. */
    public Vec2DShowEntity(int handle, int color) {
        m_handle = handle;
        // In 0x00BBGGRR, 0x000000FF is pure red and 0x00FF0000 pure blue.
        m_color = color;
    }

    public int getHandle() {
        return m_handle;
    }

    public int getColor() {
        return m_color;
    }
}
