/*
 * Holds an index plus a start and end id as plain ints, attached to lists in UserItem and
 * UserUnNormalItem through their addSubKey methods.
 */
package com.eltevel.useritemsrv.model;

import com.eltevel.utils.lang.BaseObject;

public class SubKey extends BaseObject<SubKey>
{

    private static final long serialVersionUID = -4608669190587760856L;

    private int               key_index;
    private int               startId;
    private int               endId;

    public SubKey()
    {

    }

    public SubKey(int key_index)
    {
        this.key_index = key_index;
    }

    /**
     * Stores all three values as given, with no check that startId is at most endId; the
     * one-argument and empty constructors leave the ids at 0.
     */
    public SubKey(int key_index, int startId, int endId)
    {
        this.key_index = key_index;
        this.startId = startId;
        this.endId = endId;
    }

    public int getKey_index()
    {
        return key_index;
    }

    public void setKey_index(int key_index)
    {
        this.key_index = key_index;
    }

    public int getStartId()
    {
        return startId;
    }

    public void setStartId(int startId)
    {
        this.startId = startId;
    }

    public int getEndId()
    {
        return endId;
    }

    public void setEndId(int endId)
    {
        this.endId = endId;
    }

}
