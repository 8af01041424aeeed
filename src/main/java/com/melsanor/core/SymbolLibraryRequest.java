package com.melsanor.core;

import java.io.Serializable;

/**
 * A change to a markup symbol library on the server: the action (0 create, 1 edit), the
 * library's name, description, author and keywords, its symbol files, and for an edit the name
 * of the library to change.
 */
public class SymbolLibraryRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String libraryName;
    private String description;
    private String author;
    private String keywords;
    private int action;
    /**
     * Kept as given; the getter returns this same array, so changes to it show in the request.
     */
    private String[] files;
    /**
     * Null until setEditLibrary is called; the constructor does not take it.
     */
    private String editLibrary;

    public SymbolLibraryRequest(String libraryName, String description, String author, String keywords,
            int action, String[] files) {
        this.libraryName = libraryName;
        this.description = description;
        this.author = author;
        this.keywords = keywords;
        this.action = action;
        this.files = files;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getAction() {
        return action;
    }

    public String[] getFiles() {
        return files;
    }

    public String getEditLibrary() {
        return editLibrary;
    }

    public void setEditLibrary(String name) {
        // Set this for an edit (action 1) to name the library that changes.
        editLibrary = name;
    }
}
