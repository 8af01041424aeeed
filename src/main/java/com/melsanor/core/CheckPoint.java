package com.melsanor.core;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The state of a collaboration session at one moment, as the events that rebuild it: for each
 * bean its current page, the view and model events of each page, and its markup events.
 */
public class CheckPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    /** ClbBeanID -> Integer current page. */
    private final Hashtable pages = new Hashtable();
    /** ClbBeanID -> (Integer page -> Vector of view and model events). */
    private final Hashtable pageEvents = new Hashtable();
    /** ClbBeanID -> Vector of markup events. */
    private final Hashtable markupEvents = new Hashtable();

    /**
     * Keys rely on ClbBeanID comparing by its numeric id, so a different ClbBeanID object with the
     * same id finds the same entries.
     */
    public void setCurrentPage(ClbBeanID clbBeanID, int page) {
        pages.put(clbBeanID, new Integer(page));
    }

    /** The bean's current page, 0 when none was set. */
    public int getCurrentPage(ClbBeanID clbBeanID) {
        Integer page = (Integer) pages.get(clbBeanID);
        return page == null ? 0 : page.intValue();
    }

    /** Adds an event of a bean: markup events apart, the others to the bean's current page. */
    public void addEvent(RemoteEvent event) {
        ClbBeanID id = event.getClbBeanID();
        if (event instanceof RemoteMarkupEvent) {
            list(markupEvents, id).addElement(event);
        } else {
            Hashtable byPage = (Hashtable) pageEvents.get(id);
            if (byPage == null) {
                byPage = new Hashtable();
                pageEvents.put(id, byPage);
            }
            // Filed under the page current when the event is added, so setCurrentPage must come
            // before the events of a new page; page 0 when none was set.
            list(byPage, new Integer(getCurrentPage(id))).addElement(event);
        }
    }

    /** The view and model events of the bean on the page, in order; null when none. */
    public RemoteEvent[] getRemoteModelViewEvents(ClbBeanID clbBeanID, int page) {
        Hashtable byPage = (Hashtable) pageEvents.get(clbBeanID);
        // A new Integer works as the key because Integer equality and hashing go by value.
        return byPage == null ? null : toArray((Vector) byPage.get(new Integer(page)));
    }

    /** The markup events of the bean, in order; null when none. */
    public RemoteEvent[] getRemoteMarkupEvents(ClbBeanID clbBeanID) {
        return toArray((Vector) markupEvents.get(clbBeanID));
    }

    private static Vector list(Hashtable table, Object key) {
        Vector list = (Vector) table.get(key);
        if (list == null) {
            list = new Vector();
            table.put(key, list);
        }
        return list;
    }

    private static RemoteEvent[] toArray(Vector list) {
        // An empty list gives null just like an absent one, so callers only need to test for null.
        if (list == null || list.isEmpty()) {
            return null;
        }
        RemoteEvent[] events = new RemoteEvent[list.size()];
        // The array is new, so changing it leaves the recorded events alone.
        list.copyInto(events);
        return events;
    }
}
