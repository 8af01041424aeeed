package com.melsanor.util;

import java.util.Vector;

/**
 * Hands out reusable objects by index. A user records getState(), takes objects with getObject()
 * and gives them all back with restoreState(state).
 */
public abstract class ObjectPool {
    private final Vector m_objects = new Vector();
    private int m_used;

    /** Makes a new object for the pool. */
    protected abstract Object createObject();

    /** The next free object; it keeps what its last user left in it. */
    protected Object getObject() {
        // Grows by one only when every pooled object is in use. Objects are never dropped, so the
        // pool keeps its largest size.
        if (m_used == m_objects.size()) m_objects.addElement(createObject());
        return m_objects.elementAt(m_used++);
    }

    public int getState() {
        return m_used;
    }

    /** Frees every object taken since state was recorded. */
    public void restoreState(int state) {
        // state must come from an earlier getState. Objects past it are handed out again, so their
        // users must be done with them.
        m_used = state;
    }
}
