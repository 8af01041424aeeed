/*
 * Keeps five listener lists, one for model listeners and one for each VueEvent kind, and sends
 * each event to a copy of the matching list taken when the event arrives. Adding a listener that
 * is already in its list does nothing, and removing one takes it out of its own list. setBroadcast
 * stops or resumes delivery without touching the lists, and destroy empties all of them.
 */
package com.melsanor.vueframe;

import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueEventBroadcaster;
import com.melsanor.vuebean.event.VueFileListener;
import com.melsanor.vuebean.event.VueMarkupListener;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vuebean.event.VueModelListener;
import com.melsanor.vuebean.event.VueStateListener;
import com.melsanor.vuebean.event.VueViewListener;

import java.util.Vector;

/**
 * The frame's broadcaster: a VueEvent goes to the listeners of its kind (1 file, 2 view,
 * 3 markup, 4 state) in the order they registered, a VueModelEvent to the model listeners.
 */
public class DefaultVueBroadcaster implements VueEventBroadcaster {
    /**
     * The index is the kind number used by add and snapshot: 0 holds model listeners and 1 to 4
     * the VueEvent kinds, so each cast in the notify methods matches the list it reads.
     */
    private final Vector[] m_listeners = { new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };
    /**
     * True by default. While it is false, neither notify method calls anyone, but every
     * registration is kept.
     */
    private boolean m_broadcast = true;

    public void setBroadcast(boolean on) {
        m_broadcast = on;
    }

    public void notifyListeners(VueEvent event) {
        int kind = event.getKind();
        // Kinds outside 1 to 4 are dropped here. For example, kind 0 never reaches the model
        // listeners, because only a VueModelEvent does.
        if (kind < 1 || kind > 4)
            return;
        // The copy is taken before the loop, so a listener that adds or removes listeners in its
        // callback only affects later events.
        Object[] listeners = snapshot(kind);
        for (int i = 0; i < listeners.length; i++) {
            switch (kind) {
                case 1: ((VueFileListener) listeners[i]).onFileEvent(event); break;
                case 2: ((VueViewListener) listeners[i]).onViewEvent(event); break;
                case 3: ((VueMarkupListener) listeners[i]).onMarkupEvent(event); break;
                // Only kind 4 reaches this branch, because of the range check above.
                default: ((VueStateListener) listeners[i]).onStateEvent(event); break;
            }
        }
    }

    public void notifyListeners(VueModelEvent event) {
        Object[] listeners = snapshot(0);
        for (int i = 0; i < listeners.length; i++)
            ((VueModelListener) listeners[i]).onModelEvent(event);
    }

    /** The listeners of a kind (0 model) at this moment; none while broadcasting is off. */
    private Object[] snapshot(int kind) {
        // toArray returns a copy. While broadcasting is off, the empty array makes the caller's
        // loop run zero times.
        return m_broadcast ? m_listeners[kind].toArray() : new Object[0];
    }

    private void add(int kind, Object listener) {
        // contains compares with equals, so a second add of the same listener leaves a single
        // entry, and the listener is called once per event.
        if (!m_listeners[kind].contains(listener))
            m_listeners[kind].addElement(listener);
    }

    public void addFileListener(VueFileListener l) { add(1, l); }
    public void removeFileListener(VueFileListener l) { m_listeners[1].removeElement(l); }
    public void addViewListener(VueViewListener l) { add(2, l); }
    public void removeViewListener(VueViewListener l) { m_listeners[2].removeElement(l); }
    public void addMarkupListener(VueMarkupListener l) { add(3, l); }
    public void removeMarkupListener(VueMarkupListener l) { m_listeners[3].removeElement(l); }
    public void addStateListener(VueStateListener l) { add(4, l); }
    public void removeStateListener(VueStateListener l) { m_listeners[4].removeElement(l); }
    public void addModelListener(VueModelListener l) { add(0, l); }
    public void removeModelListener(VueModelListener l) { m_listeners[0].removeElement(l); }

    public void destroy() {
        for (int i = 0; i < m_listeners.length; i++)
            m_listeners[i].removeAllElements();
    }
}
