/*
 * Carries one of two payload kinds, chosen by constructor: an array of EntityListData, or raw
 * bytes described by a start, end and length. The type is stored exactly as passed. Neither
 * constructor checks it against TYPE_ENTITY_LIST or TYPE_RAW_DATA, and fields the chosen
 * constructor does not set stay 0 or null.
 */
package com.melsanor.model;

import com.melsanor.core.EntityListData;

class EntityListPacket
{

    static final int TYPE_ENTITY_LIST = 1;

    static final int TYPE_RAW_DATA = 2;

    private int type;

    private int rangeStart;

    private int rangeEnd;

    private int rangeLength;

    private byte[] payload;

    private EntityListData[] entities;


    EntityListPacket(int type, EntityListData[] entities)
    {
        this.type = type;
        this.entities = entities;
    }


    EntityListPacket(int type, int rangeBegin, int rangeEnd, int length, byte[] data)
    {
        this.type = type;
        this.rangeStart = rangeBegin;
        this.rangeEnd = rangeEnd;
        this.rangeLength = length;
        this.payload = data;
    }


    int getType()
    {
        return type;
    }


    int getRangeStart()
    {
        return rangeStart;
    }


    int getRangeEnd()
    {
        return rangeEnd;
    }


    int getRangeLength()
    {
        return rangeLength;
    }


    byte[] getPayload()
    {
        return payload;
    }


    EntityListData[] getEntities()
    {
        return entities;
    }
}
