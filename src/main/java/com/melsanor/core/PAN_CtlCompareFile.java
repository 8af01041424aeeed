package com.melsanor.core;

import java.io.Serializable;

/**
 * A 3D model compared with the open one: its document, the page to compare, the entity id the
 * compared model gets, and the saved entity sets of an active comparison.
 */
public class PAN_CtlCompareFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public DocID docID;
    /**
     * -1 until a page is set.
     */
    public int page = -1;
    /**
     * -1 until the compared model gets an entity id.
     */
    public int id = -1;
    /**
     * Both sets stay null until a comparison stores them.
     */
    public int[] firstSet;
    public int[] secondSet;

    public PAN_CtlCompareFile(DocID docID) {
        this.docID = docID;
    }

    public DocID getDocID() {
        return docID;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getID() {
        return id;
    }

    public int[] getFirstSet() {
        return firstSet;
    }

    public int[] getSecondSet() {
        return secondSet;
    }
}
