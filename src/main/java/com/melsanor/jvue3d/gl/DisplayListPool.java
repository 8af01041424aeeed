package com.melsanor.jvue3d.gl;

import com.melsanor.util.Messages;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches display list ids keyed by DisplayListSettings, evicting the least recently used lists
 * when the summed resolution passes the capacity.
 */
class DisplayListPool
{
    /**
     * Resolution levels searched run from 1 to MAX_LEVEL; level 0 is never reached by the
     * nearest-level search.
     */
    private static final int MAX_LEVEL = 5;
    private static final int    NONE      = 0;
    private static final long DEFAULT_CAPACITY = 100000;
    
    private final Hashtable entries = new Hashtable();
    private long capacity = DEFAULT_CAPACITY;
    private long totalSize = 0;
    private int keepCount;

    /** Adds a display list to pool. 
     *      @return list ID for old list or NONE if no old one
     */
    int addList (DisplayListSettings settings, int listId){
        Messages.debugMsg("Add list "+listId+" to pool "+settings);
        // put returns any previous entry; the entry touched is the old one, so its id is reported
        // back for the caller to delete.
        PoolEntry e = (PoolEntry) entries.put(settings, new PoolEntry(listId));
        int oldId = touchEntry(e);
        if (oldId != NONE) {
            Messages.debugMsg("\told list was "+oldId);
        }
        // Size is added only for new keys, so replacing a list does not count its resolution
        // twice.
        if (e == null) {
            totalSize += settings.getResolution();
        }
        return oldId;
    }
    
    /** Returns ID for corresponding list in the pool or NONE if none */
    int getListId (DisplayListSettings settings){
        return touchEntry((PoolEntry)entries.get(settings));
    }

    /** Returns ID for corresponding list in the pool, or for the one with the
     *  nearest resolution level, or NONE if none */
        int findNearestList (DisplayListSettings settings){
            // First try using exact settings to get display list.
            int id = getListId(settings);
            if (id!= NONE) {
                return id;
            }
            // A copy is searched so the caller's settings are not changed.
            DisplayListSettings tstSet = new DisplayListSettings(settings);
            int level = tstSet.getResLevel();
                // then try offset display list look up
            for (int idx = 1; idx <= MAX_LEVEL; idx++) {
                if ((level + idx) <= MAX_LEVEL) {
                    tstSet.setResLevel (level + idx);
                    id = getListId(tstSet);
                    if (id != NONE) {return id;}
                }
                if ((level - idx) > 0) {
                    tstSet.setResLevel (level - idx);
                    id = getListId(tstSet);
                    if (id != NONE) {return id;}
                }
            }
            return NONE;
        }

    /** Removes a display list from the pool, if present.
    *   @return the ID of the removed list or NONE if none was removed.
    */
    int removeList (DisplayListSettings settings){
        Messages.debugMsg("Remove settings from pool "+settings);
        PoolEntry e = (PoolEntry) entries.remove(settings);
        // Size is subtracted only when an entry was removed.
        if (e != null) totalSize -= settings.getResolution();
        return touchEntry(e);
    }

    int count () {
        return entries.size();
    }
    
    Enumeration keys(){
        return entries.keys();
    }
    
    private int touchEntry (PoolEntry entry){
        int id = NONE;
        if (entry != null) {
            // Every lookup refreshes the age, so the least recently read lists are evicted first.
            entry.touch();
            id = entry.getListId();
        }
        return id;
    }
    
    /** Set the number of components to keep regardless of capacity. */
    void setKeepCount (int count) {
        keepCount = count;
    }
    
    /** Get the number of components to keep regardless of capacity. */
    int getKeepCount () {
        return keepCount;
    }

    /** Cleanup unused resolution levels to keep the size below the set capacity.
     *  This method automatically calls cleanupLists(false).
     *  @return list of IDs for lists that were removed from pool.
     */
     int[] cleanupUnused () {
         return cleanupLists(false);
     }
     
    /** Cleanup constructed lists. If just is true then all
     *  entries get removed. If just is false then lists are cleaned up to make
     *  total stored list sizes below capacity. Lists are cleaned up in order of
     *  lists last referenced; the most recently used keep count lists are kept.
     *  @return list of IDs for lists that were removed from pool.
     */
     int[] cleanupLists (boolean just) {
         Vector vect = new Vector();
         // Cleanup runs only when over capacity and holding more entries than the keep count, or
         // when everything is being cleared.
         if (just || ((totalSize > capacity) 
             && (count() > getKeepCount()))) {
             Vector sorted = sortByAge();
             long count = 0;
             for (int idx = 0; idx < sorted.size(); idx++) {
                 DisplayListSettings set = (DisplayListSettings)sorted.elementAt(idx);
                 // Lists are walked newest first and kept until their summed resolution passes the
                 // capacity. For example, with capacity 100, sizes 60, 50, 30 and keep count 0: 60
                 // and 50 are kept (sum 110) and 30 is removed.
                 if (just || ((count > capacity) && (idx >= getKeepCount()))) {
                     int id = removeList(set);
                     vect.addElement(new Integer(id));
                 }
                 else {
                     count += set.getResolution();
                 }
             }
         }
         int[] ids = new int[vect.size()];
         for (int idx = 0; idx < vect.size(); idx++) {
             ids[idx] = ((Integer)vect.elementAt(idx)).intValue();
             Messages.debugMsg("Cleanup - removing settings "+ids[idx]);
         }
         return ids;
     }

     /** Return settings in order of last referenced. Most recently used
      *  settings first list order.
      */
     private Vector sortByAge () {
         Vector vect = new Vector();
         Enumeration keys = entries.keys();
         while (keys.hasMoreElements()) {
             DisplayListSettings nxt = (DisplayListSettings)keys.nextElement();
             PoolEntry entry = (PoolEntry)entries.get(nxt);
             // Insertion sort, O(n^2), placing newer entries first; with equal times the later key
             // comes before the earlier one.
             int idx = 0;
             for (idx = 0; idx < vect.size(); idx++) {
                 DisplayListSettings sets = (DisplayListSettings)vect.elementAt(idx);
                 PoolEntry pe = (PoolEntry)entries.get(sets);
                 if (pe.getLastUsed() <= entry.getLastUsed()){
                     break;
                 }
             }
             vect.insertElementAt(nxt, idx);
         }
         return vect;
     }

     /** Get size of component with given settings, or -1 if not in the pool. */
     long getSize (DisplayListSettings map) {
         long size = -1;
         Enumeration keys = entries.keys();
         while (keys.hasMoreElements()) {
             DisplayListSettings pe = (DisplayListSettings)keys.nextElement();
             // The linear scan uses equals, so the size returned is the stored key's resolution,
             // which may differ from the one in the argument.
             if (pe.equals(map)) {
                 return pe.getResolution();
             }
         }
         return size;
     }

     /** Increase count for reference to given settings.
      * @param settings map to setting we are increasing reference for.
      * @return count after reference was increased. -1 if settings did not match.
      */
     int acquireList (DisplayListSettings settings) {
         PoolEntry e = (PoolEntry) entries.get(settings);
         int count = -1;
         if (e != null) {
             // Reference counts are only kept here; cleanup does not look at them.
             count = e.incrementRefCount();
         }
         return count;
     }

     /** Lower count for reference to given settings.
      * @param settings map to setting we are releasing reference for.
      * @return count after reference was lowered. -1 if settings did not match.
      */
     int releaseList (DisplayListSettings settings) {
         PoolEntry e = (PoolEntry) entries.get(settings);
         int count = -1;
         if (e != null) {
             count = e.decrementRefCount();
         }
         return count;
     }

}
