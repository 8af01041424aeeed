/*
 * Stores TransformHit entries last in, first out in an array that starts with five slots and grows
 * by five whenever a push finds it full, copying the existing entries across.
 */
package com.melsanor.geom3d.pmi;

/** 
 * A growable stack of TransformHit entries.
 */
class ResultStack {
    private static final int INITIAL_SIZE = 5;
    private static final int GROWTH_STEP = 5;
    private int size;
    private TransformHit[] items;
    private final AbstractPmiVisitor owner;

    public ResultStack(AbstractPmiVisitor owner) {
        this.owner = owner;
        items = new TransformHit[INITIAL_SIZE];
        size = 0;
    }
    
    public void push(TransformHit hit) {
        ensureCapacity();
        items[size++] = hit;
    }
    
    /**
     * Returns the most recent entry; it is only valid after a matching push, since on an empty
     * stack the decremented size indexes -1.
     */
    public TransformHit pop() {
        return items[--size];
    }
    
    /**
     * Growth is linear: the sixth push finds size 5 equal to the length and copies into a 10-slot
     * array, and the eleventh grows it to 15.
     */
    private void ensureCapacity() {
        int currentSize = items.length;
        if (size >= currentSize) {
            TransformHit[] newItems = new TransformHit[currentSize + GROWTH_STEP];
            System.arraycopy(items, 0, newItems, 0, currentSize);
            items = newItems;
        }
    }
    
}
