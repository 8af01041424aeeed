package com.melsanor.geom3d;

/**
 * Representation of one triangle strip slated for filtering before output. Holds vertex IDs (as a list of integer tuples).
 * To avoid overhead, the size and allocation is done more carefully than with a simple Vector.
 */
public class TriangleStrip {
    /** For new vertices allocation "growth activity" */
    private static final double GROWTH_FACTOR = 0.1;
    /** Vertex component indices - 3 arrays. */
    private int[][] vertices = null;
    /** Number of vertices in the strip. */
    private int size = 0;
    /** Whether the strip was recorded in counter-clockwise order. */
    private boolean ccw = true;
    /** Tag value set by init. */
    private int tag = -1;

    /**
     * Constructor for the given expected number of vertices.
     */
    public TriangleStrip(int vertexCount) {
        // Three spare slots are reserved beyond the expected count; init alone writes two
        // vertices.
        vertices = new int[3][vertexCount + 3];
    }

    /**
     * Copy constructor. Copies are allocated to exactly the source size.
     */
    public TriangleStrip(TriangleStrip cloneSource) {
        // The copy is sized exactly, so the first append on it grows the arrays. The tag is not
        // copied and stays -1.
        size = cloneSource.getSize();

        /** Allocate exactly the number of vertices desired entirely. */
        vertices = new int[3][];
        for (int component = 0; component < 3; ++component) {
            int[] vertexComponents = new int[size];
            System.arraycopy(cloneSource.vertices[component], 0, vertexComponents, 0, size);
            vertices[component] = vertexComponents;
        }

        ccw = cloneSource.isCcw();
    }

    /**
     * Initializes the strip with two vertices.
     */
    public void init(boolean ccwArg, int IndexV0, int IndexV1, int IndexV2, int IndexV3, int tagArg) {
        ccw = ccwArg;
        // init writes components 1 and 2 of vertices 0 and 1 and leaves component 0 unset. The
        // array must already exist and hold at least 2 slots.
        vertices[1][0] = IndexV0;
        vertices[2][0] = IndexV1;
        vertices[1][1] = IndexV2;
        vertices[2][1] = IndexV3;
        size = 2;
        tag = tagArg;
    }

    /**
     * Adds one vertex specified by its three component indices.
     */
    public void append(int faceId, int vertexId, int normalId) {
        // Component 0 goes to the previous slot (size - 1) while components 1 and 2 go to the new
        // slot. Calling this when size is 0 writes to index -1 and throws.
        ensureCapacity(size + 1);
        vertices[0][size - 1] = faceId;
        vertices[1][size] = vertexId;
        vertices[2][size] = normalId;
        size++;
    }

    /**
     * Returns the tag value.
     */
    public int getTag() {
        return tag;
    }

    /**
     * Returns the component indicated (0-based) from the vertex given (0-based).
     */
    public int getComponent0(int vertex) {
        // Reads at or past size return 0 instead of throwing; negative indices still throw.
        return (vertex < size ? vertices[0][vertex] : 0);
    }

    /**
     * Returns the component indicated (0-based) from the vertex given (0-based).
     */
    public int getComponent1(int vertex) {
        return (vertex < size ? vertices[1][vertex] : 0);
    }

    /**
     * Returns the component indicated (0-based) from the vertex given (0-based).
     */
    public int getComponent2(int vertex) {
        return (vertex < size ? vertices[2][vertex] : 0);
    }

    /**
     * Returns the size - number of vertices.
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the second last index - first component stored. <br/>
     * Throws no runtime exceptions - returns zero in error cases. Does not check that component is global index value.
     */
    public int getSecondLast() {
        // Returns 0 unless more than two vertices exist, so the two vertices set by init cannot be
        // read this way.
        return (size > 2 ? vertices[0][size - 2] : 0);
    }

    /**
     * Removes the last vertex (back). Return value is the removed value. <br/>
     * Throws no runtime exceptions - returns zero in error cases. Does not check that component is global index value.
     */
    public int removeLast() {
        // Size never drops below 2 here. Size is decremented first, then component 0 at the new
        // size - 1 is returned; for size 5 this returns slot 3 and leaves size at 4.
        return (size > 2 ? vertices[0][--size - 1] : 0);
    }

    /**
     * Clears the strip so it can be reapplied.
     */
    public void clear() {
        // Storage is kept, so the strip can be init-ed again without reallocating.
        size = 0;
    }

    /**
     * Flag for drawn counter-clockwise.
     */
    public boolean isCcw() {
        return ccw;
    }

    /**
     * Flag for drawn counter-clockwise.
     */
    public void setCcw(boolean ccwParam) {
        ccw = ccwParam;
    }

    /**
     * Reverses this strip. Note that the actual size is unchanged but the ccw orientation is toggled.
     */
    public void reverse() {
        int swapper;
        /** Swap in each component tuple fully. */
        for (int component = 0; component < 3; ++component) {
            /**
             * Swap up to the mid-point.
             */
            for (int vertex = 0; vertex < size / 2; ++vertex) {
                // All three components are reversed together so the vertex tuples stay aligned.
                swapper = vertices[component][vertex];
                vertices[component][vertex] = vertices[component][size - vertex - 1];
                vertices[component][size - vertex - 1] = swapper;
            }
        }

        // Reversing twice restores both the order and the flag.
        ccw = !ccw; // Toggle drawing counter-clockwise flag
    }

    /**
     * The given strip is appended to this strip, skipping its first three vertices. The first component of
     * each appended vertex is taken from the preceding vertex of the given strip.
     */
    public void append2(TriangleStrip other) {
        ensureCapacity(size + other.getSize());
        // Vertices 0 to 2 of the added strip are skipped. Component 0 comes from the previous
        // vertex, matching the one-slot shift in append.
        for (int vertexOfAdd = 3; vertexOfAdd < other.getSize(); vertexOfAdd++) {
            append(other.getComponent0(vertexOfAdd - 1), other.getComponent1(vertexOfAdd),
                other.getComponent2(vertexOfAdd));
        }
    }

    /**
     * Deallocates the vertices.
     */
    public void releaseVertices() {
        // After this call, any append, init or read on the strip throws NullPointerException.
        vertices = null;
    }

    /**
     * Debugging. Dumps strip size and ccw flag.
     */
    public String toString() {
        // The printed size is size - 2, not the vertex count.
        return new StringBuffer().append("ccw: ").append(ccw).append(", size: ").append(size - 2).toString();
    }

    /**
     * Private method to grow the vertices component arrays to the minimum new capacity given. <br/>
     * It will actually be grown bigger than requested dependent on the growth factor defined above.
     */
    private final void ensureCapacity(int minCapacity) {
        /** Grow the vertex storage if it's not the size needed. */
        int oldCapacity = vertices[0].length;
        // Growth is at least 10% of the old capacity; for example capacity 100 grows to 110 even
        // when 101 is requested.
        if (oldCapacity < minCapacity) {
            /** Always grow capacity by at least GROWTH_FACTOR to handle moderate appends efficiently. */
            int newCapacity = Math.max(minCapacity, (oldCapacity + (int) (oldCapacity * GROWTH_FACTOR)));
            for (int component = 0; component < 3; ++component) {
                int[] vertexComponents = new int[newCapacity];
                // The whole old array is copied, not just size entries, because append writes one
                // slot behind size.
                System.arraycopy(vertices[component], 0, vertexComponents, 0, oldCapacity);
                vertices[component] = vertexComponents;
            }
        }
    }

}
