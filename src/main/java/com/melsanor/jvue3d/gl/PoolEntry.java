package com.melsanor.jvue3d.gl;

class PoolEntry {
    private int listId;
    private long lastUsed;
    private int refCount;

    PoolEntry (int listId){
        this.listId = listId;
        // Entries start already referenced once and are stamped with the current time.
        lastUsed = System.currentTimeMillis();
        refCount = 1;
    }

    void touch (){
        this.lastUsed = System.currentTimeMillis();
    }

    long getLastUsed (){ return this.lastUsed; }

    int getListId (){ return this.listId; }

    /** Lists keep track of references.
     *      @return incremented ref count
     */
    int incrementRefCount () {
        return ++refCount;
    }

    /** Lists keep track of references.
     *      @return the decreased reference count.
     */
    int decrementRefCount () {
        // Can go below zero; nothing here stops it.
        return --refCount;
    }
}
