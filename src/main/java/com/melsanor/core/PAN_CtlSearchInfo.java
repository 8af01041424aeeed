/*
 * Carries a text search request and its result: the constructor sets the text and the five option
 * flags, while numOccurences starts at 0 until setNumOccurences stores a count. Every field is
 * public, so callers may also read or change any of them directly.
 */
package com.melsanor.core;

import java.io.Serializable;

/** A text search in a document: the text, the search options, and the number of occurrences found. */
public class PAN_CtlSearchInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String text;
    public boolean matchCase;
    public boolean forward;
    public boolean wrap;
    public boolean wholeWord;
    public boolean allPages;
    public int numOccurences;

    public PAN_CtlSearchInfo(String text, boolean matchCase, boolean forward, boolean wrap,
            boolean wholeWord, boolean allPages) {
        this.text = text;
        this.matchCase = matchCase;
        this.forward = forward;
        this.wrap = wrap;
        this.wholeWord = wholeWord;
        this.allPages = allPages;
    }

    public int getNumOccurences() {
        return numOccurences;
    }

    public void setNumOccurences(int n) {
        numOccurences = n;
    }
}
