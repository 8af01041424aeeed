package com.melsanor.core;

import java.io.Serializable;

/**
 * Names a document for the server: its URL or path and, for a document kept in a document
 * management system (DMS), the DMS index and the document's id in that DMS.
 */
public class DocID implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String originalUrl;
    private String dmsIndex;
    private String dmsDocID;
    private String docName;
    private DocID parent;
    private boolean xref;
    private int flags;

    public DocID(String url) {
        this(url, null, null);
    }

    /** A document given by a name that is also its id in the DMS (when one is given). */
    public DocID(String url, String dmsIndex) {
        // The name serves both as the URL and as the DMS id, so getRemoteName gives the same
        // string whether or not the index makes this a DMS document.
        this(url, dmsIndex, url);
    }

    public DocID(String url, String dmsIndex, String dmsDocID) {
        this.originalUrl = url;
        this.dmsIndex = dmsIndex;
        this.dmsDocID = dmsDocID;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public boolean isDMS() {
        // An empty index counts as no DMS, the same as null.
        return dmsIndex != null && dmsIndex.length() > 0;
    }

    public String getDMSIndex() {
        return dmsIndex;
    }

    public void setDMSIndex(String dmsIndex) {
        this.dmsIndex = dmsIndex;
    }

    public String getDMSDocID() {
        return dmsDocID;
    }

    public void setDMSDocID(String dmsDocID) {
        this.dmsDocID = dmsDocID;
    }

    /** The name to show: the one given, else the URL of a document not kept in a DMS (else null). */
    public String getDocName() {
        return docName != null || isDMS() ? docName : originalUrl;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    /** The name the server knows the document by: its DMS id, else its URL. */
    public String getRemoteName() {
        return isDMS() ? dmsDocID : originalUrl;
    }

    /** The document this one was reached from (archive member, cross-reference). */
    public DocID getParent() {
        return parent;
    }

    public void setParent(DocID parent) {
        this.parent = parent;
    }

    /** True when the URL is a cross-reference to resolve against the parent's location. */
    public boolean isXRef() {
        return xref;
    }

    public void setXRef(boolean xref) {
        this.xref = xref;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String toString() {
        return toDocIDString(this);
    }

    /**
     * The form stored in markup files: the URL, or for a DMS document "index TAB id TAB url";
     * "" for null.
     */
    public static String toDocIDString(DocID doc) {
        // Only the index, id and URL are written; the name, parent, xref flag and flags do not
        // survive a round trip through parseDocID.
        if (doc == null) {
            return "";
        }
        String url = doc.originalUrl == null ? "" : doc.originalUrl;
        // Neither the index nor the id may contain a tab, or parseDocID splits the string wrongly;
        // the URL may, since everything after the second tab is taken as the URL.
        return doc.isDMS() ? doc.dmsIndex + '\t' + (doc.dmsDocID == null ? "" : doc.dmsDocID) + '\t' + url : url;
    }

    /** Reads the form written by toDocIDString; null for an empty string. */
    public static DocID parseDocID(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        int first = value.indexOf('\t');
        int second = value.indexOf('\t', first + 1);
        // Fewer than two tabs means a plain URL, so a URL containing a single tab is read whole.
        if (first < 0 || second < 0) {
            return new DocID(value);
        }
        // For example, "idx TAB D42 TAB file.dwg" gives the index idx, the id D42 and the URL
        // file.dwg.
        return new DocID(value.substring(second + 1), value.substring(0, first), value.substring(first + 1, second));
    }
}
