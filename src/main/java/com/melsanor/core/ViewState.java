/*
 * Immutable snapshot of a 2D view, compared by page and extents.
 */
package com.melsanor.core;

/** What a 2D view shows: the page and the view extents. */
public class ViewState implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final int m_page;
    private final PAN_CtlRange m_viewExtents;

    public ViewState(int page, PAN_CtlRange viewExtents) {
        m_page = page;
        // Keeps a new range built from viewExtents rather than the caller's object; null stays
        // null.
        m_viewExtents = viewExtents == null ? null : new PAN_CtlRange(viewExtents);
    }

    public int getPage() {
        return m_page;
    }

    public PAN_CtlRange getViewExtents() {
        return m_viewExtents;
    }

    public boolean equals(Object o) {
        // Compares exact classes rather than using instanceof, so a ViewState never equals a
        // ViewState3D with the same page and extents, and equals stays symmetric.
        if (o == null || o.getClass() != getClass()) return false;
        ViewState v = (ViewState) o;
        return m_page == v.m_page && same(m_viewExtents, v.m_viewExtents);
    }

    /**
     * Null-tolerant equality: two nulls are equal, and a null never equals a non-null value.
     */
    static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return m_page * 31 + (m_viewExtents == null ? 0 : m_viewExtents.hashCode());
    }
}
