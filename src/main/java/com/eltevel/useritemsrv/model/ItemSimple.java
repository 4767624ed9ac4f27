/*
 * Carries one item's id, its media type code and its checked flag as plain ints, each read and
 * written through a getter and setter pair; UserItem.addIid reads all three to record the item.
 */
package com.eltevel.useritemsrv.model;

import com.eltevel.utils.lang.BaseObject;

import org.apache.log4j.Logger;

public class ItemSimple extends BaseObject<ItemSimple>
{

    private static final long serialVersionUID = -1418411456957992131L;

    private static final Logger log = Logger.getLogger(ItemSimple.class);

    private static final String NULL = "NULL";

    private int                 iid;
    private int                 mediaType;
    /**
     * Copied unchanged into UserItem's iids map as the value stored under iid.
     */
    private int                 isChecked;

    public int getIid()
    {
        return iid;
    }

    public void setIid(int iid)
    {
        this.iid = iid;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }

    public int getIsChecked()
    {
        return isChecked;
    }

    public void setIsChecked(int isChecked)
    {
        this.isChecked = isChecked;
    }

}
