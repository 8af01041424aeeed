package com.melsanor.core;

import java.io.Serializable;

/**
 * One page of a named 2D entity list. As a request it names the list and the first entity
 * wanted; the server's answer adds the total count, the number of entities sent and their data.
 */
public class EntityListData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String listName;
    private int startIndex;
    private int numberOfEntities;
    /** -1 until the server has told the list size. */
    private int totalNumberOfEntities = -1;
    private byte[] data;

    public EntityListData(String listName, int startIndex) {
        this.listName = listName;
        this.startIndex = startIndex;
    }

    public String getListName() {
        return listName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int i) {
        startIndex = i;
    }

    public int getNumberOfEntities() {
        return numberOfEntities;
    }

    public void setNumberOfEntities(int n) {
        numberOfEntities = n;
    }

    public int getTotalNumberOfEntities() {
        return totalNumberOfEntities;
    }

    public void setTotalNumberOfEntities(int n) {
        totalNumberOfEntities = n;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** True once the next entity to fetch lies past the end of a list of known size. */
    public boolean isFullyLoaded() {
        // Without the >= 0 guard, an unknown total of -1 would count as loaded at start 0.
        // Example: total 120 is loaded at start 120 but not at 119.
        return totalNumberOfEntities >= 0 && startIndex >= totalNumberOfEntities;
    }
}
