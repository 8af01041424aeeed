package com.melsanor.core;

import java.io.Serializable;

/** A model imported into a 3D view: its document and the id of the entity it became. */
public class PAN_CtlImportFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public DocID docID;
    /**
     * Stays -1 until the entity id of the import is stored.
     */
    public int id = -1;

    public PAN_CtlImportFile(DocID docID) {
        this.docID = docID;
    }

    public DocID getDocID() {
        return docID;
    }

    public int getID() {
        return id;
    }

    /** Two imports are the same when they name the same remote document. */
    public boolean equals(Object o) {
        if (!(o instanceof PAN_CtlImportFile))
            return false;
        String a = docID.getRemoteName();
        String b = ((PAN_CtlImportFile) o).docID.getRemoteName();
        // Two imports with no remote name count as equal.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Hashes the same remote name equals compares, so the two stay consistent in hash sets and
     * maps.
     */
    public int hashCode() {
        String a = docID.getRemoteName();
        return a == null ? 0 : a.hashCode();
    }
}
