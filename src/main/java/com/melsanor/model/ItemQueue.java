/*
 * Keeps pending QueueItems in priority order for threads that take work from it. insert places
 * each new item, merges it with any item of the same geometry kind and calls notifyAll on the
 * queue's monitor. takeAvailable hands out the best item that is not reserved, and removeFlagged
 * prunes items by their flag bits.
 */
package com.melsanor.model;

import java.util.Vector;

/**
 * Items kept in descending priority order; at most one item per geometry kind is kept. All access
 * is synchronized.
 */
public class ItemQueue
{

    private final Vector items = new Vector();


    /**
     * Scans from the front, so it removes and returns the highest-priority unreserved item.
     * Reserved items stay in place, and the result is null when none is free.
     */
    public synchronized QueueItem takeAvailable()
    {
        QueueItem result = null;

        if (!items.isEmpty())
        {
            for (int i = 0; i < items.size(); i++)
            {
                QueueItem item = (QueueItem) items.elementAt(i);
                if (!item.isReserved())
                {
                    result = item;
                    items.removeElementAt(i);
                    break;
                }
            }
        }

        return result;
    }


    // Inserts by descending priority; an item for the same geometry replaces a lower-priority one
    public synchronized void insert(QueueItem item)
    {
        // idx becomes the first slot whose priority is strictly lower than the new item's, so
        // items of equal priority keep their arrival order; -1 means append at the end.
        int idx = -1;

        for (int i = 0; i < items.size(); i++)
        {
            QueueItem next = (QueueItem) items.elementAt(i);

            if (idx < 0 && next.getPriority() < item.getPriority())
            {
                idx = i;
            }

            // A same-kind merge keeps the larger of the two distances. Example: with queue [A kind
            // 1 p5, B kind 2 p3], inserting C kind 2 p4 sets idx=1 and removes B, giving [A, C].
            if (next.getGeometryKind() == item.getGeometryKind())
            {
                if (next.getPriority() < item.getPriority())
                {
                    if (next.getDistance() > item.getDistance())
                    {
                        item.setDistance(next.getDistance());
                    }
                    items.removeElementAt(i);
                    // Steps back so the element shifted into slot i is still checked.
                    --i;
                }
                else
                {
                    if (item.getDistance() > next.getDistance())
                    {
                        next.setDistance(item.getDistance());
                    }
                    // An existing item of equal or higher priority wins: the new item is dropped
                    // and no waiting thread is woken.
                    return;
                }
            }
        }

        if (idx < 0)
        {
            items.addElement(item);
        }
        else
        {
            items.insertElementAt(item, idx);
        }

        notifyAll();
    }


    public synchronized boolean contains(QueueItem item)
    {
        return items.contains(item);
    }


    public synchronized boolean remove(QueueItem item)
    {
        return items.removeElement(item);
    }


    public synchronized boolean isEmpty()
    {
        return items.isEmpty();
    }


    public synchronized void clear()
    {
        items.removeAllElements();
    }


    /**
     * Removes each unreserved item whose flag bits all lie within flags. With flags 0x03, an item
     * flagged 0x01 or 0 is removed and one flagged 0x05 stays. Walks backwards so removals do not
     * skip elements.
     */
    public synchronized void removeFlagged(byte flags)
    {
        for (int i = items.size() - 1; i >= 0; i--)
        {
            QueueItem item = (QueueItem) items.elementAt(i);
            if (!item.isReserved() && (byte) (item.getFlags() & ~flags) == 0)
            {
                items.removeElement(item);
            }
        }
    }
}
