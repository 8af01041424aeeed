package com.melsanor.core;

import java.io.Serializable;

/**
 * A request for the data of one 3D geometry group: the request flags (1 geometry, 2 placement,
 * 4 mesh, 8 element), the group id, and either the detail wanted or, for a shell geometry, the
 * shell count and the index of the shell to continue from.
 */
public class ModelDataRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Bits combine; for example 1 | 4 = 5 asks for geometry and mesh.
     */
    private int flags;
    private int groupID;
    private int detail;
    /**
     * shells and parentIndex stay -1 in the detail form; detail stays 0 in the shell form.
     */
    private int shells = -1;
    private int parentIndex = -1;

    public ModelDataRequest(int flags, int groupID, int detail) {
        this.flags = flags;
        this.groupID = groupID;
        this.detail = detail;
    }

    /**
     * Used for shell geometry; the shell count and parent index are set, and detail is left unset.
     */
    public ModelDataRequest(int flags, int groupID, int shells, int parentIndex) {
        this.flags = flags;
        this.groupID = groupID;
        this.shells = shells;
        this.parentIndex = parentIndex;
    }

    public int getFlags() {
        return flags;
    }

    public int getGroupID() {
        return groupID;
    }

    public int getDetail() {
        return detail;
    }

    /** Shell count, -1 for a geometry without shells. */
    public int getShells() {
        return shells;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public String toString() {
        return "[flags=" + flags + ", group=" + groupID + ", detail=" + detail + ", shells=" + shells
                + ", parent=" + parentIndex + "]";
    }
}
