/*
 * Scheduling record for one geometry entity in ItemQueue. Priority sets its position and geometry
 * kind decides which items merge. Distance holds the largest value seen in a merge. Flag bits, a
 * reserved mark, a finished mark and a one-way valid mark track its state.
 */
package com.melsanor.model;

import com.melsanor.geom3d.GeomEntity;

class QueueItem
{
    private GeomEntity geometry = null;

    private double priority = 0.0;

    private byte flags = 0;

    private byte type = 0;

    private double offset = 0.0;

    private double distance = 0.0;

    /**
     * Reserved items are skipped by ItemQueue.takeAvailable and kept by removeFlagged.
     */
    private boolean reserved = false;

    private boolean finished = false;

    private int index = 0;

    private boolean valid = true;

    QueueItem(GeomEntity e)
    {
        this.geometry = e;
    }


    /**
     * Bits go into both flags and type; reset clears only flags, so type keeps every bit ever
     * added.
     */
    void addFlags(byte newFlags)
    {
        this.flags |= newFlags;

        this.type |= newFlags;
    }


    byte getFlags()
    {
        return flags;
    }


    byte getType()
    {
        return type;
    }


    final GeomEntity getGeometry()
    {
        return geometry;
    }


    final int getGeometryKind()
    {
        // GeomEntity has no getKind: its type holds the geometry (group) id.
        return geometry.getType();
    }


    final double getDistance()
    {
        return distance;
    }


    final void setDistance(double distance)
    {
        this.distance = distance;
    }


    final double getOffset()
    {
        return offset;
    }


    final void setOffset(double offset)
    {
        this.offset = offset;
    }


    final double getPriority()
    {
        return priority;
    }


    final void setPriority(double priority)
    {
        this.priority = priority;
    }


    final void setReserved(boolean b)
    {
        reserved = b;
    }


    final boolean isReserved()
    {
        return reserved;
    }


    @Override
    public String toString()
    {
        StringBuffer res = new StringBuffer();
        res.append("[ type = ").append(flags).append(", ").append(this.getGeometryKind()).append(", ")
                .append(priority).append(", ").append(distance).append("]");
        return res.toString();
    }


    /**
     * Leaves type, distance, offset, index, reserved and valid untouched.
     */
    public void reset()
    {
        this.priority = 0;
        this.flags = 0;
        this.finished = false;
    }


    final void setFinished(boolean f)
    {
        finished = f;
    }


    final boolean isFinished()
    {
        return finished;
    }


    final void setIndex(int i)
    {
        index = i;
    }


    final int getIndex()
    {
        return index;
    }


    /**
     * No method sets valid back to true.
     */
    final void invalidate()
    {
        this.valid = false;
    }


    final boolean isValid()
    {
        return this.valid;
    }
}
