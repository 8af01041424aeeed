/*
 * Buffers remote events in a single Vector until drainEvents returns them as an array and empties
 * it. Before a new event goes in, the older queued events it replaces are removed. Markup events
 * are matched by entity and source, view events by code, and model events by code and entity ID. A
 * pending NodeModifier parameter is folded into the newer event. removeEvent takes out one
 * specific queued object, and clear drops everything.
 */
package com.melsanor.collaboration;

import com.melsanor.core.NodeModifier;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteMarkupEntitySpec;
import com.melsanor.core.RemoteMarkupEvent;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.core.RemoteViewEvent;
import com.melsanor.util.Messages;

import java.util.Vector;

/**
 * Queues remote events, dropping or merging queued events that a new event supersedes.
 */
class RemoteEventQueue
{
    private final Vector events = new Vector();

    void add(RemoteEvent remoteEvent)
    {
        // Markup and view events are appended after their superseded entries are removed, while
        // collapseModelEvent places model events itself. Any other event type is dropped without
        // notice.
        if (remoteEvent instanceof RemoteMarkupEvent) {
            collapseMarkupEvent((RemoteMarkupEvent)remoteEvent);
            events.addElement(remoteEvent);
        } else if (remoteEvent instanceof RemoteViewEvent) {
            collapseViewEvent((RemoteViewEvent)remoteEvent);
            events.addElement(remoteEvent);
        } else if (remoteEvent instanceof RemoteModelEvent) {
            collapseModelEvent((RemoteModelEvent)remoteEvent);
        }
    }

    private void collapseMarkupEvent(RemoteMarkupEvent markupEvent)
    {
        switch (markupEvent.getEvent()) {
        // Codes 3, 5 and 22 all clear earlier queued markup events of code 3 or 22 for the same
        // entity and source. Queued code 5 events are never removed here.
        case 3:
        case 5:
        case 22:
            long id = ((RemoteMarkupEntitySpec)markupEvent.getParameter()).getEntityID();

            // Scanning from the end keeps the indices of unvisited elements valid when one is
            // removed.
            for (int i = events.size() - 1; i >= 0; i--) {
                RemoteEvent event = (RemoteEvent)events.elementAt(i);

                if (event instanceof RemoteMarkupEvent) {
                    RemoteMarkupEvent mEvent = (RemoteMarkupEvent)event;
                    RemoteMarkupEntitySpec spec = null;

                    if ((mEvent.getEvent() == 3)
                        || (mEvent.getEvent() == 22)) {
                        spec = (RemoteMarkupEntitySpec)mEvent.getParameter();

                        if (spec != null && (id == spec.getEntityID()) && mEvent.getSourceID() == markupEvent.getSourceID()) {
                            events.removeElementAt(i);
                        }
                    }
                }
            }
            break;
        default:
            // An unrecognised code only skips the collapsing step, and add still queues the event.
            Messages.error("Cannot collapse Markup Event " + markupEvent + " - event not recognized");
            break;
        }
    }

    private void collapseViewEvent(RemoteViewEvent viewEvent)
    {
        for (int i = events.size() - 1; i >= 0; i--) {
            RemoteEvent event = (RemoteEvent)events.elementAt(i);

            if(event instanceof RemoteViewEvent) {
                RemoteViewEvent vEvent = (RemoteViewEvent)event;

                // At most one view event per code stays queued, and the new one goes to the end.
                if (viewEvent.getEvent() == vEvent.getEvent()) {
                    events.removeElementAt(i);
                }
            }
        }
    }

    private void collapseModelEvent(RemoteModelEvent modelEvent)
    {
        int index = -1;

        for (int i = events.size() - 1; i >= 0; i--) {
            RemoteEvent event = (RemoteEvent)events.elementAt(i);

            if (event instanceof RemoteModelEvent) {
                RemoteModelEvent mEvent = (RemoteModelEvent)event;

                // Matches on both event code and entity ID. An array parameter such as
                // NodeModifier[] is not a NodeModifier, so such events are replaced rather than
                // merged.
                if ((modelEvent.getEvent() == mEvent.getEvent() && modelEvent.getEntityID() == mEvent.getEntityID())) {
                    // If a NodeModifier update is already pending, merge it into the new one
                    // before deleting the old one
                    if (modelEvent.getParameter() instanceof NodeModifier && mEvent.getParameter() instanceof NodeModifier) {
                        ((NodeModifier)modelEvent.getParameter()).merge((NodeModifier)mEvent.getParameter(), false);
                        index = i;    // Remove the previous update, and put the final one at this index
                    }

                    events.removeElementAt(i);
                }
            }
        }

        // Example: the queue is [M1, V, M2], where M1 and M2 hold NodeModifiers for the same code
        // and entity. Adding M3 merges M2 and then M1 into it, leaving [V], and index 0 puts M3
        // first, in M1's old place. When the queue ends up empty or index equals its size, the
        // event is appended.
        if (index > -1 && index < events.size()) {
            events.insertElementAt(modelEvent, index);
        } else {
            events.addElement(modelEvent);
        }
    }


    RemoteEvent[] drainEvents()
    {
        int size = events.size();

        if (size == 0) {
            // An empty queue yields null, not an empty array.
            return null;
        } else {
            RemoteEvent[] array = new RemoteEvent[size];

            events.copyInto(array);
            events.removeAllElements();
            return array;
        }
    }

    // Removes the given event if it is still queued; returns null if it is not.
    RemoteEvent removeEvent(RemoteEvent event)
    {
        RemoteEvent result = null;

        for (int i = 0; i < events.size(); i++) {
            result = (RemoteEvent)events.elementAt(i);
            // Compares by identity rather than equals, and removes only the first occurrence.
            if (result == event) {
                events.removeElementAt(i);
                return result;
            }
        }

        return null;
    }

    void clear()
    {
        events.removeAllElements();
    }
}
