package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;
import java.util.ArrayList;

/*
 *    This class is used to encapsulate a single curve.  This data can be read using 
 *    the read() method.
 */
public class CurveData {
    private static final int FLAG_FIRST     = 0x01;
    private static final int FLAG_SECOND     = 0x02;
    static final int FLAG_THIRD     = 0x04;

    //Values read from the stream.
    private PAN_CtlPoint[] points = null;
    private PAN_CtlPoint lastPoint = null;
    
    private int[] indices = null;
    private int flags = 0;

    //These are a few administrative fields
    private char type = 0x00;
    private int index = 0;
    private int[] extraIndices = null;
    private boolean enabled = false;
    
    //This is the overall bounding box.
    private final PAN_CtlRange bounds = new PAN_CtlRange();
    private boolean boundsValid = false;

    /**
     * Construct a new CurveData instance.
     *
     * @param type the type of record.
     * @param index the index of this record, used in its key.
     */
    public CurveData(char type, int index) {
        this.type = type;
        this.index = index;
    }


    /**
     * Return the flags for this piece of 3D data.
     */
    public int getFlags() {
        return flags;
    }


    /**
     * Get the type of this data.
     */
    public char getType() {
        return type;
    }


    /**
     * Get the index table of this data.
     */
    public int[] getIndices() {
        return indices;
    }


    /**
     * Store the given indices within the structure.
     */
    public void setIndices(int[] indices) {
        this.indices = indices;
    }


    /**
     * Get the points of this data record.
     */
    public PAN_CtlPoint[] getPoints() {
        return points;
    }


    /**
     * Store the given points within the structure.
     */
    public void setPoints(PAN_CtlPoint[] points) {
        this.points = points;
        boundsValid = false;
    }


    /**
     * Get the last point read from the stream.
     */
    public PAN_CtlPoint getLastPoint() {
        return lastPoint;
    }


    /**
     * Set the enabled flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Get the enabled flag.
     */
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Extra indices.
     */
    public int[] getExtraIndices() {
        return extraIndices;
    }


    /**
     * Store this extra integer table.
     */
    public void setExtraIndices(int[] extraIndices) {
        this.extraIndices = extraIndices;
    }


    boolean isFirstFlag() {
        // The comparison widens to long, but the result is the same as comparing with int zero.
        return (flags & FLAG_FIRST) != 0L;
    }


    boolean isSecondFlag() {
        return (flags & FLAG_SECOND) != 0L;
    }


    /**
     * Read a single curve: the points, the index table, the flags
     * and the last point.  Returns false if the point count or the
     * index count is negative.
     */
    public boolean read(ConvertedInputStream is) throws IOException {
        // Invalidated first so that a read which stops early does not leave old bounds cached.
        boundsValid = false;
        int count = is.readInt();
        // A negative count stops the read and leaves the stream partway through the record.
        if (count < 0) return false;
        ArrayList pointList = new ArrayList();

        for (int i = 0; i < count; i++) {
            pointList.add(is.readPoint(null));
        }
        points = (PAN_CtlPoint[]) pointList.toArray(new PAN_CtlPoint[pointList.size()]);

        count = is.readInt();
        if (count < 0) return false;
        // Reads the index table; a count of zero gives an empty array.
        indices = readIndices(is, count);

        flags = is.readInt();

        // The previous lastPoint is passed in as the buffer, so the object a caller got earlier
        // may be overwritten.
        lastPoint = is.readPoint(lastPoint);

        return true;
    }

    private static int[] readIndices(ConvertedInputStream is, int count) throws IOException {
        // The array starts at no more than 16 slots and doubles only as values arrive, capped at
        // count. A huge count read from a short stream then fails on end of input before it can
        // allocate a matching array. For example, a count of 40 grows 16, 32, 40.
        int[] result = new int[Math.min(count, 16)];
        for (int i = 0; i < count; i++) {
            if (i == result.length) {
                int[] grown = new int[(int) Math.min((long) count, result.length * 2L)];
                System.arraycopy(result, 0, grown, 0, result.length);
                result = grown;
            }
            result[i] = is.readInt();
        }
        return result;
    }

    /**
     *   Generate a HashMap compatible key from this object's parts.
     */
    public String toKey() {
        // Two records with the same type and index get the same key.
        return makeKey(type, index);
    }


    /**
     *   Build a key of the form type-index.
     */
    public static String makeKey(char type, int index) {
        // Type 'L' with index 7 gives "L-7".
        return new StringBuffer().append(type).append("-").append(index).toString();
    }
    
    
    /**
     * Compute the bounding volume for the points.  An optional range
     * can be provided if the caller wants to reuse an existing scratch
     * range.  If not then one will be allocated and returned.
     */
    public PAN_CtlRange computeBounds(PAN_CtlRange range) {
        if (range == null) range = new PAN_CtlRange();

        //Recompute the cached bounds when the points have changed.
        if (!boundsValid) {
            // The range starts at the first point, so the bounds follow the points; with no
            // points it stays at the origin.
            bounds.setRange(0.0, 0.0, 0.0, 0.0);
            PAN_CtlPoint[] points = getPoints();
            // Throws NullPointerException if no points have been set or read; null entries are
            // skipped.
            boolean first = true;
            for (int j = 0; j < points.length; j++) {
                if (points[j] == null) continue;
                if (first) bounds.setRange(points[j], points[j]);
                else bounds.add(points[j]);
                first = false;
            }
            boundsValid = true;
        }

        //Copy our internal range into the caller's.
        range.setRange(bounds);
        return range;
    }
}
